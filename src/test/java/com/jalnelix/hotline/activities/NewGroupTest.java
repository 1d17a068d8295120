/*
 * Tests group creation and the group photo. The first test makes three chat users, adds two of
 * them as Ann's contacts and has each join any room it is invited to. It then checks the new-group
 * screen's name and member checks, the created room's name, and the chat list and group chat
 * showing created, received, sent and bare-room messages with sender names. It also checks that
 * the other member receives the sent message with no push. The second test checks that a photo
 * written to the camera's output file is shown after the screen is recreated and the result
 * arrives.
 */
package com.jalnelix.hotline.activities;

import static com.jalnelix.hotline.Backend.rows;
import static com.jalnelix.hotline.Backend.waitRunningMessageService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.fragments.ContactListFragmentTest;
import com.jalnelix.hotline.xmpp.GroupChatMsgListener;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NewGroupTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void resetXmpp() {
        Backend.resetSmackHelper();
    }

    @Test
    public void roomIsCreatedMembersJoinAndGroupMessagesComeAndGo() throws Exception {
        Backend.User me = Backend.chatUser("Ann", true);
        // A concurrent map, because the invitation listeners write from connection threads while
        // the test polls its size.
        Map<String, MultiUserChat> joined = new ConcurrentHashMap<>();
        Backend.User[] members = {Backend.chatUser("Bob", false), Backend.chatUser("Cid", false)};
        for (Backend.User member : members) {
            MultiUserChatManager.getInstanceFor(member.con).addInvitationListener((con, room, inviter, reason, password, message) -> {
                try {
                    // Each member joins under its own name; failures are rethrown unchecked, since
                    // the listener cannot throw checked exceptions.
                    room.join(member.name);
                    joined.put(member.name, room);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        // Imports both members' numbers as Ann's contacts, so the screen should list exactly two.
        Backend.post("import_contact_list", "user_id", me.id, "phone_no[]", members[0].mobile, "phone_no[]", members[1].mobile);
        NewGroup screen = Robolectric.setupActivity(NewGroup.class);
        ListView contacts = screen.findViewById(R.id.listview);
        waitRunningMessageService(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2);
        EditText groupName = screen.findViewById(R.id.group_name_edit);
        // nanoTime keeps the room name distinct between runs, so a room from an earlier run cannot
        // clash.
        String name = "Team" + System.nanoTime();

        // The checks run in order: a space in the name first, then no members selected, then only
        // one member.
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
        // Reads the room name through a member's connection, so the name the creator gave reached
        // the server.
        assertEquals(name, MultiUserChatManager.getInstanceFor(members[1].con).getRoomInfo(room).getName());
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ListView chats = home.findViewById(R.id.listview);
        // The chat list should hold one row, whose last message is the creation notice and whose
        // nickname is the group name.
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
        // Sender names in message order: Ann for the creation notice, Bob for his message, and
        // empty for Ann's own sent message.
        assertEquals(Arrays.asList("Ann", "Bob", ""), rows(messages, R.id.group_user_name));
        Message received;
        // Skips earlier messages in Cid's queue until Ann's message arrives; each call waits up to
        // ten seconds.
        do {
            received = joined.get("Cid").nextMessage(10000);
        } while (!"hello team".equals(received.getBody()));
        // A member who is in the room gets no push for this message.
        assertEquals(0, Backend.pushes(members[1].id).size());

        // a notice from the bare room address, with no sender nickname
        Message notice = new Message(me.jid, Message.Type.groupchat);
        notice.setFrom(room);
        notice.setBody("room notice");
        // Feeds the listener directly with a message from the room address that has no nickname
        // part.
        new GroupChatMsgListener(app).processPacket(notice);
        waitRunningMessageService(() -> rows(messages, R.id.tv_message).contains("room notice"));
    }

    @Test
    public void cameraPhotoIsShownAfterTheScreenIsRecreated() throws Exception {
        // a target below 30 has the camera's file output scanned into MediaStore first
        Robolectric.setupContentProvider(ContactListFragmentTest.PhoneBook.class, MediaStore.AUTHORITY);
        ActivityController<NewGroup> controller = Robolectric.buildActivity(NewGroup.class).setup();
        controller.get().findViewById(R.id.group_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_photo).performClick();
        // Reads the output Uri that the screen handed to the camera; the test writes the photo
        // there itself.
        Uri photo = shadowOf(controller.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        new File(photo.getPath()).getParentFile().mkdirs();
        // Writes a tiny 3x3 PNG as the captured photo.
        ImageIO.write(new BufferedImage(3, 3, BufferedImage.TYPE_INT_RGB), "png", new File(photo.getPath()));
        // The result reaches a recreated screen, so the output location must be carried across
        // recreation.
        NewGroup screen = controller.recreate().get();
        ImageView groupImage = screen.findViewById(R.id.group_image);
        Drawable placeholder = groupImage.getDrawable();
        // The result carries no data intent, so the image can only come from the stored output
        // location.
        screen.onActivityResult(1002, Activity.RESULT_OK, null);
        assertNotSame(placeholder, groupImage.getDrawable());
    }
}
