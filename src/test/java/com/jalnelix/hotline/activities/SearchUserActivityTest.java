/*
 * Tests the search screen. A registered number opens a chat with that user and stores the
 * partner's receiver id only when the contact cache holds him. An unknown number shows a toast and
 * opens nothing. Before each test the XMPP helper is reset and two accounts are signed up through
 * SmackHelper.
 */
package com.jalnelix.hotline.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.mDatabaseHelper.mContactDatabaseHelper.ConatctdataBase;
import com.jalnelix.hotline.mDatabaseHelper.mContactDatabaseHelper.mConatctMdel;
import com.jalnelix.hotline.utils.ChatPrefrencesHelper;
import com.jalnelix.hotline.xmpp.SmackHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchUserActivityTest {

    static {
        Backend.SERVER.getPort();
    }

    /**
     * A "1" prefix plus nanoTime gives each test instance its own number.
     */
    private final String friend = "1" + System.nanoTime();
    private SearchUserActivity search;

    /** A registered friend "Bob", then the app's own account, logged in. */
    @Before
    public void registerUsers() throws Exception {
        Backend.resetSmackHelper();
        SmackHelper smack = SmackHelper.getInstance(RuntimeEnvironment.getApplication());
        smack.signupAndLogin(friend, "secret12", "Bob", null);
        // The "2" prefix keeps this account's number from ever equalling friend.
        smack.signupAndLogin("2" + System.nanoTime(), "secret12", "Ann", null);
        search = Robolectric.setupActivity(SearchUserActivity.class);
    }

    private void searchFor(String number) {
        // Resetting makes a later toast wait see only this search's toast.
        ShadowToast.reset();
        ((TextView) search.findViewById(R.id.mobile_number)).setText(number);
        search.findViewById(R.id.search).performClick();
    }

    private Intent openedChat() {
        // The chat opens after a lookup, so the started activity is polled for.
        Backend.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void registeredNumberOpensTheChatWithThePartnersIdOrNone() {
        // an earlier partner's id is stored; Bob is not in the contacts cache, so no id goes with his chat
        ChatPrefrencesHelper.setReceiverId("7", search);
        searchFor(friend);
        Intent chat = openedChat();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat partner is addressed as the number at localhost.
        assertEquals(friend + "@localhost", chat.getStringExtra("com.jalnelix.hotline.To"));
        assertEquals("Bob", chat.getStringExtra("com.jalnelix.hotline.Nickname"));
        assertEquals("", ChatPrefrencesHelper.ReceiverId(search));

        // cached by the contact sync, his id is stored for the chat's push, profile and online status
        new ConatctdataBase(search).addConatcts(new mConatctMdel("12", "Bob", "", "", friend));
        searchFor(friend);
        openedChat();
        assertEquals("12", ChatPrefrencesHelper.ReceiverId(search));
    }

    @Test
    public void unknownNumberOpensNoChat() {
        // The "3" prefix differs from both registered numbers.
        searchFor("3" + System.nanoTime());
        Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No user with this number", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
