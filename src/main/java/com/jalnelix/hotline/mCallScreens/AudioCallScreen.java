/*
 * Runs a one-to-one audio call screen over an OpenTok session. The intent extra "key" picks the
 * mode: placing a call, ringing for an incoming one, joining at once after acceptance, or closing.
 * Session credentials and the other party's name and image come from ChatPrefrencesHelper, while
 * push notifications and call records go through Retrofit services. Once the session connects,
 * onConnected publishes the local stream, the first remote stream is subscribed, and its first
 * media starts the mm:ss timer. The end paths go through disconnectSession or an equivalent block
 * that stops CallActivityService, opens HomeScreen and finishes.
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
import com.opentok.android.BaseAudioDevice;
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
 * SubscriberKit.VideoListener is implemented even for audio because onVideoDataReceived is the
 * signal this screen uses to tell that the remote side's media has arrived.
 */
public class AudioCallScreen extends AppCompatActivity implements View.OnClickListener,
        Session.SessionListener, PublisherKit.PublisherListener,
        SubscriberKit.VideoListener {


    /**
     * Created only in onConnected when key is "call", and null in every other mode, which is why
     * the end_call paths check it before stopping the tone.
     */
    private AudioPlayer mAudioPlayer;
    private ImageView voice_toggle;
    private ImageView mute_toggle,end_call,call_accept;
    private Session mSession;

    private RelativeLayout incoming_view,video_call_view,
            mPublisherViewContainer;
    private TextView timmer;
    private PulsatorLayout pulsator;

    private LinearLayout mSubscriberViewContainer;
    private TextView username,textview1,textview2,letter_text;
    private Subscriber mSubscriber;
    private CountDownTimer2 countDownTimer2;
    /**
     * Set once in onCreate from the intent, then compared case-insensitively against "call",
     * "Notification", "call_end" and "accept_call" by onConnected, onStreamDropped,
     * onVideoDataReceived and onClick.
     */
    private String key="";
    /**
     * "1" means local audio is being published; each mute tap flips it between "1" and "0".
     */
    private String mute_key="1";
    /**
     * Exists only in "Notification" mode, where it loops the ringtone until the call is accepted,
     * ended, answered or the screen is destroyed.
     */
    private MediaPlayer IncomingmediaPlayer;
    /**
     * "1" means the speakerphone is the current output, so the next tap moves audio to the
     * handset; "0" means the reverse.
     */
    private String voice_key="1";
    private CircularImageView userimage;
    private String session_id;
    private String api_key;
    private String token;
    private Activity mActivity;
    private String receiver_id;
    private String receiver_name;
    private String receiver_image;
    private String receiver_phone;
    private Publisher mPublisher;
    /**
     * Uptime in milliseconds when startTimmer ran. The updater subtracts it from the current
     * uptime to get timeInMillies, and end_call folds that into timeSwap.
     */
    private long startTime = 0L;
    private Handler myHandler = new Handler();
    long timeInMillies = 0L;
    long timeSwap = 0L;
    long finalTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_call_screen2);
        mActivity = this;


        /**
         * Find view by id
         */
        findview();

        // findview must already have run, because every branch below touches the views it binds.
        key = getIntent().getStringExtra("key");
        // Outgoing mode: the call view with mute is shown, and speaker and accept are hidden. No
        // session is created here; sendnotification only pushes the ring to receiver_id and
        // records the call.
        if(key.equalsIgnoreCase("call")){
            video_call_view.setVisibility(View.VISIBLE);
            incoming_view.setVisibility(View.VISIBLE);
            mute_toggle.setVisibility(View.VISIBLE);
            voice_toggle.setVisibility(View.GONE);
            call_accept.setVisibility(View.GONE);
            session_id = ChatPrefrencesHelper.getSessionId(mActivity);
            api_key = ChatPrefrencesHelper.getApiKey(mActivity);
            token = ChatPrefrencesHelper.getToken(mActivity);
            receiver_id = ChatPrefrencesHelper.ReceiverId(mActivity);
            receiver_name = ChatPrefrencesHelper.getReceiverName(mActivity);
            receiver_image = ChatPrefrencesHelper.getReceiverImage(mActivity);
            sendnotification();
            username.setText(receiver_name);
            textview1.setText("Connecting to "+receiver_name+" ....");
            // With no image URL the avatar becomes the name's first character, for example "xyz"
            // shows "x". This branch needs a non-empty receiver_name, since charAt(0) is read.
            if(receiver_image.equalsIgnoreCase("")){
                String fistLater = String.valueOf(receiver_name.charAt(0));
                letter_text.setText(fistLater);
            }else{
                letter_text.setVisibility(View.GONE);
                Picasso.with(mActivity).load(receiver_image).into(userimage);
            }

        }
        else if(key.equalsIgnoreCase("Notification")){
            // Incoming mode: the ringtone loops while the accept button is offered. The session is
            // only created once the user taps accept.
            IncomingmediaPlayer = MediaPlayer.create(this, R.raw.cima);
            IncomingmediaPlayer.setLooping(true);
            IncomingmediaPlayer.start();


            video_call_view.setVisibility(View.GONE);
            incoming_view.setVisibility(View.VISIBLE);
            mute_toggle.setVisibility(View.GONE);
            voice_toggle.setVisibility(View.GONE);
            call_accept.setVisibility(View.VISIBLE);


            session_id = ChatPrefrencesHelper.getSessionId(mActivity);
            api_key = ChatPrefrencesHelper.getApiKey(mActivity);
            token = ChatPrefrencesHelper.getToken(mActivity);
            receiver_id = ChatPrefrencesHelper.ReceiverId(mActivity);
            receiver_name = ChatPrefrencesHelper.getReceiverName(mActivity);
            receiver_image = ChatPrefrencesHelper.getReceiverImage(mActivity);

            // The incoming screen stops CallActivityService once it is showing.
            stopService(new Intent(mActivity,CallActivityService.class));
            username.setText(receiver_name);
            textview1.setText("Connecting to "+receiver_name+" ....");
            textview2.setText(receiver_name+" Calling You....");
            if(receiver_image.equalsIgnoreCase("")){
                String fistLater = String.valueOf(receiver_name.charAt(0));
                letter_text.setText(fistLater);
            }else{
                letter_text.setVisibility(View.GONE);
                Picasso.with(mActivity).load(receiver_image).into(userimage);
            }

        }
        else if(key.equalsIgnoreCase("call_end")){



            stopService(new Intent(mActivity,CallActivityService.class));
            Intent intent = new Intent(mActivity,HomeScreen.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();


        }
        else if(key.equalsIgnoreCase("accept_call")){

            video_call_view.setVisibility(View.VISIBLE);
            incoming_view.setVisibility(View.VISIBLE);
            mute_toggle.setVisibility(View.VISIBLE);
            voice_toggle.setVisibility(View.GONE);
            call_accept.setVisibility(View.GONE);


            session_id = ChatPrefrencesHelper.getSessionId(mActivity);
            api_key = ChatPrefrencesHelper.getApiKey(mActivity);
            token = ChatPrefrencesHelper.getToken(mActivity);
            receiver_id = ChatPrefrencesHelper.ReceiverId(mActivity);
            receiver_name = ChatPrefrencesHelper.getReceiverName(mActivity);
            receiver_image = ChatPrefrencesHelper.getReceiverImage(mActivity);

            CreateTokboxSession();

            username.setText(receiver_name);
            textview1.setText("Connecting to "+receiver_name+" ....");
            if(receiver_image.equalsIgnoreCase("")){
                String fistLater = String.valueOf(receiver_name.charAt(0));
                letter_text.setText(fistLater);
            }else{
                letter_text.setVisibility(View.GONE);
                Picasso.with(mActivity).load(receiver_image).into(userimage);
            }


        }



    }


    /**
     * Tells the other party (receiver_id, on either side; the stored sender id is the caller's own
     * id on the calling side) that this side hung up before anyone joined. The reply is not checked.
     */
    private void sendEndcallnotification(){
        String msg = "call_end";
        mNotificationInterFace mInterface = APIServices.createService(mNotificationInterFace.class);
        mInterface.sendNotification(Prefrences_Helper.getUserId(mActivity), receiver_id, msg, "call_audio", new Callback<MyResponse>() {
            @Override
            public void success(MyResponse myResponse, Response response) {
                if(myResponse.getSuccess().equalsIgnoreCase("1")){

                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("error",""+error);
            }
        });
    }

    /**
     * Pushes "<own name> Calling you.." of type "call_audio" to receiver_id. Only when the server
     * answers success "1" is the call recorded through OutgoingCall with status "1" and type
     * "audio". A failure is only logged. The callback runs after onCreate has returned.
     */
    private void sendnotification(){
        String msg = Prefrences_Helper.getUserName(mActivity)+" Calling you..";
        mNotificationInterFace mInterface = APIServices.createService(mNotificationInterFace.class);
        mInterface.sendNotification(Prefrences_Helper.getUserId(mActivity), receiver_id, msg, "call_audio", new Callback<MyResponse>() {
            @Override
            public void success(MyResponse myResponse, Response response) {
                if(myResponse.getSuccess().equalsIgnoreCase("1")){
                    String audio = "audio";
                    OutgoingCall(Prefrences_Helper.getUserId(mActivity),receiver_id,"1",audio);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("error",""+error);
            }
        });
    }



    /**
     * Binds every view, starts the pulsing animation at once, resets both toggle keys to "1" and
     * makes this activity the click handler for accept, end, mute and speaker.
     */
    private void findview(){

        incoming_view = (RelativeLayout)findViewById(R.id.incoming_view);
        video_call_view = (RelativeLayout)findViewById(R.id.video_call_view);
        letter_text = (TextView) findViewById(R.id.letter_text);
        textview2 = (TextView)findViewById(R.id.textview2);
        timmer = (TextView) findViewById(R.id.timmer);
        userimage = (CircularImageView) findViewById(R.id.userimage);
        call_accept = (ImageView)findViewById(R.id.call_accept);
        pulsator = (PulsatorLayout)findViewById(R.id.pulsator);
        pulsator.start();
        mPublisherViewContainer = (RelativeLayout) findViewById(R.id.publisherview);
        mSubscriberViewContainer = (LinearLayout) findViewById(R.id.subscriberview);
        username = (TextView)findViewById(R.id.username);
        end_call = (ImageView)findViewById(R.id.end_call);
        textview1 = (TextView)findViewById(R.id.textview1);
        mute_toggle = (ImageView)findViewById(R.id.mute_toggle);
        voice_toggle = (ImageView) findViewById(R.id.voice_toggle);
        mute_key="1";
        voice_key="1";
        mute_toggle.setOnClickListener(this);
        call_accept.setOnClickListener(this);
        end_call.setOnClickListener(this);
        voice_toggle.setOnClickListener(this);
    }


    /**
     * Uses api_key, session_id and token, so onCreate must have loaded them from
     * ChatPrefrencesHelper before this runs. Replacing mSession without disconnecting a previous
     * one would leave the old session connected.
     */
    private void CreateTokboxSession() {
        mSession = new Session(this, api_key,
                session_id);
        mSession.connect(token);
        mSession.setSessionListener(this);
    }

    @Override
    public void onConnected(Session session) {
        CommonFile.T(this,"connected");

        // The publisher's view is added to its container, but the container is hidden a few lines
        // below, so nothing is drawn on screen.
        mPublisher = new Publisher(this, "publisher",
                Publisher.CameraCaptureResolution.HIGH,
                Publisher.CameraCaptureFrameRate.FPS_30);
        mPublisher.setPublisherListener(this);
        mPublisher.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);
        mPublisherViewContainer.addView(mPublisher.getView());

        mSubscriberViewContainer.setVisibility(View.GONE);
        mPublisherViewContainer.setVisibility(View.GONE);
        incoming_view.setVisibility(View.GONE);
        // Publishing happens only after connection, which is also why mute taps are ignored until
        // mPublisher exists.
        mSession.publish(mPublisher);
        voice_toggle.setVisibility(View.VISIBLE);
        // Mode-specific follow-up: the caller hears the progress tone, the callee records the call
        // with status "2" against the stored sender id, and closing mode tears down at once.
        // "accept_call" needs nothing more here.
        if(key.equalsIgnoreCase("call")){
            mAudioPlayer = new AudioPlayer(this);
            mAudioPlayer.playProgressTone();
        }
        else if(key.equalsIgnoreCase("Notification")){
            OutgoingCall(Prefrences_Helper.getUserId(mActivity),ChatPrefrencesHelper.getSenderId(mActivity),"2","audio");
        }else if(key.equalsIgnoreCase("call_end")){
            if(mAudioPlayer !=null){
                mAudioPlayer.stopProgressTone();
            }
            voice_toggle.setVisibility(View.GONE);
            incoming_view.setVisibility(View.GONE);
            disconnectSession();

        }

    }

    /**
     * Posting with no delay paints "00:00" immediately. After that, the runnable reposts itself
     * every second.
     */
    private void startTimmer(){
        timmer.setVisibility(View.VISIBLE);
        startTime = SystemClock.uptimeMillis();
        myHandler.postDelayed(updateTimerMethod, 0);
    }

    private Runnable updateTimerMethod = new Runnable() {
        public void run() {

            timeInMillies = SystemClock.uptimeMillis() - startTime;
            finalTime = timeSwap + timeInMillies;

            // Example: startTime 10000 and uptime 135500 give timeInMillies 125500. With timeSwap
            // 0, finalTime is 125500, so seconds is 125, minutes is 2 and seconds is 5, and the
            // label reads "02:05". Minutes are not wrapped, so 3725000 ms shows "62:05".
            int seconds = (int) (finalTime / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            int milliseconds = (int) (finalTime % 1000);
            timmer.setText("" + String.format("%02d", minutes) + ":"
                    + String.format("%02d", seconds));


            // Reposts every second, the step of the "mm:ss" shown, until end_call or onDestroy
            // removes it.
            myHandler.postDelayed(this, 1000);
        }

    };


    @Override
    protected void onStart() {
        super.onStart();
    }



    @Override
    public void onDisconnected(Session session) {
        // If this callback follows this screen's own disconnect, mSession is already null and
        // disconnectSession returns at once.
        disconnectSession();
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // Only the first remote stream is subscribed. Any later stream is ignored while
        // mSubscriber is set, and disconnectSession clears it.
        if (mSubscriber == null) {
            subscribeToStream(stream);
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        // Stops the tone that belongs to the current mode before tearing down. The
        // disconnectSession inside the block clears mSession, so the call after the block then
        // returns at once.
        if(session!=null){
            if(key.equalsIgnoreCase("call")) {
                mAudioPlayer.stopProgressTone();
            }
            else if(key.equalsIgnoreCase("Notification")) {
                IncomingmediaPlayer.stop();
            }
            else if(key.equalsIgnoreCase("call_end")){
                mAudioPlayer.stopProgressTone();
                AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                voice_toggle.setBackgroundResource(R.drawable.speaker_off);
                voice_key="1";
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
     * The video listener is attached so onVideoDataReceived fires. The subscriber's view is added
     * there, not here.
     */
    private void subscribeToStream(Stream stream) {
        mSubscriber = new Subscriber(this, stream);
        mSubscriber.setVideoListener(this);
        mSession.subscribe(mSubscriber);
    }




    /**
     * The first remote media marks the call as answered. The timer starts, tones stop and audio
     * goes to the earpiece, so the speaker button's next tap goes to the speaker.
     */
    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        startTimmer();
        textview1.setVisibility(View.GONE);
        if(key.equalsIgnoreCase("call")) {
            mAudioPlayer.stopProgressTone();
        }
        else if(key.equalsIgnoreCase("Notification")) {
            IncomingmediaPlayer.stop();
        }
        AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
        voice_toggle.setBackgroundResource(R.drawable.speaker);
        voice_key="0";
        // The view goes into a container that onConnected hid, so the remote stream plays as audio
        // only.
        mSubscriber.setStyle(BaseVideoRenderer.STYLE_VIDEO_SCALE,
                BaseVideoRenderer.STYLE_VIDEO_FILL);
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

    /**
     * disconnectSession also opens HomeScreen, so destroying with a live session still lands
     * there. A ringtone still playing (a "call_end" push clears this screen) stops here, and is
     * released; so does the call timer.
     */
    @Override
    protected void onDestroy() {
        if(IncomingmediaPlayer !=null){
            IncomingmediaPlayer.stop();
            IncomingmediaPlayer.release();
        }
        myHandler.removeCallbacks(updateTimerMethod);
        disconnectSession();
        super.onDestroy();
    }

    /**
     * Returning on a null mSession lets onDisconnected, onStreamDropped, onError, end_call and
     * onDestroy all call this without tearing down twice.
     */
    private void disconnectSession() {
        if (mSession == null) {
            return;
        }

        // Each view is removed from its container before its stream is unsubscribed or unpublished
        // and destroyed, and the field is then nulled so a later pass skips it.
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
        // The session is disconnected only after both streams are released, and then cleared, so
        // the disconnect callback and onDestroy that follow do nothing. Then the service stops and
        // the screen goes to HomeScreen.
        mSession.disconnect();
        mSession = null;
        stopService(new Intent(mActivity,CallActivityService.class));
        Intent intent = new Intent(mActivity,HomeScreen.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The accept button is only shown in "Notification" mode. There, accepting creates the
            // session, silences the ringtone and pushes "call_accept" to the stored sender id, and
            // the in-call controls then replace the incoming overlay.
            case R.id.call_accept:
                if(key.equalsIgnoreCase("call")) {
                    mAudioPlayer.stopProgressTone();

                }
                else if(key.equalsIgnoreCase("Notification")) {
                    CreateTokboxSession();
                    IncomingmediaPlayer.stop();
                    sendAcceptcallnotification();

                }
                incoming_view.setVisibility(View.GONE);
                video_call_view.setVisibility(View.VISIBLE);
                call_accept.setVisibility(View.GONE);
                mute_toggle.setVisibility(View.VISIBLE);
                voice_toggle.setVisibility(View.VISIBLE);
                break;
            case R.id.mute_toggle:
                // mPublisher exists only after onConnected, so a tap before then does nothing.
                if(mPublisher == null){
                    break;
                }
                // Example: the first tap, with "1", stops publishing audio and shows mute1. The
                // second tap restores audio and shows unmute.
                if(mute_key.equalsIgnoreCase("1")){
                    mPublisher.setPublishAudio(false);
                    mute_toggle.setBackgroundResource(R.drawable.mute1);
                    mute_key="0";
                }
                else{
                    mPublisher.setPublishAudio(true);
                    mute_toggle.setBackgroundResource(R.drawable.unmute);
                    mute_key="1";
                }
                break;

            case R.id.voice_toggle:
                // Switches the OpenTok audio output between handset and speakerphone and keeps
                // voice_key and the icon in step. onVideoDataReceived and onStreamDropped set the
                // same trio.
                if(voice_key.equalsIgnoreCase("1")){
                    AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
                    voice_toggle.setBackgroundResource(R.drawable.speaker);
                    voice_key="0";
                }
                else{
                    AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                    voice_toggle.setBackgroundResource(R.drawable.speaker_off);
                    voice_key="1";
                }
                break;

            case R.id.end_call:
                // The elapsed time is folded into timeSwap and the timer is stopped, so a
                // restarted timer would continue from the total rather than from zero.
                timeSwap += timeInMillies;
                myHandler.removeCallbacks(updateTimerMethod);

                if(key.equalsIgnoreCase("call")) {
                    if(mAudioPlayer !=null){
                        mAudioPlayer.stopProgressTone();
                    }

                    // A non-null mSubscriber means the other side joined, so the session is torn
                    // down. Otherwise the other side is told "call_end" and the screen leaves
                    // directly, since in "call" mode no session was ever created here.
                    if(mSubscriber!=null){
                        disconnectSession();
                    }else{
                        sendEndcallnotification();
                        stopService(new Intent(mActivity,CallActivityService.class));
                        Intent intent = new Intent(mActivity,HomeScreen.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }
                else if(key.equalsIgnoreCase("Notification")) {
                    // In incoming mode, ending before the other side's media arrives declines the
                    // call, so the caller gets the "call_end" push.
                    IncomingmediaPlayer.stop();

                    if(mSubscriber!=null){
                        disconnectSession();
                    }else{
                        sendEndcallnotification();
                        stopService(new Intent(mActivity,CallActivityService.class));
                        Intent intent = new Intent(mActivity,HomeScreen.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();
                    }
                }else if(key.equalsIgnoreCase("accept_call")){
                    // After joining straight from an acceptance, ending always goes through
                    // disconnectSession, which returns at once if the session never connected.
                    if(mAudioPlayer !=null){
                        mAudioPlayer.stopProgressTone();
                    }
                    disconnectSession();
                }

                break;
        }
    }



    /**
     * Records a call between userId and friendsId. The caller sends status "1" after its push
     * succeeds and the callee sends "2" once connected. Both the reply and any error are ignored.
     */
    private void OutgoingCall(String userId,String friendsId,String status,String type){
        ChatInterface cInterface = APIServices.createService(ChatInterface.class);
        cInterface.callInsert(userId,friendsId,status,type, new Callback<SuccesModel>() {
            @Override
            public void success(SuccesModel succesModel, Response response) {

            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }
    /**
     * Sent only from the accept tap in "Notification" mode. It goes to the stored sender id rather
     * than receiver_id, and the reply's success flag is read but has no effect.
     */
    private void sendAcceptcallnotification(){
        String msg = "call_accept";
        mNotificationInterFace mInterface = APIServices.createService(mNotificationInterFace.class);
        mInterface.sendNotification(Prefrences_Helper.getUserId(mActivity), ChatPrefrencesHelper.getSenderId(mActivity), msg, "call_audio", new Callback<MyResponse>() {
            @Override
            public void success(MyResponse myResponse, Response response) {
                if(myResponse.getSuccess().equalsIgnoreCase("1")){

                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("error",""+error);
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
