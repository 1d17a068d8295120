/*
 * Handles each incoming Firebase data push by copying its payload into fields, waking the screen
 * if it is off, and saving the values through ChatPrefrencesHelper. It then dispatches on the
 * "type" key. Video and audio call pushes start CallActivityService with a "type" extra of video
 * or audio and a "type1" extra taken from the message. Chat pushes raise a notification, but only
 * when ChatActivity is not in the foreground. sendNotification receives its text, type and title
 * as arguments from onMessageReceived rather than reading the fields.
 */
package com.jalnelix.hotline.mFcmClassses;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.mCallScreens.VideoCallScreen;
import com.jalnelix.hotline.service.CallActivityService;
import com.jalnelix.hotline.utils.ChatPrefrencesHelper;
import com.jalnelix.hotline.utils.CommonFile;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * These are overwritten by every push from data.get, which returns null for a missing key, so
     * the empty-string defaults hold only until the first message arrives.
     */
    private String
            receiver_id = "",
            receiver_token = "",
            reciever_name = "",
            image = "",
            session_id = "",
            api_key = "",
            sender_id = "",
            message = "",
            type = "";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the payload keys are logged; the values carry session tokens and keys
        Log.e("Remote Message: ", "" + remoteMessage.getData().keySet());
        try {
            Map<String, String> data = remoteMessage.getData();
            receiver_id = data.get("receiver_id");
            receiver_token = data.get("receiver_token");
            reciever_name = data.get("reciever_name");
            session_id = data.get("session_id");
            sender_id = data.get("sender_id");
            message = data.get("message");
            image = data.get("image");
            api_key = data.get("opentok_key");
            type = data.get("type");
            // This runs before any type check, so every push wakes a dark screen, including a chat
            // push that ends up showing nothing because ChatActivity is open.
            onScreeblights();
            // These writes happen before message and type are tested. Preferences are therefore
            // updated even when dispatch later stops on a null value. A chat push keeps the open
            // chat's partner; any other push stores its sender, whom the call screens answer.
            if (!"single_chat".equalsIgnoreCase(type) && !"group_chat".equalsIgnoreCase(type)) {
                ChatPrefrencesHelper.setReceiverId(receiver_id, this);
            }
            ChatPrefrencesHelper.setSessionId(session_id, this);
            ChatPrefrencesHelper.setSenderId(sender_id, this);
            ChatPrefrencesHelper.setReceiverName(reciever_name, this);
            ChatPrefrencesHelper.setReceiverImage(image, this);
            ChatPrefrencesHelper.setApiKey(api_key, this);
            ChatPrefrencesHelper.setToken(receiver_token, this);
            ChatPrefrencesHelper.setMessage(message, this);
            ChatPrefrencesHelper.setNotiType(type, this);
            // Only the local copy changes here; preferences already hold the original empty text.
            // For example, a push with message "" produces a notification whose text is "Image".
            if (message.equalsIgnoreCase("")) {
                message = "Image";
            }

            // Call pushes take the same service route whichever branch runs. The branches differ
            // only in that a foreground chat push raises no notification, and only the background
            // branch clears the type field.
            if (CommonFile.isForeground(this, "com.jalnelix.hotline.activities.ChatActivity")) {
                // The message selects "type1": "call_end" gives "end", "call_accept" gives
                // "accept", and any other text gives an empty string. Matching ignores case, so
                // "CALL_END" also ends the call.
                if (type.equalsIgnoreCase("call_video")) {
                    if (message.equalsIgnoreCase("call_end")) {
                        Intent i = new Intent(this, CallActivityService.class);
                        i.putExtra("type", "video");
                        i.putExtra("type1", "end");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(i);
                    } else if (message.equalsIgnoreCase("call_accept")) {
                        Intent i = new Intent(this, CallActivityService.class);
                        i.putExtra("type", "video");
                        i.putExtra("type1", "accept");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(i);
                    } else {
                        Intent i = new Intent(this, CallActivityService.class);
                        i.putExtra("type", "video");
                        i.putExtra("type1", "");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(i);
                    }
                } else if (type.equalsIgnoreCase("call_audio")) {
                    if (message.equalsIgnoreCase("call_end")) {
                        Intent i = new Intent(this, CallActivityService.class);
                        i.putExtra("type", "audio");
                        i.putExtra("type1", "end");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(i);
                    } else if (message.equalsIgnoreCase("call_accept")) {
                        Intent i = new Intent(this, CallActivityService.class);
                        i.putExtra("type", "audio");
                        i.putExtra("type1", "accept");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(i);
                    } else {
                        Intent i = new Intent(this, CallActivityService.class);
                        i.putExtra("type", "audio");
                        i.putExtra("type1", "");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(i);
                    }
                } else if (type.equalsIgnoreCase("single_chat")) {
                } else if (type.equalsIgnoreCase("group_chat")) {
                }
            } else {
                // This branch mirrors the foreground one, but after the end and default cases it
                // resets the type field to "". The accept case leaves the field as received until
                // the next push overwrites it.
                if (type.equalsIgnoreCase("call_video")) {
                    if (message.equalsIgnoreCase("call_end")) {
                        Intent i = new Intent(this, CallActivityService.class);
                        i.putExtra("type", "video");
                        i.putExtra("type1", "end");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(i);
                        type = "";
                    } else if (message.equalsIgnoreCase("call_accept")) {
                        Intent i = new Intent(this, CallActivityService.class);
                        i.putExtra("type", "video");
                        i.putExtra("type1", "accept");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(i);
                    } else {
                        Intent i = new Intent(this, CallActivityService.class);
                        i.putExtra("type", "video");
                        i.putExtra("type1", "");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(i);
                        type = "";
                    }
                } else if (type.equalsIgnoreCase("call_audio")) {
                    if (message.equalsIgnoreCase("call_end")) {
                        Intent i = new Intent(this, CallActivityService.class);
                        i.putExtra("type", "audio");
                        i.putExtra("type1", "end");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(i);
                        type = "";
                    } else if (message.equalsIgnoreCase("call_accept")) {
                        Intent i = new Intent(this, CallActivityService.class);
                        i.putExtra("type", "audio");
                        i.putExtra("type1", "accept");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(i);
                    } else {
                        Intent i = new Intent(this, CallActivityService.class);
                        i.putExtra("type", "audio");
                        i.putExtra("type1", "");
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startService(i);
                        type = "";
                    }
                } else if (type.equalsIgnoreCase("single_chat")) {
                    // The notification title is reciever_name from the payload, so a push without
                    // that key gives a notification with no title.
                    sendNotification(message, type, reciever_name);
                } else if (type.equalsIgnoreCase("group_chat")) {
                    sendNotification(message, type, reciever_name);
                }
            }
        } catch (NullPointerException e) {
            // If message or type is missing, the first equalsIgnoreCase on it throws here. Only
            // the stack trace is printed, and the push ends without starting a service or posting
            // a notification.
            e.printStackTrace();
        }
    }

    /**
     * If the screen is already on, nothing happens. Otherwise a full wake lock with
     * ACQUIRE_CAUSES_WAKEUP turns the screen on and a partial lock keeps the CPU running. Both are
     * acquired with a 10000 ms timeout, so each releases itself after 10 seconds without an
     * explicit release call. ON_AFTER_RELEASE keeps the screen lit a little longer after the full
     * lock ends.
     */
    private void onScreeblights() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();

        if (!isScreenOn) {
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP
                    | PowerManager.ON_AFTER_RELEASE, "MyLock");
            wl.acquire(10000);
            PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            wl_cpu.acquire(10000);
        }
    }

    /**
     * Tapping the notification opens VideoCallScreen for type "call_video", else the app's
     * HomeScreen with its conversations, with the extra key = "Notification".
     */
    private void sendNotification(String messageBody, String type, String name) {
        Intent intent = null;
        if (type.equalsIgnoreCase("call_video")) {
            intent = new Intent(this, VideoCallScreen.class);
        } else {
            intent = new Intent(this, HomeScreen.class);
        }
        intent.putExtra("key", "Notification");
        // The "key" extra set to "Notification" lets the opened screen tell it was started from a
        // notification. CLEAR_TOP reuses an existing instance in the task by dropping the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The lights flash green, 300 ms on and 100 ms off. The vibration pattern waits 100 ms,
        // vibrates for 1000 ms, then waits 100 ms.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.app_icon)
                .setLights(Color.GREEN, 300, 100)
                .setVibrate(new long[]{100, 1000, 100})
                .setContentTitle(name)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        Notification notification = notificationBuilder.build();
        // FLAG_INSISTENT repeats the sound until the notification is cancelled. Auto-cancel means
        // a tap stops the sound.
        notification.flags |= Notification.FLAG_INSISTENT;
        // This overwrites the default sound set on the builder, so the app's raw "ringtone"
        // resource plays instead.
        notification.sound = Uri.parse("android.resource://" + getPackageName() + "/raw/ringtone");
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every call uses ID 0, so each new chat notification replaces the previous one and only
        // the latest message is visible.
        notificationManager.notify(0 /* ID of notification */, notification);
    }
}
