/*
 * A started Android service that, every three seconds while the chat screen is in the foreground,
 * reports the user as online ("1") to the chat API. It then fetches the chat partner's status and
 * writes it into the chat screen's static last-seen label. Removing the app task reports "0"
 * through the same method. One CountDownTimer drives the loop: onFinish re-arms it and onDestroy
 * cancels it.
 */
package com.jalnelix.hotline.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.activities.ChatActivity;
import com.jalnelix.hotline.api.ChatAPI;
import com.jalnelix.hotline.mPojoClasses.OnlineStatus;
import com.jalnelix.hotline.mPojoClasses.mNewResonse.MyResponse;
import com.jalnelix.hotline.utils.ChatPrefrencesHelper;
import com.jalnelix.hotline.utils.CommonFile;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OnlineService extends Service {
    /**
     * Holds the repeating timer so onDestroy can cancel the same instance that onFinish keeps
     * restarting.
     */
    CountDownTimer countDownTimer;

    public OnlineService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Sends status "0" when the user swipes the app task away; this path also triggers a
        // partner-status poll.
        UpdateLastSeen("0");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 3000 ms total with 1000 ms ticks; the ticks do nothing, and only onFinish acts.
        countDownTimer = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

                // On other screens both the "1" update and the partner poll are skipped for this
                // round.
                if (CommonFile.isForeground(OnlineService.this, "com.jalnelix.hotline.activities.ChatActivity")) {

                    UpdateLastSeen("1");
                }


                // Restart so the status is polled every three seconds
                countDownTimer.start();
            }
        }.start();

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand again and builds a fresh timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Without this cancel, onFinish would keep restarting the timer after the service is gone.
        countDownTimer.cancel();
        super.onDestroy();
    }

    CountDownTimer countDownTimer1;

    /**
     * Both requests are asynchronous, so their callbacks can complete in either order.
     */
    private void UpdateLastSeen(String login_status) {
        try {
            ChatAPI chatAPI =
                    APIServices.createService(ChatAPI.class);


            ChatPrefrencesHelper.ReceiverId(this);
            // Sends the user's own status, then polls the partner's.
            chatAPI.updatedLastSeen(Prefrences_Helper.getUserId(this), login_status, new Callback<MyResponse>() {
                @Override
                public void success(MyResponse myResponse, Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                }
            });
            chatAPI.onlinestatus(ChatPrefrencesHelper.ReceiverId(this), new Callback<OnlineStatus>() {
                @Override
                public void success(OnlineStatus onlineStatus, Response response) {

                    try {
                        // With status "1", a label of "typing..." or "online" is left alone, so a
                        // typing indicator is not overwritten.
                        if (onlineStatus.getLogin_status().equalsIgnoreCase("1")) {
                            if (!ChatActivity.lastseen.getText().toString().equalsIgnoreCase("online")) {
                                if (!ChatActivity.lastseen.getText().toString().contains("typing")) {
                                    ChatActivity.lastseen.setText("online");

                                }


                            }
                        } else {
                            // Any status other than "1" shows the server's last_seen text
                            // unchanged.
                            String last_seen = onlineStatus.getLast_seen();
                            ChatActivity.lastseen.setText(last_seen);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void failure(RetrofitError error) {
                    // Failures are only logged; the next timer round retries.
                    Log.d("dsds", "" + error);
                }
            });
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

}
