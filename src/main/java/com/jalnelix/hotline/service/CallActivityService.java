package com.jalnelix.hotline.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.jalnelix.hotline.mCallScreens.AudioCallScreen;
import com.jalnelix.hotline.mCallScreens.VideoCallScreen;

/**
 * Opens the matching call screen. "type" picks the video or audio screen, and "type1" picks the
 * "key" extra that screen is given.
 */
public class CallActivityService extends Service {
    private String session_id, token, api_key, receiver_name, receiver_id;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart after the process was killed brings no intent, so no call to open.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        String key = intent.getStringExtra("type");
        String end = intent.getStringExtra("type1");
        // Both types ignore case, but "end" must match exactly. Any other non-empty "type1" counts
        // as accepting the call. Types other than video or audio start nothing.
        // "end" clears the screen that rang or called (CLEAR_TOP) before the call_end screen opens.
        if (key.equalsIgnoreCase("video")){
            if (end.equalsIgnoreCase("")){
            // FLAG_ACTIVITY_NEW_TASK is required because a service has no task of its own.
            Intent i = new Intent(this, VideoCallScreen.class);
            i.putExtra("key", "Notification");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }else if (end.equals("end")){
                Intent i = new Intent(this, VideoCallScreen.class);
                i.putExtra("key", "call_end");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }else {
                Intent i = new Intent(this, VideoCallScreen.class);
                i.putExtra("key", "accept_call");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

        }else if (key.equalsIgnoreCase("audio")){
            if (end.equalsIgnoreCase("")){
                Intent i = new Intent(this, AudioCallScreen.class);
                i.putExtra("key", "Notification");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }else if (end.equals("end")){
                Intent i = new Intent(this, AudioCallScreen.class);
                i.putExtra("key", "call_end");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }else {
                Intent i = new Intent(this, AudioCallScreen.class);
                i.putExtra("key", "accept_call");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
