/*
 * Checks how MyFirebaseMessagingService handles a single_chat push sent from Bob to Ann.
 * deliverChatPush sends the push through Backend and copies Ann's recorded payload into a
 * RemoteMessage. It then makes ActivityManager report a chosen activity on top and passes the
 * message to a created service. Each test inspects the NotificationManager it returns.
 */
package com.jalnelix.hotline.mFcmClassses;

import static com.jalnelix.hotline.Backend.post;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.activities.ChatActivity;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.utils.ChatPrefrencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Bob's "single_chat" push as the stand-in keeps it for Ann, delivered to Ann's app. */
    private NotificationManager deliverChatPush(Class<?> inFront) throws Exception {
        // Bob is the sender and Ann the receiver, so the first test expects Bob's name as the
        // notification title.
        Backend.User ann = Backend.restUser("Ann", false), bob = Backend.restUser("Bob", false);
        post("send_notification", "sender_id", bob.id, "reciever_id", ann.id, "message", "hi there", "type", "single_chat");
        Bundle payload = new Bundle();
        // The first push recorded for Ann holds string key/value pairs; copying them into the
        // Bundle makes them the RemoteMessage's data.
        Backend.pushes(ann.id).get(0).forEach(payload::putString);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, inFront);
        // Only this one task is reported, so its top activity is what counts as in front:
        // HomeScreen in the first test, ChatActivity in the second.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        // create() runs the service's onCreate before the message is handed to onMessageReceived
        // directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(payload));
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void chatPushPostsNotificationThatOpensTheApp() throws Exception {
        NotificationManager notifications = deliverChatPush(HomeScreen.class);
        // One push is expected to give exactly one notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bob", shadowOf(notification).getContentTitle().toString());
        assertEquals("hi there", shadowOf(notification).getContentText().toString());
        // Tapping the notification targets HomeScreen, the activity that was reported on top.
        assertEquals(HomeScreen.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void chatPushPostsNothingWhileChatIsInFrontAndKeepsItsPartner() throws Exception {
        String partner = Backend.restUser("Dan", false).id;
        ChatPrefrencesHelper.setReceiverId(partner, app);
        // With ChatActivity on top the push posts nothing, and the saved receiver stays Dan rather
        // than becoming Bob, the sender.
        assertEquals(0, shadowOf(deliverChatPush(ChatActivity.class)).getAllNotifications().size());
        assertEquals(partner, ChatPrefrencesHelper.ReceiverId(app));
    }
}
