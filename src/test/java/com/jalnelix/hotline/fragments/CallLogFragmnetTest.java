/*
 * Exercises the call log tab of HomeScreen against the backend. One video call from the logged-in
 * user to Bob is stored on the server, the third pager page is shown, and the test waits for a
 * CallAdapters list. It checks the row, the copy cached in HomeScreen.callHistoryDatabase and the
 * default avatar on a rebound row. It also checks that a call whose session the server refuses
 * opens nothing. Finally, a refresh with the server unreachable must switch to
 * OfflineCallHistoryAdapter from the cache, with the spinner stopped.
 */
package com.jalnelix.hotline.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.adapters.CallAdapters;
import com.jalnelix.hotline.adapters.OfflineCallHistoryAdapter;
import com.jalnelix.hotline.mDatabaseHelper.mCallloghistory.CallModels;
import com.jalnelix.hotline.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallLogFragmnetTest {

    static {
        Backend.SERVER.getPort();
    }

    /**
     * Lays the list out at 480x800 so position 0 has a bound view holder, then reads that row's
     * user_name text.
     */
    private static String firstName(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_name)).getText().toString();
    }

    /** The first row, showing another caller's picture, bound again to its own caller who has none. */
    private static void rebindFirstRow(RecyclerView list) {
        // firstName is called only for its layout pass, so that the holder read below exists.
        firstName(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        ImageView image = holder.itemView.findViewById(R.id.user_image);
        // The red drawable plays the picture a recycled row kept from another caller. Binding
        // position 0 again must replace it with ic_default_avatar, because this caller has no
        // photo.
        image.setImageDrawable(new ColorDrawable(Color.RED));
        list.getAdapter().onBindViewHolder(holder, 0);
        assertEquals(R.drawable.ic_default_avatar, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void serverCallsAreShownCachedAndShownOnFailure() throws Exception {
        Backend.User me = Backend.restUser("Me", false), bob = Backend.restUser("Bob", false);
        Backend.post("call_details_insert", "sender_id", me.id, "reciever_id", bob.id, "call_status", "1", "call_type", "video");
        Backend.keepLogin(me);
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        // Page index 2, selected just above, is the call log. Idling the main looper lets the
        // pager create and attach that page's fragment.
        shadowOf(Looper.getMainLooper()).idle();
        CallLogFragmnet calls = null;
        // Keeps the last CallLogFragmnet found among the activity's fragments and ignores the
        // others.
        for (Fragment fragment : home.getFragmentManager().getFragments()) {
            calls = fragment instanceof CallLogFragmnet ? (CallLogFragmnet) fragment : calls;
        }
        RecyclerView list = calls.getView().findViewById(R.id.recyclerview_contact);
        Backend.waitFor(() -> list.getAdapter() instanceof CallAdapters);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Bob", firstName(list));
        List<CallModels> cached = HomeScreen.callHistoryDatabase.getCallHistory();
        assertEquals(1, cached.size());
        assertEquals("Bob", cached.get(0).getUsername());
        assertEquals("video", cached.get(0).getCalltype());
        assertEquals("Bob", HomeScreen.callHistoryDatabase.getCallsById("1").get(0).getUsername());
        rebindFirstRow(list);

        // Bob's number changed since: the server refuses the session and no call screen opens
        Backend.post("update_profile", "id", bob.id, "mobile_no", Backend.newMobile());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.relative_layout_call).performClick();
        // The refused session is reported by this toast. Waiting for it makes sure the click's
        // request has finished before the test checks that no activity started.
        Backend.waitFor(() -> ShadowToast.showedToast("Call could not be started"));
        assertNull(shadowOf(home).getNextStartedActivity());

        // RootUrl is a static shared by every request. The finally block puts the original value
        // back even if the wait fails, so the later steps reach the backend again.
        String root = Constants.RootUrl;
        Constants.RootUrl = "http://127.0.0.1:1/down";
        try {
            // onRefresh reloads the list as a pull to refresh would. With no server answering at
            // RootUrl, the fragment must fall back to its cached rows.
            calls.onRefresh();
            Backend.waitFor(() -> list.getAdapter() instanceof OfflineCallHistoryAdapter);
        } finally {
            Constants.RootUrl = root;
        }
        assertEquals("Bob", firstName(list));
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
        rebindFirstRow(list);
    }
}
