package com.jalnelix.hotline.activities;

import static com.jalnelix.hotline.Backend.rows;
import static com.jalnelix.hotline.Backend.waitRunningMessageService;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class NewGroupTest {

    @Before
    public void resetXmpp() {
        Backend.resetSmackHelper();
    }

    @Test
    public void roomIsCreatedMembersJoinAndGroupMessagesComeAndGo() throws Exception {
        Backend.User me = Backend.chatUser("Ann", true);
        Map<String, MultiUserChat> joined = new ConcurrentHashMap<>();
        Backend.User[] members = {Backend.chatUser("Bob", false), Backend.chatUser("Cid", false)};
        for (Backend.User member : members) {
            MultiUserChatManager.getInstanceFor(member.con).addInvitationListener((con, room, inviter, reason, password, message) -> {
                try {
                    room.join(member.name);
                    joined.put(member.name, room);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        Backend.post("import_contact_list", "user_id", me.id, "phone_no[]", members[0].mobile, "phone_no[]", members[1].mobile);
        NewGroup screen = Robolectric.setupActivity(NewGroup.class);
        ListView contacts = screen.findViewById(R.id.listview);
        waitRunningMessageService(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
        EditText groupName = screen.findViewById(R.id.group_name_edit);
        String name = "Team" + System.nanoTime();

        groupName.setText("my team");
        screen.findViewById(R.id.create_group).performClick();
        assertEquals("Please remove space from group name", ShadowToast.getTextOfLatestToast());
        groupName.setText(name);
        screen.findViewById(R.id.create_group).performClick();
        assertEquals("Please Select Members", ShadowToast.getTextOfLatestToast());
        ((CheckBox) contacts.getAdapter().getView(0, null, contacts).findViewById(R.id.checkBox)).setChecked(true);
        screen.findViewById(R.id.create_group).performClick();
        assertEquals("Please Select Atleast Two Members", ShadowToast.getTextOfLatestToast());
        ((CheckBox) contacts.getAdapter().getView(1, null, contacts).findViewById(R.id.checkBox)).setChecked(true);
        screen.findViewById(R.id.create_group).performClick();
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        waitRunningMessageService(() -> joined.size() == 2);
        String room = name.toLowerCase() + "@conference.localhost";
        assertEquals(name, MultiUserChatManager.getInstanceFor(members[1].con).getRoomInfo(room).getName());
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ListView chats = home.findViewById(R.id.listview);
        waitRunningMessageService(() -> rows(chats, R.id.tv_message).equals(Collections.singletonList("New group created")));
        assertEquals(Collections.singletonList(name), rows(chats, R.id.tv_nickname));

        joined.get("Bob").sendMessage("hi all");
        waitRunningMessageService(() -> rows(chats, R.id.tv_message).equals(Collections.singletonList("hi all")));

        shadowOf(chats).performItemClick(0);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView messages = chat.findViewById(R.id.message_list);
        ((EditText) chat.findViewById(R.id.message_edit)).setText("hello team");
        chat.findViewById(R.id.send).performClick();
        waitRunningMessageService(() -> rows(messages, R.id.tv_message).equals(Arrays.asList("New group created", "hi all", "hello team")));
        assertEquals(Arrays.asList("Ann", "Bob", ""), rows(messages, R.id.group_user_name));
        Message received;
        do {
            received = joined.get("Cid").nextMessage(10000);
        } while (!"hello team".equals(received.getBody()));
        assertEquals(0, Backend.pushes(members[1].id).size());
    }
}
