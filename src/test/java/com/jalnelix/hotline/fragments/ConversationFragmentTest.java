/*
 * Tests the conversations list on HomeScreen with a real chat exchange. Bob's chat connection
 * sends Ann a message, which the app must store as incoming and list as one row with Bob's name,
 * today's date and an unread count of 1. Tapping the row opens ChatActivity for Bob. A reply sent
 * there must reach Bob as a push, and Bob's name must open his profile. The unread count must then
 * disappear. A second test binds ConversationCursorAdapter directly to a one-row cursor to check
 * the default avatar on a recycled row.
 */
package com.jalnelix.hotline.fragments;

import static com.jalnelix.hotline.Backend.rows;
import static com.jalnelix.hotline.Backend.waitRunningMessageService;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.ChatActivity;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.adapters.ConversationCursorAdapter;
import com.jalnelix.hotline.databases.ChatContract.ConversationTable;
import com.jalnelix.hotline.databases.ChatContract.MessageTable;
import com.jalnelix.hotline.utils.ChatPrefrencesHelper;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetXmpp() {
        // Runs before each test, so every test starts with a freshly reset chat helper in Backend.
        Backend.resetSmackHelper();
    }

    @Test
    public void receivedChatIsListedWithUnreadCountUntilOpened() throws Exception {
        // avatars are matched by name, so this one is unique
        String name = "Bob" + System.nanoTime();
        Backend.User me = Backend.chatUser("Ann", true), bob = Backend.chatUser(name, false);
        Backend.photo(bob);
        Message message = new Message(me.jid, Message.Type.chat);
        message.setBody("hello there");
        // The message is sent before HomeScreen is built, so the list must show a message that
        // arrived before the screen existed.
        bob.con.sendStanza(message);
        // Bob is in the phone book, so the contact sync caches his id; a former partner's is stored
        Backend.post("import_contact_list", "user_id", me.id, "phone_no[]", bob.mobile);
        Prefrences_Helper.setRefreshKey("1", app);
        // Zoe's id serves as the receiver id left over from a former partner. Opening Bob's chat
        // below must replace it with his id.
        ChatPrefrencesHelper.setReceiverId(Backend.restUser("Zoe", false).id, app);

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ListView list = home.findViewById(R.id.listview);
        // The wait lasts until all three conditions hold. The nickname and profile_pic checks
        // further down depend on the name being known and the contact sync having cached Bob.
        waitRunningMessageService(() -> rows(list, R.id.tv_message).equals(Collections.singletonList("hello there"))
                && ConversationFragment.name.contains(name) && HomeScreen.conatctdataBase2.getAllContacts().size() == 1);
        Cursor stored = home.getContentResolver().query(MessageTable.CONTENT_URI, null, null, null, null);
        stored.moveToFirst();
        assertEquals(bob.jid, stored.getString(stored.getColumnIndex(MessageTable.COLUMN_NAME_JID)));
        assertEquals(1, stored.getInt(stored.getColumnIndex(MessageTable.COLUMN_NAME_INCOMING)));
        assertEquals(Collections.singletonList(name), rows(list, R.id.tv_nickname));
        assertEquals(Collections.singletonList(new SimpleDateFormat("MM/dd/yy").format(new Date())), rows(list, R.id.tv_date));
        assertEquals(Collections.singletonList("1"), rows(list, R.id.tv_unread_count));

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(bob.jid, open.getStringExtra("com.jalnelix.hotline.To"));
        assertEquals(name, open.getStringExtra("com.jalnelix.hotline.Nickname"));
        // profile_pic must equal the image value that get_profile returns for Bob, whose photo was
        // set by Backend.photo above.
        assertEquals(Backend.post("get_profile", "id", bob.id).get("image"),
                open.getStringExtra("profile_pic"));
        // Building ChatActivity from the captured intent runs its whole setup, which is what
        // stores Bob's id as the receiver.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        // the id OnlineService polls, the push's receiver and the profile's user are Bob's
        assertEquals(bob.id, ChatPrefrencesHelper.ReceiverId(app));
        ((EditText) chat.findViewById(R.id.message_edit)).setText("hi Bob");
        chat.findViewById(R.id.send).performClick();
        List<Map<String, String>> pushes = new ArrayList<>();
        // addAll returns true only once at least one push for Bob was fetched, so the wait ends as
        // soon as one arrives, and the pushes are collected in the list.
        Backend.waitFor(() -> pushes.addAll(Backend.pushes(bob.id)));
        assertEquals("hi Bob", pushes.get(0).get("message"));
        chat.findViewById(R.id.user_name).performClick();
        assertEquals(bob.id, shadowOf(chat).getNextStartedActivity().getStringExtra("User_id"));
        // A fresh row view is requested with a null convertView, so the check binds the adapter's
        // current data instead of reading a view bound earlier.
        waitRunningMessageService(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.tv_unread_count).getVisibility() == View.GONE);
    }

    @Test
    public void recycledRowOfAConversationWithNoKnownAvatarShowsTheDefault() {
        // CursorAdapter requires the _id column. The nickname is made unique so that no stored
        // avatar matches it.
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "nickname", "latestmessage", "time", "unread"});
        cursor.addRow(new Object[]{1, "Nobody" + System.nanoTime(), "hi", 0L, 0});
        ListView list = new ListView(app);
        ConversationCursorAdapter adapter = new ConversationCursorAdapter(Robolectric.buildActivity(Activity.class).get(), cursor, null);
        View row = adapter.getView(0, null, list);
        ImageView avatar = row.findViewById(R.id.avatar);
        avatar.setImageDrawable(new ColorDrawable(Color.RED));
        // Passing the row back as convertView makes the adapter bind it again, as a ListView
        // recycling the row would.
        adapter.getView(0, row, list);
        assertEquals(R.drawable.ic_default_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
