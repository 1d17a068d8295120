package com.jalnelix.hotline.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.ChatActivity;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.fragments.ContactListFragment;
import com.jalnelix.hotline.utils.PreferenceUtils;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsAdapterTest {

    static {
        // Forces Backend and its SERVER to be initialized when this test class loads.
        Backend.SERVER.getPort();
    }

    @Before
    public void resetXmpp() {
        // Runs before each test, so every test starts with a freshly reset chat helper in Backend.
        Backend.resetSmackHelper();
    }

    /** Taps the contact row, then the dialog's chat button, and waits for the search to end. */
    private static void chatWith(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.contact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.chat).performClick();
        // The dialog's chat button starts a search, and the fragment hides progressLayout when
        // that search ends. Waiting for GONE lets the caller's assertions see the search's
        // outcome.
        Backend.waitFor(() -> ContactListFragment.progressLayout.getVisibility() == View.GONE);
    }

    @Test
    public void chatButtonOpensTheChatWithARegisteredUserOnly() throws Exception {
        Backend.User user = Backend.restUser("Me", true);
        String me = user.mobile, myId = user.id;
        String friend = Backend.restUser("Friend", true).mobile, stranger = Backend.restUser("Stranger", true).mobile;
        Backend.xmppUser(me, "secret12", "Me");
        Backend.xmppUser(friend, "secret12", "Cleo");
        Backend.post("import_contact_list", "user_id", myId, "phone_no[]", friend, "phone_no[]", stranger);
        android.app.Application app = RuntimeEnvironment.getApplication();
        Prefrences_Helper.setUerId(myId, app);
        Prefrences_Helper.setRefreshKey("1", app);
        PreferenceUtils.setLoginUser(app, me, "secret12", "Me");

        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        RecyclerView list = home.findViewById(R.id.recyclerview_contact);
        // Two rows are expected because both the friend and the stranger come from the imported
        // list.
        Backend.waitFor(() -> list.getAdapter() instanceof ContactsAdapter && list.getAdapter().getItemCount() == 2);
        // Without a measure and layout pass the RecyclerView binds no holders, so
        // findViewHolderForAdapterPosition would return null for row 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        chatWith(list, 0);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat address is the friend's mobile number with "@localhost", and the nickname is
        // the name on his XMPP account ("Cleo"), not his REST name "Friend".
        assertEquals(friend + "@localhost", chat.getStringExtra("com.jalnelix.hotline.To"));
        assertEquals("Cleo", chat.getStringExtra("com.jalnelix.hotline.Nickname"));

        // Row 1 is the stranger, who has no XMPP account, so the search must end without opening a
        // chat.
        chatWith(list, 1);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(ShadowToast.showedToast(home.getString(R.string.search_user_error)));
    }
}
