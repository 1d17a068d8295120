/*
 * Runs one side of a one-to-one OpenTok video call, and the "key" intent extra picks the side. The
 * calling side connects at once and pushes a "call_video" notice to the other user. The receiving
 * side rings until the user accepts, and "call_end" only returns to HomeScreen. Session
 * credentials and the other party's id, name and image are read from ChatPrefrencesHelper. After
 * the session connects, onConnected publishes the local camera and the first remote stream is
 * subscribed; the remote view is added once its video data arrives, which also stops the ring or
 * progress tone. Hanging up, a dropped remote stream, a session error and a disconnect all lead
 * into disconnectSession, which tears down the OpenTok objects, stops CallActivityService and
 * opens HomeScreen.
 */
package com.jalnelix.hotline.mCallScreens;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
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
import com.jalnelix.hotline.utils.Prefrences_Helper;
import com.opentok.android.AudioDeviceManager;
import com.opentok.android.BaseAudioDevice;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.PublisherKit;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.opentok.android.SubscriberKit;
import com.squareup.picasso.Picasso;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity registers itself as listener for the session, the publisher and the subscriber's
 * video, so every OpenTok callback for this call arrives on one of its methods.
 */
public class VideoCallScreen extends AppCompatActivity implements View.OnClickListener, Session.SessionListener, PublisherKit.PublisherListener , SubscriberKit.VideoListener {

    private String key="";
    private Activity mActivity;
    private PulsatorLayout pulsator;
    private RelativeLayout incoming_view,video_call_view;
    private TextView letter_text;
    private TextView textview2;
    private CircularImageView userimage;
    private RelativeLayout mPublisherViewContainer;
    private LinearLayout mSubscriberViewContainer;
    private Publisher mPublisher;
    private Subscriber mSubscriber;
    private Session mSession;
    private String api_key;
    private String session_id;
    private String token;
    private String receiver_id;
    private String receiver_name;
    private String receiver_image;
    private String receiver_phone;
    private TextView username;
    private TextView textview1;
    private ImageView call_accept,mute_toggle,voice_toggle,end_call;
    /**
     * "1" means the microphone is being published and "0" means it is muted. The mute button's
     * icon is swapped each time this flag changes.
     */
    private String mute_key="1";
    /**
     * "1" means audio goes to the handset and "0" means it goes to the speakerphone. Each code
     * path that changes the output mode also sets this flag and the speaker icon, so the next tap
     * switches to the other mode.
     */
    private String voice_key="1";
    private IncomingRintone mIncomingRintone;
    private AudioPlayer mAudioPlayer;
    /**
     * Created only for an incoming "Notification" call. The code stops it on accept, on hang-up,
     * when the remote stream drops and when video arrives, and releases it in onDestroy.
     */
    private MediaPlayer IncomingmediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_call_screen);

        mActivity = this;
        findview();

        // The extra must be present. Any value other than "call", "Notification" or "call_end"
        // leaves the layout as inflated and opens no session.
        key=getIntent().getStringExtra("key");
        if (key.equalsIgnoreCase("call")) {
            video_call_view.setVisibility(View.VISIBLE);
            incoming_view.setVisibility(View.VISIBLE);
            mute_toggle.setVisibility(View.VISIBLE);
            call_accept.setVisibility(View.GONE);
            voice_toggle.setVisibility(View.GONE);

            // Both call modes read the same stored session id, API key and token, so both sides
            // join the same OpenTok session.
            session_id = ChatPrefrencesHelper.getSessionId(mActivity);
            api_key = ChatPrefrencesHelper.getApiKey(mActivity);
            token = ChatPrefrencesHelper.getToken(mActivity);
            receiver_id = ChatPrefrencesHelper.ReceiverId(mActivity);
            receiver_name = ChatPrefrencesHelper.getReceiverName(mActivity);
            receiver_image = ChatPrefrencesHelper.getReceiverImage(mActivity);


            // The session is started before the push is sent, so the caller is already connecting
            // while the callee is being notified.
            CreateTokboxSession();
            sendnotification();

            username.setText(receiver_name);
            textview1.setText("Connecting to " + receiver_name);

            // With no image URL, the avatar shows the first character of the other party's name.
            // Otherwise Picasso loads the image into the circular view and the letter is hidden.
            if (receiver_image.equalsIgnoreCase("")) {
                String firstletter = String.valueOf(receiver_name.charAt(0));
                letter_text.setText(firstletter);
            } else {
                letter_text.setVisibility(View.GONE);
                Picasso.with(mActivity).load(receiver_image).into(userimage);
            }
        }else  if (key.equalsIgnoreCase("Notification")) {

            // The ringtone loops until something stops it, either accepting, hanging up, video
            // arriving or the caller's stream dropping.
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
            // Stops CallActivityService as soon as the incoming screen is shown.
            stopService(new Intent(mActivity, CallActivityService.class));


            username.setText(receiver_name);
            textview1.setText("Connecting to " + receiver_name + " ....");
            textview2.setText(receiver_name+" Calling You....");


            if (receiver_image.equalsIgnoreCase("")) {
                String firstletter = String.valueOf(receiver_name.charAt(0));
                letter_text.setText(firstletter);
            } else {
                letter_text.setVisibility(View.GONE);
                Picasso.with(mActivity).load(receiver_image).into(userimage);
            }

        }else if (key.equalsIgnoreCase("call_end")) {
            // The call has already ended, so this screen only returns to HomeScreen and closes.
            stopService(new Intent(mActivity, CallActivityService.class));
            startActivity(new Intent(mActivity, HomeScreen.class));
            overridePendingTransition(0, 0);
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Sends a push to receiver_id whose text is the local user's name followed by " Calling
     * you..". The call record is inserted only when the server's success field equals "1", so a
     * rejected push or a network failure, which is only logged, records nothing.
     */
    private void sendnotification() {

        String msg = Prefrences_Helper.getUserName(mActivity) + " Calling you..";


        final mNotificationInterFace interFace = APIServices.createService(mNotificationInterFace.class);
        interFace.sendNotification(Prefrences_Helper.getUserId(mActivity), receiver_id, msg, "call_video", new retrofit.Callback<MyResponse>() {
            @Override
            public void success(MyResponse myResponse, Response response) {
                if (myResponse.getSuccess().equalsIgnoreCase("1")) {
                    String type="video";
                    // The caller side records the call with status "1". The receiving side later
                    // records status "2" in onConnected.
                    OutgoingCall(Prefrences_Helper.getUserId(mActivity),receiver_id,"1",type);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Log.e("error", "" + error);
            }
        });

    }

    /**
     * Uses the same push endpoint and type as the call notice, with the literal text "call_end" as
     * the message.
     */
    private void sendEndcallnotification() {
        String msg = "call_end";
        final mNotificationInterFace interFace = APIServices.createService(mNotificationInterFace.class);
        // The end notice goes to the other party, receiver_id on either side (the stored sender id
        // is the caller's own id on the calling side). Sent from end_call.
        interFace.sendNotification(Prefrences_Helper.getUserId(mActivity), receiver_id, msg, "call_video", new retrofit.Callback<MyResponse>() {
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
     * Posts a call record to the chat API. Success and failure are both ignored, so nothing on
     * screen depends on this request.
     */
    private void OutgoingCall(String userId, String receiver_id, final String status, String type) {
        final ChatInterface chatInterface = APIServices.createService(ChatInterface.class);
        chatInterface.callInsert(userId,receiver_id,status,type, new retrofit.Callback<SuccesModel>() {
            @Override
            public void success(SuccesModel succesModel, Response response) {
            }
            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Binds every view and registers this activity as click handler for the four call buttons.
     * onCreate calls it before reading the key, so each mode branch can rely on these fields.
     */
    private void findview() {
        incoming_view=(RelativeLayout)findViewById(R.id.incoming_view);
        video_call_view=(RelativeLayout)findViewById(R.id.video_call_view);

        letter_text=(TextView)findViewById(R.id.letter_text);
        textview2=(TextView)findViewById(R.id.textview2);
        userimage=(CircularImageView)findViewById(R.id.userimage);
        call_accept=(ImageView)findViewById(R.id.call_accept);
        pulsator = (PulsatorLayout)findViewById(R.id.pulsator);
        // The pulsing animation starts for every mode, including "call_end", which closes right
        // away.
        pulsator.start();

        mPublisherViewContainer = (RelativeLayout) findViewById(R.id.publisherview);
        mSubscriberViewContainer = (LinearLayout) findViewById(R.id.subscriberview);
        username=(TextView)findViewById(R.id.username);
        end_call=(ImageView)findViewById(R.id.end_call);
        textview1=(TextView)findViewById(R.id.textview1);
        mute_toggle=(ImageView)findViewById(R.id.mute_toggle);
        voice_toggle=(ImageView)findViewById(R.id.voice_toggle);
        // Both flags start at the handset and unmuted state, which matches the icons the caller
        // side shows on connect.
        mute_key="1";
        voice_key="1";

        mute_toggle.setOnClickListener(this);
        call_accept.setOnClickListener(this);
        voice_toggle.setOnClickListener(this);
        end_call.setOnClickListener(this);
    }

    /**
     * Connecting is asynchronous. The outcome comes back through onConnected or onError on this
     * activity. mSession is set here, which lets disconnectSession and the end_call button tell a
     * call that has a session from one that does not.
     */
    private void CreateTokboxSession() {
            mSession = new Session(this, api_key, session_id);
            mSession.connect(token);
            mSession.setSessionListener(this);
    }

    /**
     * Runs once the local side has joined the session, whether or not the other party is there
     * yet.
     */
    @Override
    public void onConnected(Session session) {
        CommonFile.T(this,"connected");
        // initialize Publisher and set this object to listen to Publisher events
        mPublisher = new Publisher(this, "publisher", Publisher.CameraCaptureResolution.HIGH, Publisher.CameraCaptureFrameRate.FPS_30);

        mPublisher.setPublisherListener(this);

        // set publisher video style to fill view
        mPublisher.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");

            // The preview is added before publishing, so the local camera is visible while waiting
            // for the other side.
            mPublisherViewContainer.addView(mPublisher.getView());


        voice_toggle.setVisibility(View.VISIBLE);
        mSession.publish(mPublisher);
        // Hides the ringing or avatar panel on both sides as soon as the connection succeeds.
        incoming_view.setVisibility(View.GONE);

        // Only the caller hears a progress tone while waiting. The audio also starts on the
        // handset, so the speaker button starts as "speaker_off" with voice_key "1".
        if (key.equalsIgnoreCase("call")) {
            mAudioPlayer = new AudioPlayer(this);
            mAudioPlayer.playProgressTone();
            AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
            voice_toggle.setBackgroundResource(R.drawable.speaker_off);
            voice_key="1";
        } else if (key.equalsIgnoreCase("Notification")) {
            // The receiving side records the call against the stored sender id with status "2".
            OutgoingCall(Prefrences_Helper.getUserId(mActivity),ChatPrefrencesHelper.getSenderId(mActivity),"2","video");

        }else if (key.equals("call_end")){
            if (mAudioPlayer != null) {
                mAudioPlayer.stopProgressTone();
            }
            voice_toggle.setVisibility(View.GONE);
            incoming_view.setVisibility(View.GONE);
            disconnectSession();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onDisconnected(Session session) {
        // A disconnect that disconnectSession did not start finds mSession still set and runs the
        // full teardown and return to HomeScreen.
        disconnectSession();
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        // create subscriber
        if (mSubscriber == null) {
            // Only the first remote stream is subscribed. Any later stream is ignored while
            // mSubscriber is set, and teardown is the only place that clears it.
            subscribeToStream(stream);
        }
    }

    /**
     * The other party's stream going away ends this call. Each side first silences its own tone,
     * and the caller side switches to the speakerphone before the screen closes.
     */
    @Override
    public void onStreamDropped(Session session, Stream stream) {
        if (session != null) {
            if (key.equalsIgnoreCase("call")) {
                mAudioPlayer.stopProgressTone();
                AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                voice_toggle.setBackgroundResource(R.drawable.speaker);
                voice_key = "0";
            } else if (key.equalsIgnoreCase("Notification")) {

                IncomingmediaPlayer.stop();
            }else if (key.equalsIgnoreCase("call_end")) {
                mAudioPlayer.stopProgressTone();
                AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                voice_toggle.setBackgroundResource(R.drawable.speaker);
                voice_key = "0";
            }
            // Runs for every key as long as the callback carries a session.
            disconnectSession();
        }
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
     * Subscribing starts the remote media, but the view is attached only in onVideoDataReceived,
     * once frames arrive.
     */
    private void subscribeToStream(Stream stream) {
        mSubscriber = new Subscriber(this, stream);
        mSubscriber.setVideoListener(this);
        mSession.subscribe(mSubscriber);
    }

    /**
     * The first video data from the other party marks the call as answered. The "Connecting" text
     * is hidden, the caller's progress tone or the callee's ringtone stops, and the remote view is
     * added to its container.
     */
    @Override
    public void onVideoDataReceived(SubscriberKit subscriberKit) {
        textview1.setVisibility(View.GONE);
        if (key.equalsIgnoreCase("call")) {
            mAudioPlayer.stopProgressTone();
        }else if (key.equalsIgnoreCase("Notification")){
            IncomingmediaPlayer.stop();
        }

        // The same fill style as the publisher, so both videos fill their containers.
        mSubscriber.setStyle("STYLE_VIDEO_SCALE", "STYLE_VIDEO_FILL");
        // add Subscriber view to view hierarchy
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
        // A ring or progress tone still playing (a "call_end" push clears this screen) stops, and
        // the ringtone's player is released.
        if (IncomingmediaPlayer != null) {
            IncomingmediaPlayer.stop();
            IncomingmediaPlayer.release();
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.stopProgressTone();
        }
        // If a session still exists when the activity is destroyed, the teardown also stops the
        // service and opens HomeScreen.
        disconnectSession();
        super.onDestroy();
    }

    /**
     * Teardown order is subscriber, then publisher, then session. Each view is removed before its
     * object is destroyed. The method does nothing until a session exists, so a receiver who never
     * accepted is not sent to HomeScreen by this path. The session is cleared, so the disconnect
     * callback and onDestroy that follow a teardown do nothing.
     */
    private void disconnectSession() {
        // The subscriber is torn down only if a remote stream was subscribed, and the publisher
        // only if onConnected ran.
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
            mSession = null;
            // Each teardown that finds a session stops CallActivityService and replaces this
            // screen with HomeScreen, with no transition animation.
            stopService(new Intent(mActivity, CallActivityService.class));
            Intent intent = new Intent(mActivity, HomeScreen.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }
    }

    /**
     * Handles the accept, mute, speaker and hang-up buttons. Which of them are visible depends on
     * the key and on whether the call has connected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.call_accept:
                if (key.equalsIgnoreCase("call")) {

                } else if (key.equalsIgnoreCase("Notification")) {
                        IncomingmediaPlayer.stop();
                }

                // The receiver connects only on accept, so the session's onConnected callback
                // publishes the camera and records status "2" from here on.
                CreateTokboxSession();
                // An accepted call starts on speakerphone, unlike the caller side, which starts on
                // the handset. The speaker button follows, so its next tap goes to the handset.
                AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                voice_toggle.setBackgroundResource(R.drawable.speaker);
                voice_key="0";

                if (key.equalsIgnoreCase("call")) {
                    mAudioPlayer.stopProgressTone();
                }else if (key.equalsIgnoreCase("Notification")){
                    IncomingmediaPlayer.stop();
                }
                // The ringing panel gives way to the video layout, and the in-call mute and
                // speaker buttons appear.
                incoming_view.setVisibility(View.GONE);
                video_call_view.setVisibility(View.VISIBLE);
                call_accept.setVisibility(View.GONE);
                mute_toggle.setVisibility(View.VISIBLE);
                voice_toggle.setVisibility(View.VISIBLE);
                break;

            case R.id.mute_toggle:
                // mPublisher exists only after onConnected, so a tap before the session has
                // connected does nothing.
                if (mPublisher == null) {
                    break;
                }
                // Example: with mute_key "1", a tap stops publishing audio, shows the "mute1" icon
                // and sets "0". The next tap publishes audio again and restores "unmute".
                if (mute_key.equalsIgnoreCase("1")){
                    mPublisher.setPublishAudio(false);
                    mute_toggle.setBackgroundResource(R.drawable.mute1);
                    mute_key="0";
                }else {
                    mPublisher.setPublishAudio(true);
                    mute_toggle.setBackgroundResource(R.drawable.unmute);
                    mute_key="1";
                }

                break;

            case R.id.voice_toggle:

                // Unlike mute, this needs no publisher, because it switches the shared OpenTok
                // audio device between handset and speakerphone.
                if (voice_key.equalsIgnoreCase("1")){
                    AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.SpeakerPhone);
                    voice_toggle.setBackgroundResource(R.drawable.speaker);
                    voice_key="0";
                }else {
                    AudioDeviceManager.getAudioDevice().setOutputMode(BaseAudioDevice.OutputMode.Handset);
                    voice_toggle.setBackgroundResource(R.drawable.speaker_off);
                    voice_key="1";
                }
                break;

            // Hang-up stops whichever tone this side has, tells the other party when that is
            // needed, and then leaves the screen.
            case R.id.end_call:
                if (key.equalsIgnoreCase("call")) {
                    if (mAudioPlayer != null) {
                        mAudioPlayer.stopProgressTone();
                    }
                    // Unanswered, the callee is told the call ended, as the audio screen does.
                    if (mSubscriber == null) {
                        sendEndcallnotification();
                    }
                }else if (key.equalsIgnoreCase("Notification")){
                        IncomingmediaPlayer.stop();
                    // The receiving side always tells the caller the call ended.
                    sendEndcallnotification();
                }
                // Unanswered, there is no session to tear down, so the screen leaves by itself.
                if (mSession == null) {
                    // Example: a receiver who declines before accepting has no session. The
                    // ringtone stops, the caller gets "call_end", and this branch opens
                    // HomeScreen.
                    startActivity(new Intent(mActivity, HomeScreen.class));
                    finish();
                }
                // With a session, the teardown opens HomeScreen itself. When the branch above has
                // already run, mSession is null and this call does nothing.
                disconnectSession();
                break;
        }
    }


    /**
     * Back sends the whole task to the background instead of finishing, so the call and its
     * session keep running. Any other key is reported as unhandled without going through the base
     * implementation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return false;
    }
}
