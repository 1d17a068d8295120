package com.jalnelix.hotline.fragments;

import static com.jalnelix.hotline.Backend.rows;
import static com.jalnelix.hotline.Backend.waitRunningMessageService;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.ChatActivity;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.databases.ChatContract.ConversationTable;
import com.jalnelix.hotline.databases.ChatContract.MessageTable;

import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @Before
    public void resetXmpp() {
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
        bob.con.sendStanza(message);

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ListView list = home.findViewById(R.id.listview);
        waitRunningMessageService(() -> rows(list, R.id.tv_message).equals(Collections.singletonList("hello there"))
                && ConversationFragment.name.contains(name));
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
        assertEquals(Backend.post("get_profile", "id", bob.id).get("image"),
                open.getStringExtra("profile_pic"));
        Robolectric.buildActivity(ChatActivity.class, open).setup();
        waitRunningMessageService(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.tv_unread_count).getVisibility() == View.GONE);
    }
}
