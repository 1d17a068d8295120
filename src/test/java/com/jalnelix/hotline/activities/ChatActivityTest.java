package com.jalnelix.hotline.activities;

import static com.jalnelix.hotline.Backend.post;
import static com.jalnelix.hotline.Backend.rows;
import static com.jalnelix.hotline.Backend.waitRunningMessageService;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.mCallScreens.AudioCallScreen;
import com.jalnelix.hotline.mCallScreens.VideoCallScreen;
import com.jalnelix.hotline.service.OnlineService;
import com.jalnelix.hotline.utils.ChatPrefrencesHelper;
import com.jalnelix.hotline.xmpp.UserLocation;

import org.jivesoftware.smack.packet.DefaultExtensionElement;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;


@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Backend.User me, partner;
    private ChatActivity chat;
    private ListView list;

    @Before
    public void openChat() throws Exception {
        // The reset must come before chatUser logs Ann in through SmackHelper, so that the login
        // lands on a helper bound to this test's Application.
        Backend.resetSmackHelper();
        me = Backend.chatUser("Ann", true);
        partner = Backend.chatUser("Bob", false);
        // as the contact adapters do before they open the chat
        ChatPrefrencesHelper.setReceiverId(partner.id, app);
        Intent intent = new Intent(app, ChatActivity.class).putExtra("com.jalnelix.hotline.To", partner.jid)
                .putExtra("com.jalnelix.hotline.Nickname", partner.name).putExtra("profile_pic", "");
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        list = chat.findViewById(R.id.message_list);
    }

    /**
     * Sends from Bob to Ann's jid as a chat message. The subject marks media ("video" or "jpg") in
     * the tests below, and the location extension is added only when one is given.
     */
    private void partnerSends(String subject, String body, ExtensionElement location) throws Exception {
        Message message = new Message(me.jid, Message.Type.chat);
        message.setSubject(subject);
        message.setBody(body);
        if (location != null) {
            message.addExtension(location);
        }
        partner.con.sendStanza(message);
    }

    private void type(String text) {
        ((EditText) chat.findViewById(R.id.message_edit)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    @Test
    public void textsGoOutAndTextsPicturesVideosLocationsComeIn() throws Exception {
        assertEquals("Bob", ((TextView) chat.findViewById(R.id.user_name)).getText().toString());
        // The blank text comes first; because the expected rows hold only "hello Bob",
        // whitespace-only input must add no row.
        type("   ");
        type("hello Bob");
        // Runs the MessageService intents queued meanwhile until the list shows exactly this one
        // row.
        waitRunningMessageService(() -> rows(list, R.id.tv_message).equals(Collections.singletonList("hello Bob")));
        // Bob's inbox is filled by his asynchronous listener on another thread, so poll waits up
        // to ten seconds for the stanza.
        assertEquals("hello Bob", partner.inbox.poll(10, TimeUnit.SECONDS).getBody());
        List<Map<String, String>> pushes = Backend.pushes(partner.id);
        // Exactly one push for Bob proves that the blank text produced none.
        assertEquals(1, pushes.size());
        assertEquals("single_chat", pushes.get(0).get("type"));
        assertEquals("hello Bob", pushes.get(0).get("message"));

        // A body shaped like an upload reply with one file; sent with subject "video" or "jpg", it
        // is listed as "Video" or "Image".
        String upload = "{\"response\":[{\"url\":\"http://h/f\",\"thumb\":\"http://h/t\",\"file_size\":3}]}";
        // Latitude 52.5, longitude left at 0.0 and no name, so the name element is left out of the
        // XML.
        UserLocation location = new UserLocation();
        location.setLatitude(52.5);
        location.setAddress("Station");
        partnerSends(null, "hi Ann", null);
        partnerSends("video", upload, null);
        partnerSends("jpg", upload, null);
        partnerSends(null, "meet here", location);
        // another client's location may carry no address
        DefaultExtensionElement noAddress = new DefaultExtensionElement(UserLocation.ELEMENT_NAME, UserLocation.NAMESPACE);
        // Only a lat child is set, so this location element has no lon, name or addr.
        noAddress.setValue("lat", "52.5");
        partnerSends(null, "or here", noAddress);
        // The final rows keep Ann's own text first, then the six incoming messages in sending
        // order, with the locations shown by their body text.
        partnerSends(null, "bye", null);
        // shown in the order they were sent
        waitRunningMessageService(() -> rows(list, R.id.tv_message).equals(
                Arrays.asList("hello Bob", "hi Ann", "Video", "Image", "meet here", "or here", "bye")));
    }

    @Test
    public void pickedPictureIsUploadedAndSentAsItsJson() throws Exception {
        // Five bytes are registered as the content behind the URI, so the resolver yields them
        // when the chat reads the pick result.
        byte[] picture = {1, 2, 3, 4, 5};
        Uri uri = Uri.parse("content://test.pictures/1");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        chat.findViewById(R.id.attach).performClick();
        // The attach button must start a GET_CONTENT pick for a result; receiveResult returns the
        // URI the way a picker would.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        waitRunningMessageService(() -> rows(list, R.id.tv_message).equals(Collections.singletonList("Image")));
        // The JSON body Bob receives names the uploaded file: its file_size must be 5 and its url
        // must serve back the same bytes.
        Message sent = partner.inbox.poll(10, TimeUnit.SECONDS);
        assertEquals("jpg", sent.getSubject());
        JsonObject file = new JsonParser().parse(sent.getBody()).getAsJsonObject().getAsJsonArray("response").get(0).getAsJsonObject();
        assertEquals(picture.length, file.get("file_size").getAsInt());
        try (InputStream in = new URL(file.get("url").getAsString()).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    @Test
    public void onlineServiceShowsPartnerStateOnlyWhileChatIsInFront() throws Exception {
        // The first service started after the chat opened must be OnlineService; it is built from
        // that intent and started once.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(OnlineService.class.getName(), service.getComponent().getClassName());
        OnlineService online = Robolectric.buildService(OnlineService.class, service).create().startCommand(0, 1).get();
        post("update_last_seen", "user_id", partner.id, "login_status", "1");
        TextView lastseen = chat.findViewById(R.id.lastseen);

        // After three seconds of looper time, a real 500 ms pause and another idle, the label is
        // still empty, because no running task yet has ChatActivity on top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", lastseen.getText().toString());

        // A fake task list puts ChatActivity on top, after which the label must turn "online" for
        // Bob.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ChatActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Backend.waitFor(() -> lastseen.getText().toString().equals("online"));

        post("update_last_seen", "user_id", partner.id, "login_status", "0");
        // Once Bob is offline, the expected label is the server's own last_seen string for him.
        String lastSeen = (String) post("get_online_status", "id", partner.id).get("last_seen");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Backend.waitFor(() -> lastseen.getText().toString().equals(lastSeen));

        // swiping the task away marks the user offline
        Backend.waitFor(() -> "1".equals(post("get_online_status", "id", me.id).get("login_status")));
        // Ann's status is first confirmed as "1"; removing the task, here with a null intent, must
        // flip it to "0".
        online.onTaskRemoved(null);
        Backend.waitFor(() -> "0".equals(post("get_online_status", "id", me.id).get("login_status")));
    }

    @Test
    public void partnerNameOpensHisProfileWithCallButtons() throws Exception {
        // Bob gets a photo, the last name Stone and the status Busy, so his profile must read "Bob
        // Stone" and "Busy".
        Backend.photo(partner, "last_name", "Stone", "user_status", "Busy");

        chat.findViewById(R.id.user_name).performClick();
        Intent open = shadowOf(chat).getNextStartedActivity();
        // Clicking the partner's name must start the profile with Bob's id in User_id.
        assertEquals(partner.id, open.getStringExtra("User_id"));
        UserProfileScreen profile;
        // holds get_profile's reply until the window is attached, as on a device
        synchronized (Backend.SERVER) {
            profile = Robolectric.buildActivity(UserProfileScreen.class, open).setup().get();
        }
        TextView name = profile.findViewById(R.id.user_name1);
        Backend.waitFor(() -> name.getText().toString().equals("Bob Stone"));
        assertEquals("Busy", ((TextView) profile.findViewById(R.id.user_status)).getText().toString());
        ImageView photoView = profile.findViewById(R.id.userImage);
        // Picasso hands its decoded pictures over in 200 ms batches of the looper clock
        Backend.waitFor(() -> {
            // Each pass advances 250 ms, longer than one 200 ms batch, so every loop releases at
            // least one batch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return photoView.getDrawable() != null;
        });

        // each button opens its call screen once the call session has come
        profile.findViewById(R.id.audio_call).performClick();
        // peek leaves the started intent in place; getNextStartedActivity then takes it off, so
        // the video click's intent is the next one checked.
        Backend.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        assertEquals(AudioCallScreen.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.video_call).performClick();
        Backend.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        Intent video = shadowOf(profile).getNextStartedActivity();
        assertEquals(VideoCallScreen.class.getName(), video.getComponent().getClassName());
        // The video call screen is started with the extra key set to "call".
        assertEquals("call", video.getStringExtra("key"));
    }
}
