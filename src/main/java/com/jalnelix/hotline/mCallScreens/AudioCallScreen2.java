/*
 * Runs one audio call over an OpenTok session, on either the calling or the receiving side, chosen
 * by the "key" intent extra read in onCreate. The caller connects at once, pushes a call
 * notification and plays a progress tone; the callee rings with a looping ringtone until the
 * accept button creates the session. onConnected publishes the local stream with its views hidden,
 * onStreamReceived subscribes to the first remote stream, and that stream's first data starts the
 * mm:ss timer and silences the tones. Call rows are logged through OutgoingCall, and every ending
 * goes through disconnectSession, which tears the session down and returns to HomeScreen; mSession
 * is non-null only between CreateTokboxSession and that teardown.
 */
package com.jalnelix.hotline.mCallScreens;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.ChatInterface;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.mNotificationInterFace;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.mPojoClasses.SuccesModel;
import com.jalnelix.hotline.mPojoClasses.mNewResonse.MyResponse;
import com.jalnelix.hotline.service.CallActivityService;
import com.jalnelix.hotline.utils.ChatPrefrencesHelper;
import com.jalnelix.hotline.utils.CircularImageView;
import com.jalnelix.hotline.utils.CommonFile;
import com.jalnelix.hotline.utils.CountDownTimer2;
import com.jalnelix.hotline.utils.Prefrences_Helper;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseAudioDevice.OutputMode;
import com.opentok.android.BaseVideoRenderer;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.squareup.picasso.Picasso;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is itself the listener passed to each OpenTok object it creates (session,
 * publisher, subscriber video) and to the four buttons, so all call events arrive as the callbacks
 * below.
 */
public class AudioCallScreen2 extends AppCompatActivity implements View.OnClickListener,
        Session.SessionListener, PublisherKit.PublisherListener, SubscriberKit.VideoListener{
    private Activity mActivity;
    private RelativeLayout incoming_view,video_call_view;
    private TextView letter_text,textview1,textview2,username,timmer;
    private CircularImageView userimage;
    private PulsatorLayout pulsator;
    private ImageView call_accept,mute_toggle,voice_toggle,end_call;
    private RelativeLayout mPublisherViewContainer;
    private Publisher mPublisher;
    private LinearLayout mSubscriberViewContainer;
    private Subscriber mSubscriber;
    private String session_id,api_key,token,receiver_id,receiver_name,receiver_image,receiver_phone;
    /**
     * key is "call" on the calling side, "Notification" on the receiving side and "call_end" to
     * close at once. mute_key "1" means microphone audio is published. With voice_key "1" a tap
     * switches output to the handset; with "0" it switches to the speakerphone.
     */
    private String key ="",mute_key="1",voice_key="1";
    private CountDownTimer2 countDownTimer2;
    /**
     * The ringtone player is created only on the receiving side and the progress-tone player only
     * on the calling side (in onConnected), so each stays null in the other role.
     */
    private MediaPlayer IncomingmediaPlayer;
    private AudioPlayer mAudioPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_call_screen2);
        mActivity=this;
        findview();
         // Every later branch compares against this value, so the extra has to be one of the three
         // handled strings for the screen to do anything.
         key=getIntent().getStringExtra("key");

         if(key.equalsIgnoreCase("call")) {
             video_call_view.setVisibility(View.VISIBLE);
             incoming_view.setVisibility(View.VISIBLE);
             mute_toggle.setVisibility(View.VISIBLE);
             voice_toggle.setVisibility(View.GONE);
             call_accept.setVisibility(View.GONE);


             // Session credentials and the other party's details are read from
             // ChatPrefrencesHelper, so they must be stored there before this screen is started.
             session_id=ChatPrefrencesHelper.getSessionId(mActivity);
             api_key= ChatPrefrencesHelper.getApiKey(mActivity);
             token=ChatPrefrencesHelper.getToken(mActivity);
             receiver_id=ChatPrefrencesHelper.ReceiverId(mActivity);
             receiver_name=ChatPrefrencesHelper.getReceiverName(mActivity);
             receiver_image=ChatPrefrencesHelper.getReceiverImage(mActivity);

             // The caller joins the session before sending the notification, so it is already
             // waiting when the callee accepts and connects.
             CreateTokboxSession();

             sendnotification();

             username.setText(receiver_name);
             textview1.setText("Connecting to "+receiver_name+" ....");
             // With no stored image the avatar shows the name's first character, so "Anna" shows
             // "A"; otherwise Picasso loads the image and the letter is hidden.
             if (receiver_image.equalsIgnoreCase("")) {
                 String firstletter = String.valueOf(receiver_name.charAt(0));
                 letter_text.setText(firstletter);
             }
             else {
                 letter_text.setVisibility(View.GONE);
                 Picasso.with(mActivity).load(receiver_image).into(userimage);
             }
         }
         else if(key.equalsIgnoreCase("Notification")) {
             // The ringtone loops until accept, end_call, a dropped stream, the first remote data
             // or onDestroy stops it.
             IncomingmediaPlayer = MediaPlayer.create(this, R.raw.cima);
             IncomingmediaPlayer.setLooping(true);
             IncomingmediaPlayer.start();

             video_call_view.setVisibility(View.GONE);
             incoming_view.setVisibility(View.VISIBLE);
             mute_toggle.setVisibility(View.GONE);
             voice_toggle.setVisibility(View.GONE);
             call_accept.setVisibility(View.VISIBLE);

             session_id=ChatPrefrencesHelper.getSessionId(mActivity);
             api_key= ChatPrefrencesHelper.getApiKey(mActivity);
             token=ChatPrefrencesHelper.getToken(mActivity);
             receiver_id=ChatPrefrencesHelper.ReceiverId(mActivity);
             receiver_name=ChatPrefrencesHelper.getReceiverName(mActivity);
             receiver_image=ChatPrefrencesHelper.getReceiverImage(mActivity);

             stopService(new Intent(mActivity, CallActivityService.class));

             username.setText(receiver_name);
             textview1.setText("Connecting to "+receiver_name+" ....");
             textview2.setText(receiver_name+" Calling You....");
             if (receiver_image.equalsIgnoreCase("")) {
                 String firstletter = String.valueOf(receiver_name.charAt(0));
                 letter_text.setText(firstletter);
             }
             else {
                 letter_text.setVisibility(View.GONE);
                 Picasso.with(mActivity).load(receiver_image).into(userimage);
             }
         }else if(key.equalsIgnoreCase("call_end")){
             disconnectSession();
             // This new screen has no session of its own, so it returns to HomeScreen and closes,
             // as AudioCallScreen's call_end does.
             stopService(new Intent(mActivity, CallActivityService.class));
             startActivity(new Intent(mActivity, HomeScreen.class));
             overridePendingTransition(0, 0);
             finish();
         }
    }

    /**
     * The server's reply is ignored: a "1" success does nothing and a failure is only logged, so
     * the other side is not told again if this request fails.
     */
    private void sendEndcallnotification() {
        String msg = "call_end";
        mNotificationInterFace mNotificationInterFace = APIServices.createService(mNotificationInterFace.class);
        // Ends the call on the other side by sending the "call_end" message to receiver_id, the
        // other party on either side (the stored sender id is the caller's own id on the calling
        // side), as an audio call.
        mNotificationInterFace.sendNotification(Prefrences_Helper.getUserId(mActivity),receiver_id, msg, "call_audio", new Callback<MyResponse>() {
            @Override
            public void success(MyResponse myResponse, Response response) {
                if (myResponse.getSuccess().equalsIgnoreCase("1")) {
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("error", "" + error);

            }
        });
    }

    /**
     * The call is logged with mode "1" only after the server accepts the notification with success
     * "1"; a failed notification leaves no call row.
     */
    private void sendnotification() {
        String msg=Prefrences_Helper.getUserName(mActivity)+" Calling you..";
        mNotificationInterFace mNotificationInterFace = APIServices.createService(mNotificationInterFace.class);
        mNotificationInterFace.sendNotification(Prefrences_Helper.getUserId(mActivity), receiver_id, msg, "call_audio", new Callback<MyResponse>() {
            @Override
            public void success(MyResponse myResponse, Response response) {
                if (myResponse.getSuccess().equalsIgnoreCase("1")) {
                    String type="audio";
                    OutgoingCall(Prefrences_Helper.getUserId(mActivity),receiver_id,"1",type);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("error", "" + error);

            }
        });
    }

    private void findview() {
        incoming_view=(RelativeLayout)findViewById(R.id.incoming_view);
        video_call_view=(RelativeLayout)findViewById(R.id.video_call_view);
        letter_text=(TextView)findViewById(R.id.letter_text);
        textview2=(TextView)findViewById(R.id.textview2);
        timmer=(TextView)findViewById(R.id.timmer);
        userimage=(CircularImageView)findViewById(R.id.userimage);
        call_accept=(ImageView)findViewById(R.id.call_accept);
        pulsator=(PulsatorLayout)findViewById(R.id.pulsator);
        pulsator.start();
        mPublisherViewContainer = (RelativeLayout) findViewById(R.id.publisherview);
        mSubscriberViewContainer = (LinearLayout) findViewById(R.id.subscriberview);
        username=(TextView)findViewById(R.id.username);
        end_call=(ImageView)findViewById(R.id.end_call);
        textview1=(TextView)findViewById(R.id.textview1);
        mute_toggle=(ImageView)findViewById(R.id.mute_toggle);
        voice_toggle=(ImageView)findViewById(R.id.voice_toggle);
        // Both toggles start at "1": audio published, and the first tap on the speaker button goes
        // to the handset.
        mute_key="1";
        voice_key="1";
        mute_toggle.setOnClickListener(this);
        call_accept.setOnClickListener(this);
        end_call.setOnClickListener(this);
        voice_toggle.setOnClickListener(this);

    }

    /**
     * Called from onCreate on the calling side and from call_accept on the receiving side; the
     * connection finishes asynchronously and the flow continues in onConnected.
     */
    private void CreateTokboxSession(){
        mSession = new Session(AudioCallScreen2.this, api_key, session_id);
        mSession.connect(token);
        mSession.setSessionListener(this);
    }
    private Session mSession;

    @Override
    public void onConnected(Session session) {
        CommonFile.T(AudioCallScreen2.this,"connected");
        // The publisher is built with camera settings, but onConnected hides its container and the
        // subscriber's, so only audio is noticeable; the view is still added so disconnectSession
        // has something to remove.
        mPublisher = new Publisher(AudioCallScreen2.this, "publisher", Publisher.CameraCaptureResolution.HIGH,
                Publisher.CameraCaptureFrameRate.FPS_30);
        mPublisher.setPublisherListener(this);
        mPublisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);
        mPublisherViewContainer.addView(mPublisher.getView());
        mSubscriberViewContainer.setVisibility(View.GONE);
        mPublisherViewContainer.setVisibility(View.GONE);
        incoming_view.setVisibility(View.GONE);
        mSession.publish(mPublisher);
        voice_toggle.setVisibility(View.VISIBLE);
        // The caller hears the progress tone until the callee's stream data arrives. The callee
        // logs the call with mode "2", using the stored sender id as the other party.
        if(key.equalsIgnoreCase("call")) {
            mAudioPlayer = new AudioPlayer(this);
            mAudioPlayer.playProgressTone();
        }
        else if(key.equalsIgnoreCase("Notification")){
            OutgoingCall(Prefrences_Helper.getUserId(mActivity),ChatPrefrencesHelper.getSenderId(mActivity),"2","audio");
        }
    }

    private long startTime = 0;
    /**
     * timeInMillies is the current run's elapsed time; timeSwap keeps the milliseconds of earlier
     * runs and grows on end_call, and finalTime is their sum.
     */
    long timeInMillies = 0, timeSwap = 0 , finalTime = 0 ;
    private void startTimmer() {
        timmer.setVisibility(View.VISIBLE);
        // uptimeMillis is the base, so time the device spends in deep sleep is not counted.
        startTime = SystemClock.uptimeMillis();
        myHandler.postDelayed(updateTimerMethod, 0);
    }

    private Handler myHandler = new Handler();
    // Shows the elapsed call time as mm:ss and reschedules itself
    private Runnable updateTimerMethod = new Runnable() {



        public void run() {
            timeInMillies = SystemClock.uptimeMillis() - startTime;

            finalTime = timeSwap + timeInMillies;

            // For finalTime 125400 ms: 125 seconds, minutes 2, seconds 5, shown as "02:05".
            // Minutes are not capped at 59, so 3725 seconds shows "62:05".
            int seconds = (int) (finalTime / 1000);

            int minutes = seconds / 60;

            seconds = seconds % 60;

            int milliseconds = (int) (finalTime % 1000);

            timmer.setText("" + String.format("%02d", minutes) + ":"
                    + String.format("%02d", seconds));

            // Reposts every second, the step of the "mm:ss" shown, until removeCallbacks on
            // end_call or onDestroy.
            myHandler.postDelayed(this, 1000);
        }
    };
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDisconnected(Session session) {
        disconnectSession();
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // Only the first remote stream is subscribed; later streams are ignored while mSubscriber
        // is set.
        if (mSubscriber == null) {
            subscribeToStream(stream);
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // The tone for this side's role is stopped before teardown, since disconnectSession does
        // not touch either player.
        if (session != null) {
            if (key.equalsIgnoreCase("call")) {
                mAudioPlayer.stopProgressTone();
            } else if (key.equalsIgnoreCase("Notification")) {
                IncomingmediaPlayer.stop();
            }

            disconnectSession();
        }
        disconnectSession();
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        Log.e("here","");
        // A failed session (one that cannot connect, for example) ends the call screen instead of
        // leaving it on "Connecting".
        disconnectSession();
    }

    @Override
    public void onStreamCreated(PublisherKit publisherKit, Stream stream) {
        Log.e("here","");
    }

    @Override
    public void onStreamDestroyed(PublisherKit publisherKit, Stream stream) {

    }

    @Override
    public void onError(PublisherKit publisherKit, OpentokError opentokError) {
        Log.e("here","");

    }

    /**
     * Registering this activity as the video listener is what lets onVideoDataReceived start the
     * answered phase.
     */
    private void subscribeToStream(Stream stream) {
        mSubscriber = new Subscriber(AudioCallScreen2.this, stream);
        mSubscriber.setVideoListener(this);
        mSession.subscribe(mSubscriber);
    }

    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        // The first data from the other party marks the call as answered: the timer starts and the
        // "Connecting" text is hidden.
        startTimmer();
        textview1.setVisibility(View.GONE);
            if(key.equalsIgnoreCase("call")) {
                mAudioPlayer.stopProgressTone();
            }
            else if(key.equalsIgnoreCase("Notification")){
                IncomingmediaPlayer.stop();;
            }
        // Output goes to the handset once the call is live, whatever the toggle showed before.
        AudioDeviceManager.getAudioDevice().setOutputMode(OutputMode.Handset);
        // The speaker button follows the handset output, so its next tap goes to the speaker.
        voice_toggle.setBackgroundResource(R.drawable.speaker);
        voice_key="0";
        mSubscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);
        // The subscriber view goes into the container onConnected hid, so it stays invisible;
        // disconnectSession removes it again.
        mSubscriberViewContainer.addView(mSubscriber.getView());
    }

    @Override
    public void onVideoDisabled(SubscriberKit subscriberKit, String s) {
        Log.e("here","");
    }

    @Override
    public void onVideoEnabled(SubscriberKit subscriberKit, String s) {
        Log.e("here","");
    }

    @Override
    public void onVideoDisableWarning(SubscriberKit subscriberKit) {
        Log.e("here","");
    }

    @Override
    public void onVideoDisableWarningLifted(SubscriberKit subscriberKit) {
        Log.e("here","");

    }

    @Override
    protected void onDestroy() {
        // A ringtone or progress tone still playing stops (the ringtone's player is released), and
        // so does the call timer.
        if(IncomingmediaPlayer!=null) {
            IncomingmediaPlayer.stop();
            IncomingmediaPlayer.release();
        }
        if(mAudioPlayer!=null) {
            mAudioPlayer.stopProgressTone();
        }
        myHandler.removeCallbacks(updateTimerMethod);
        // A session still open here is torn down too, and that teardown also starts HomeScreen.
        disconnectSession();
        super.onDestroy();
    }

    /**
     * Does nothing once mSession is null, so the many callers (end_call, onDisconnected,
     * onStreamDropped, onError, onDestroy) can overlap. Subscriber then publisher are each removed
     * from their view, unsubscribed or unpublished, and destroyed before the session disconnects.
     */
    private void disconnectSession() {
        if (mSession != null) {
            if (mSubscriber != null) {
                mSubscriberViewContainer.removeView(mSubscriber.getView());
                mSession.unsubscribe(mSubscriber);
                mSubscriber.destroy();
                mSubscriber = null;
            }
            if (mPublisher != null) {
                mPublisherViewContainer.removeView(mPublisher.getView());
                mSession.unpublish(mPublisher);
                mPublisher.destroy();
                mPublisher = null;
            }
            mSession.disconnect();
            // Clearing mSession before leaving makes every later call of this method, such as the
            // one from onDestroy after finish, a no-op.
            mSession = null;
            stopService(new Intent(mActivity, CallActivityService.class));
            // Whichever side ends the call, the screen returns to HomeScreen with no transition
            // animation and closes itself.
            Intent intent = new Intent(mActivity, HomeScreen.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.call_accept:
                // The receiving side creates its session only here, on accept; the accept button
                // is shown only with key "Notification".
                CreateTokboxSession();
                if(key.equalsIgnoreCase("call")) {
                    mAudioPlayer.stopProgressTone();
                }
                else if(key.equalsIgnoreCase("Notification")){
                    IncomingmediaPlayer.stop();;
                }
                incoming_view.setVisibility(View.GONE);
                video_call_view.setVisibility(View.VISIBLE);
                call_accept.setVisibility(View.GONE);
                mute_toggle.setVisibility(View.VISIBLE);
                voice_toggle.setVisibility(View.VISIBLE);
                break;
            case R.id.mute_toggle:
                // mPublisher exists only after onConnected, so a tap before the session has
                // connected does nothing.
                if(mPublisher==null) {
                    break;
                }
                // Flips between publishing and withholding microphone audio; the publisher stays
                // in the session either way, so the other party only loses sound.
                if(mute_key.equalsIgnoreCase("1")){
                    mPublisher.setPublishAudio(false);
                    mute_toggle.setBackgroundResource(R.drawable.mute1);
                    mute_key="0";
                }
                else {
                    mPublisher.setPublishAudio(true);
                    mute_toggle.setBackgroundResource(R.drawable.unmute);
                    mute_key="1";
                }
                break;
            case R.id.voice_toggle:
                // After an answered call voice_key is "0", so the first tap turns on the
                // speakerphone and sets "1"; the next tap goes back to the handset.
                if (voice_key.equalsIgnoreCase("1")){
                    AudioDeviceManager.getAudioDevice().setOutputMode(OutputMode.Handset);
                    voice_toggle.setBackgroundResource(R.drawable.speaker);
                    voice_key="0";
                }
                else {
                    AudioDeviceManager.getAudioDevice().setOutputMode(OutputMode.SpeakerPhone);
                    voice_toggle.setBackgroundResource(R.drawable.speaker_off);
                    voice_key="1";
                }
                break;
            case R.id.end_call:
                // The current run's time is added to timeSwap before the timer stops, so a
                // 90-second call leaves timeSwap at 90000.
                timeSwap += timeInMillies;
                myHandler.removeCallbacks(updateTimerMethod);
                if(key.equalsIgnoreCase("call")) {
                    if(mAudioPlayer!=null) {
                        mAudioPlayer.stopProgressTone();
                    }
                    // Unanswered, the callee never joined the session, so it is told the call ended.
                    if(mSubscriber==null) {
                        sendEndcallnotification();
                    }
                    disconnectSession();
                }
                else if(key.equalsIgnoreCase("Notification")){
                    // The callee tells the caller with "call_end". An accepted call is torn down,
                    // which also returns to HomeScreen; unanswered, the screen returns by itself.
                    IncomingmediaPlayer.stop();
                    sendEndcallnotification();
                    // mSession is non-null here only if this side pressed accept, since the
                    // receiving side connects nowhere else.
                    if(mSession!=null) {
                        disconnectSession();
                    }
                    else {
                        stopService(new Intent(mActivity, CallActivityService.class));
                        Intent intent = new Intent(mActivity, HomeScreen.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
                else {
                    // Any other key only tears down when a remote stream was subscribed.
                    if(mSubscriber!=null) {
                        IncomingmediaPlayer.stop();
                        disconnectSession();
                    }
                }
                break;
            default:
                break;
        }
    }
    /**
     * Writes one call-log row through callInsert with the caller, the receiver, a mode ("1" from
     * the caller after its notification, "2" from the callee once connected) and the call type.
     * Both callbacks are empty, so the result and any failure are dropped.
     */
    private void OutgoingCall(String caller_id, String reciver_id, String mode,String call_type) {
        ChatInterface mLoginInterface = APIServices.createService(ChatInterface.class);
        mLoginInterface.callInsert(caller_id,reciver_id,mode,call_type, new Callback <SuccesModel>(){

            @Override
            public void success(SuccesModel mCallLogInsert, Response response) {
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });

    }
}
