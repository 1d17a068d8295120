/*
 * Runs end-to-end audio and video calls between this app's user Alice and a second party played by
 * the test. The app asks the backend for sessions and sends pushes. The test reads those pushes
 * with awaitPush and joins the call as the other device through its own OpenTok Session in
 * otherDevice. Pushes addressed to Alice go to MyFirebaseMessagingService, whose started
 * CallActivityService then starts the call screen. setUp registers Alice and Bob, and incomingCall
 * switches the other party to Carol. The lists players and received record ringtones and live
 * streams for the checks.
 */
package com.jalnelix.hotline.mCallScreens;

import static com.jalnelix.hotline.Backend.post;
import static com.jalnelix.hotline.Backend.pushes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnelix.hotline.Backend;
import com.jalnelix.hotline.R;
import com.jalnelix.hotline.activities.HomeScreen;
import com.jalnelix.hotline.activities.UserProfileScreen;
import com.jalnelix.hotline.adapters.CallAdapters;
import com.jalnelix.hotline.adapters.ContactsAdapter;
import com.jalnelix.hotline.mFcmClassses.MyFirebaseMessagingService;
import com.jalnelix.hotline.service.CallActivityService;
import com.jalnelix.hotline.utils.ChatPrefrencesHelper;
import com.jalnelix.hotline.utils.Prefrences_Helper;
import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Audio and video calls between this app and another device played by the test (REST and OpenTok stand-ins). */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    static {
        // Initializes Backend, and with it SERVER, before the first test.
        Backend.SERVER.getPort();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /** Every MediaPlayer the app creates: ringtones and progress tones. */
    private final List<MediaPlayer> players = new ArrayList<>();
    /** The streams that reached the other device and are live. */
    private final List<Stream> received = new ArrayList<>();
    /**
     * me and other are backend user ids and otherMobile is Bob's number. setUp sets them before
     * each test, and incomingCall replaces other with Carol's id.
     */
    private String me, other, otherMobile;

    @Before
    public void setUp() {
        // Giving every data source empty media info lets ShadowMediaPlayer prepare and start any
        // ringtone, instead of failing on an unknown source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Each player is recorded at creation, so lastPlayer() returns the newest ringtone or
        // tone.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        me = Backend.restUser("Alice", false).id;
        Backend.User bob = Backend.restUser("Bob", false);
        other = bob.id;
        otherMobile = bob.mobile;
        // Alice's stored id and name are the app's own user; her name appears in the "Alice
        // Calling you.." ring text checked below.
        Prefrences_Helper.setUerId(me, app);
        Prefrences_Helper.setUserName("Alice", app);
    }

    @Test
    public void audioCallerCallsTalksAndHangsUp() {
        HomeScreen home = homeWithContact();
        // Hanging up before an answer tells the callee.
        AudioCallScreen unanswered = Robolectric.buildActivity(AudioCallScreen.class, dial(home, R.id.call)).setup().get();
        assertEquals("B", text(unanswered, R.id.letter_text));
        assertEquals("Alice Calling you..", awaitPush(other).get("message"));
        // Mute is tapped before hanging up, so ending a call with mute on is covered.
        unanswered.findViewById(R.id.mute_toggle).performClick();
        unanswered.findViewById(R.id.end_call).performClick();
        assertEquals("call_end", awaitPush(other).get("message"));
        assertEnded(unanswered);

        AudioCallScreen calling = Robolectric.buildActivity(AudioCallScreen.class, dial(home, R.id.call)).setup().get();
        assertEquals("Bob", text(calling, R.id.username));
        Map<String, String> ring = awaitPush(other);
        assertEquals("call_audio", ring.get("type"));
        // The wait ends once the server's newest call record for Alice shows status "1", so the
        // call exists before the callee answers.
        Backend.waitFor(() -> callStatus(me).equals("1"));
        // The callee accepts: its device joins and tells the caller.
        otherDevice(ring.get("session_id"));
        // The callee's acceptance is sent as a push on its behalf. deliverPush then passes it
        // through FCM and the service, which open the screen in accept_call mode.
        post("send_notification", "sender_id", other, "reciever_id", me, "message", "call_accept", "type", "call_audio");
        Intent accepted = deliverPush(me);
        assertEquals("accept_call", accepted.getStringExtra("key"));
        // The controller is kept so that assertEndedOnce can pause, stop and destroy this screen
        // after the call ends.
        ActivityController<AudioCallScreen> talkingCall = Robolectric.buildActivity(AudioCallScreen.class, accepted).setup();
        AudioCallScreen talking = talkingCall.get();
        Backend.waitFor(() -> received.size() == 1 && talking.findViewById(R.id.textview1).getVisibility() == View.GONE);
        // The timer counts the call's seconds ("mm:ss").
        int shown = seconds(text(talking, R.id.timmer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown + 2, seconds(text(talking, R.id.timmer)));
        assertToggles(talking);
        talking.findViewById(R.id.end_call).performClick();
        assertEndedOnce(talkingCall);
        // The other device's stream list empties once Alice's side has left the session.
        Backend.waitFor(received::isEmpty);
    }

    @Test
    public void audioCalleeRingsAnswersAndEnds() {
        // incomingCall sets other to Carol, so the pushes below are read for her.
        Intent ringing = incomingCall("call_audio");
        assertEquals("Notification", ringing.getStringExtra("key"));
        ActivityController<AudioCallScreen> call = Robolectric.buildActivity(AudioCallScreen.class, ringing).setup();
        AudioCallScreen callee = call.get();
        assertEquals("Carol Calling You....", text(callee, R.id.textview2));
        // The newest player is the ringtone, and accepting the call must stop it.
        assertTrue(playing(lastPlayer()));
        callee.findViewById(R.id.call_accept).performClick();
        assertFalse(playing(lastPlayer()));
        assertEquals("call_accept", awaitPush(other).get("message"));
        // After accepting, the newest call record must show status "2", where the caller's side
        // waited for "1".
        Backend.waitFor(() -> callStatus(me).equals("2"));
        // The caller, told, joins; its hanging up ends the callee's call.
        Session caller = otherDevice(ChatPrefrencesHelper.getSessionId(app));
        Backend.waitFor(() -> received.size() == 1 && callee.findViewById(R.id.timmer).getVisibility() == View.VISIBLE);
        caller.disconnect();
        assertEndedOnce(call);
        assertTimerStopped(callee);

        // The caller gives up while it rings: its "call_end" push ends the ringing.
        assertEnded(endPush("call_audio", Robolectric.buildActivity(AudioCallScreen.class, incomingCall("call_audio")).setup()));

        // Ending before answering tells the caller.
        Robolectric.buildActivity(AudioCallScreen.class, incomingCall("call_audio")).setup().get().findViewById(R.id.end_call).performClick();
        // Carol is still the other party, so the end push is read for her.
        assertEquals("call_end", awaitPush(other).get("message"));
    }

    @Test
    public void videoCallerConnectsAtOnce() {
        HomeScreen home = homeWithContact();
        // Declined: the callee's "call_end" push clears the calling screen and its progress tone.
        ActivityController<VideoCallScreen> declined = Robolectric.buildActivity(VideoCallScreen.class, dial(home, R.id.video_call)).setup();
        // Each awaitPush requires exactly one push, so the ring push is taken here before the next
        // one is sent.
        awaitPush(other);
        assertEnded(endPush("call_video", declined));

        // Hanging up before an answer tells the callee.
        VideoCallScreen unanswered = Robolectric.buildActivity(VideoCallScreen.class, dial(home, R.id.video_call)).setup().get();
        awaitPush(other);
        unanswered.findViewById(R.id.end_call).performClick();
        Map<String, String> end = awaitPush(other);
        assertEquals("call_end", end.get("message"));
        assertEquals("call_video", end.get("type"));
        assertEnded(unanswered);

        VideoCallScreen calling = Robolectric.buildActivity(VideoCallScreen.class, dial(home, R.id.video_call)).setup().get();
        Map<String, String> ring = awaitPush(other);
        assertEquals("call_video", ring.get("type"));
        // The progress tone must exist and be playing while the callee has not yet joined.
        Backend.waitFor(() -> callStatus(me).equals("1") && !players.isEmpty());
        assertTrue(playing(lastPlayer()));
        // No accept push is sent: the video caller connects as soon as the other device joins the
        // session.
        otherDevice(ring.get("session_id"));
        Backend.waitFor(() -> received.size() == 1 && calling.findViewById(R.id.textview1).getVisibility() == View.GONE);
        assertFalse(playing(lastPlayer()));
        assertToggles(calling);
        calling.findViewById(R.id.end_call).performClick();
        assertEnded(calling);
    }

    @Test
    public void videoCalleeAnswersAndEnds() {
        ActivityController<VideoCallScreen> call = Robolectric.buildActivity(VideoCallScreen.class, incomingCall("call_video")).setup();
        VideoCallScreen callee = call.get();
        assertTrue(playing(lastPlayer()));
        otherDevice(ChatPrefrencesHelper.getSessionId(app));
        // Here the other device is already in the session when the callee accepts, whereas in the
        // audio callee test it joins afterwards.
        callee.findViewById(R.id.call_accept).performClick();
        callee.findViewById(R.id.mute_toggle).performClick();
        assertFalse(playing(lastPlayer()));
        Backend.waitFor(() -> callStatus(me).equals("2") && received.size() == 1
                && callee.findViewById(R.id.textview1).getVisibility() == View.GONE);
        assertToggles(callee);
        callee.findViewById(R.id.end_call).performClick();
        assertEndedOnce(call);
        Backend.waitFor(received::isEmpty);

        assertEnded(endPush("call_video", Robolectric.buildActivity(VideoCallScreen.class, incomingCall("call_video")).setup()));

        VideoCallScreen ringing = Robolectric.buildActivity(VideoCallScreen.class, incomingCall("call_video")).setup().get();
        ringing.findViewById(R.id.end_call).performClick();
        assertEnded(ringing);
        assertEquals("call_end", awaitPush(other).get("message"));
    }

    @Test
    public void audioCallScreen2CallsAnswersAndEnds() {
        // The callee answers and taps mute before its session connects.
        incomingCall("call_audio");
        // AudioCallScreen2 is opened directly in Notification mode on the call that incomingCall
        // left stored.
        ActivityController<AudioCallScreen2> answering = Robolectric.buildActivity(AudioCallScreen2.class, screen2("Notification")).setup();
        answering.get().findViewById(R.id.call_accept).performClick();
        answering.get().findViewById(R.id.mute_toggle).performClick();
        // Tearing the screen down right away covers destroying a screen whose session may not have
        // connected yet.
        answering.pause().stop().destroy();

        // The caller hangs up unanswered: the callee is told, as an audio call. (A caller's stored sender id is its own, as createSession leaves it.)
        ChatPrefrencesHelper.setSenderId(me, app);
        AudioCallScreen2 unanswered = Robolectric.buildActivity(AudioCallScreen2.class, screen2("call")).setup().get();
        assertEquals("Alice Calling you..", awaitPush(other).get("message"));
        unanswered.findViewById(R.id.end_call).performClick();
        Map<String, String> end = awaitPush(other);
        assertEquals("call_end", end.get("message"));
        assertEquals("call_audio", end.get("type"));
        assertEnded(unanswered);

        // The callee hangs up a call in progress: the caller's call ends once and its timer stops.
        ActivityController<AudioCallScreen2> calling = Robolectric.buildActivity(AudioCallScreen2.class, screen2("call")).setup();
        // The ring push is taken, so the callee's device can join the session stored by the
        // caller.
        awaitPush(other);
        Session callee = otherDevice(ChatPrefrencesHelper.getSessionId(app));
        Backend.waitFor(() -> received.size() == 1 && calling.get().findViewById(R.id.timmer).getVisibility() == View.VISIBLE);
        callee.disconnect();
        assertEndedOnce(calling);
        assertTimerStopped(calling.get());

        // A call_end screen returns to HomeScreen.
        assertEnded(Robolectric.buildActivity(AudioCallScreen2.class, screen2("call_end")).setup().get());
    }

    @Test
    public void profileCallButtonCallsTheShownUserOnAFreshInstall() {
        // Nothing is imported and no refresh key is set: only the user id and name from setUp are
        // stored, as on a fresh install.
        UserProfileScreen profile = Robolectric.buildActivity(UserProfileScreen.class,
                new Intent(app, UserProfileScreen.class).putExtra("User_id", other)).setup().get();
        // The profile loads Bob's details from the server. startsWith allows more text after his
        // name.
        Backend.waitFor(() -> text(profile, R.id.user_name1).startsWith("Bob"));
        profile.findViewById(R.id.video_call).performClick();
        Backend.waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        VideoCallScreen calling = Robolectric.buildActivity(VideoCallScreen.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        assertEquals("Bob", text(calling, R.id.username));
        Map<String, String> ring = awaitPush(other);
        assertEquals("Alice Calling you..", ring.get("message"));
        // The ring push must carry the same session id the app kept locally, so both devices meet
        // in one session.
        assertEquals(ChatPrefrencesHelper.getSessionId(app), ring.get("session_id"));
        otherDevice(ring.get("session_id"));
        Backend.waitFor(() -> received.size() == 1 && calling.findViewById(R.id.textview1).getVisibility() == View.GONE);
    }

    @Test
    public void callsTabRowCallsBack() {
        // A session and a video call record from Alice to Bob are created on the server, so the
        // Calls tab has one row to call back.
        post("opentok", "sender_id", me, "receiver_id", otherMobile, "type", "indvidual");
        post("call_details_insert", "sender_id", me, "reciever_id", other, "call_status", "1", "call_type", "video");
        Prefrences_Helper.setRefreshKey("1", app);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2, selected above, is the Calls tab. The helper waits until its list exists and
        // lays it out.
        RecyclerView rows = waitForList(home, CallAdapters.class);
        // Cleared so that the peek below sees only a start caused by the tap.
        shadowOf(app).clearNextStartedActivities();
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.relative_layout_call).performClick();
        Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoCallScreen.class.getName(), call.getComponent().getClassName());
        assertEquals("call", call.getStringExtra("key"));
        assertEquals(other, ChatPrefrencesHelper.ReceiverId(app));
        assertEquals("Bob", ChatPrefrencesHelper.getReceiverName(app));
    }

    @Test
    public void callPushesOpenTheMatchingScreen() {
        // Each row holds the push type, the push message, the expected "type" and "type1" extras
        // of the service intent, and the expected screen "key". For example, a call_video push
        // with "call_end" must reach the service as type "video" and type1 "end", and open
        // VideoCallScreen with key "call_end".
        String[][] table = {
                {"call_video", "Carol Calling you..", "video", "", "Notification"},
                {"call_video", "call_accept", "video", "accept", "accept_call"},
                {"call_video", "call_end", "video", "end", "call_end"},
                {"call_audio", "Carol Calling you..", "audio", "", "Notification"},
                {"call_audio", "call_accept", "audio", "accept", "accept_call"},
                {"call_audio", "call_end", "audio", "end", "call_end"},
        };
        for (String[] row : table) {
            // other is still Bob's id here, since incomingCall has not run in this test.
            post("send_notification", "sender_id", other, "reciever_id", me, "message", row[1], "type", row[0]);
            Intent service = push(me);
            assertEquals(row[2], service.getStringExtra("type"));
            assertEquals(row[3], service.getStringExtra("type1"));
            Intent screen = startService(service);
            assertEquals(row[2].equals("video") ? VideoCallScreen.class.getName() : AudioCallScreen.class.getName(),
                    screen.getComponent().getClassName());
            assertEquals(row[4], screen.getStringExtra("key"));
        }
        // After the six pushes, the service must have stored Bob as both sender and receiver,
        // together with his name from the server.
        assertEquals("Bob", ChatPrefrencesHelper.getReceiverName(app));
        assertEquals(other, ChatPrefrencesHelper.getSenderId(app));
        assertEquals(other, ChatPrefrencesHelper.ReceiverId(app));

        // A sticky restart brings no intent: the service opens nothing and stops.
        shadowOf(app).clearNextStartedActivities();
        // onStartCommand is called directly rather than through the controller's startCommand,
        // which would pass the controller's own non-null intent.
        CallActivityService restarted = Robolectric.buildService(CallActivityService.class).create().get();
        restarted.onStartCommand(null, 0, 1);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(shadowOf(restarted).isStoppedBySelf());
    }

    // ---- the two devices ----

    /** This user's home screen, with the other user as a contact on the server. */
    private HomeScreen homeWithContact() {
        // Bob's number is imported as Alice's only contact and the refresh key is set to "1", so
        // HomeScreen lists him from the server.
        post("import_contact_list", "user_id", me, "phone_no[]", otherMobile);
        Prefrences_Helper.setRefreshKey("1", app);
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    /** Taps the contact's row, then the dialog's call or video button; returns the call screen's intent. */
    private Intent dial(HomeScreen home, int button) {
        RecyclerView rows = waitForList(home, ContactsAdapter.class);
        // Tapping the row opens the contact dialog. Started activities are cleared only after that
        // tap, so the wait sees just the call screen.
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contact).performClick();
        shadowOf(app).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The call screen may start some time after the click, so the test polls until a start is
        // recorded.
        Backend.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Carol calls this user: the other device asks for a session and rings; returns the screen the push opens. */
    private Intent incomingCall(String type) {
        // Carol becomes the other party, so later awaitPush(other) reads her pushes. Her session
        // request comes before the ring push, as a calling device's would.
        other = Backend.restUser("Carol", false).id;
        post("opentok", "sender_id", other, "receiver_id", me, "type", "indvidual");
        post("send_notification", "sender_id", other, "reciever_id", me, "message", "Carol Calling you..", "type", type);
        return deliverPush(me);
    }

    /** The other side hangs up unanswered: the call_end screen opens and clears (CLEAR_TOP) the ringing or calling one. */
    private Activity endPush(String type, ActivityController<? extends Activity> ringing) {
        // Taken before the push, so this is the ringing screen's tone and not one created by a
        // later screen.
        MediaPlayer ringtone = lastPlayer();
        assertTrue(playing(ringtone));
        post("send_notification", "sender_id", other, "reciever_id", me, "message", "call_end", "type", type);
        Intent end = deliverPush(me);
        assertEquals("call_end", end.getStringExtra("key"));
        // CLEAR_TOP is what closes the ringing screen in the app. Here the test destroys that
        // screen by hand and checks that its ringtone reached END.
        assertTrue((end.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ringing.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringtone).getState());
        // The call_end screen is built as the same class as the ringing one.
        return Robolectric.buildActivity(ringing.get().getClass(), end).setup().get();
    }

    /** The other device: joins the session, publishes, and subscribes to what it receives. */
    private Session otherDevice(String sessionId) {
        // The other device uses its own Session object on the given session id, separate from the
        // app's.
        Session session = new Session(app, "key", sessionId);
        session.setSessionListener(new Session.SessionListener() {
            public void onConnected(Session s) {
                // Publishing as soon as it connects gives the app's side a stream to receive.
                s.publish(new Publisher(app, "other", Publisher.CameraCaptureResolution.HIGH, Publisher.CameraCaptureFrameRate.FPS_30));
            }

            public void onDisconnected(Session s) {
            }

            public void onStreamReceived(Session s, Stream stream) {
                // Recorded before subscribing, so the waits on received.size() see the stream as
                // soon as it arrives.
                received.add(stream);
                s.subscribe(new Subscriber(app, stream));
            }

            public void onStreamDropped(Session s, Stream stream) {
                // Dropped streams leave the list, so received becomes empty once the app's stream
                // ends.
                received.remove(stream);
            }

            public void onError(Session s, OpentokError error) {
                // Any session error fails the test at once.
                throw new AssertionError(error.toString());
            }
        });
        session.connect("any-token");
        return session;
    }

    // ---- the host's part: FCM delivery and started services ----

    /** Hands the one push kept for the user to the app's FCM service; returns the service it starts. */
    private Intent push(String userId) {
        // Exactly one push must be waiting, so a missing or duplicated push fails here rather than
        // later.
        List<Map<String, String>> kept = pushes(userId);
        assertEquals(1, kept.size());
        Bundle data = new Bundle();
        // Each key and value of the push becomes a string in the data bundle that RemoteMessage
        // wraps.
        kept.get(0).forEach(data::putString);
        // Cleared first, so getNextStartedService returns the service this message starts.
        shadowOf(app).clearStartedServices();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(CallActivityService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    private Intent startService(Intent service) {
        shadowOf(app).clearNextStartedActivities();
        // Runs onCreate and one onStartCommand with the given intent; the activity the service
        // starts is then returned.
        Robolectric.buildService(CallActivityService.class, service).create().startCommand(0, 1);
        return shadowOf(app).getNextStartedActivity();
    }

    private Intent deliverPush(String userId) {
        return startService(push(userId));
    }

    // ---- checks ----

    /** Mute and speaker: the mute button shows muted, each tap on the speaker button switches the output. */
    private void assertToggles(Activity screen) {
        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        View mute = screen.findViewById(R.id.mute_toggle);
        mute.performClick();
        // A muted button has mute1 as its background drawable.
        assertEquals(R.drawable.mute1, shadowOf(mute.getBackground()).getCreatedFromResId());
        // The speaker check is made relative to the starting state, so it holds whichever output
        // the call began with. Two taps must restore that state.
        boolean speaker = audio.isSpeakerphoneOn();
        screen.findViewById(R.id.voice_toggle).performClick();
        assertTrue(audio.isSpeakerphoneOn() != speaker);
        screen.findViewById(R.id.voice_toggle).performClick();
        assertEquals(speaker, audio.isSpeakerphoneOn());
    }

    /** AudioCallScreen2 in this mode, on the call last stored (nothing starts it in the app). */
    private Intent screen2(String key) {
        return new Intent(app, AudioCallScreen2.class).putExtra("key", key);
    }

    /** The screen closed and, even after its session's last callbacks and its destruction, went to HomeScreen once. */
    private void assertEndedOnce(ActivityController<? extends Activity> call) {
        // Idling first lets pending session callbacks run, so a second route to HomeScreen would
        // show up in the count.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(call.get().isFinishing());
        // Teardown runs before the count, so an end handler that starts HomeScreen again during
        // destruction raises the count above 1.
        call.pause().stop().destroy();
        int homes = 0;
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            homes += next.getComponent().getClassName().equals(HomeScreen.class.getName()) ? 1 : 0;
        }
        assertEquals(1, homes);
    }

    /** The call's timer stands still once the call has ended. */
    private void assertTimerStopped(Activity screen) {
        String shown = text(screen, R.id.timmer);
        // Two seconds of looper time would move a running timer by 2, as in
        // audioCallerCallsTalksAndHangsUp.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(shown, text(screen, R.id.timmer));
    }

    /** The screen closed and went to HomeScreen. */
    private void assertEnded(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        Intent last = null;
        // Drains every started activity and keeps only the last, which must be HomeScreen.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            last = next;
        }
        assertEquals(HomeScreen.class.getName(), last.getComponent().getClassName());
    }

    private static boolean playing(MediaPlayer player) {
        return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
    }

    private MediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    private static int seconds(String minutesAndSeconds) {
        String[] parts = minutesAndSeconds.split(":");
        // Minutes times 60 plus seconds; for example "01:05" gives 65.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private RecyclerView waitForList(Activity a, Class<?> adapter) {
        RecyclerView[] found = new RecyclerView[1];
        // The one-element array carries the found list out of the lambda, whose captured locals
        // must be effectively final. Each poll searches the whole view tree again.
        Backend.waitFor(() -> (found[0] = find(a.getWindow().getDecorView(), adapter)) != null);
        found[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        found[0].layout(0, 0, 480, 800);
        return found[0];
    }

    private static RecyclerView find(View v, Class<?> adapter) {
        // The search is depth-first. A RecyclerView with a different adapter is still searched
        // through its children.
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter())) {
            return (RecyclerView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = find(((ViewGroup) v).getChildAt(i), adapter);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    // ---- the REST stand-in, as the other device and the host reach it ----

    private String callStatus(String userId) {
        List<?> calls = (List<?>) post("get_call_details", "user_id", userId).get("call_list");
        // Returns the status of the first record in the user's call list, or "" when there is
        // none, so waits on a status keep polling.
        return calls.isEmpty() ? "" : (String) ((Map<?, ?>) calls.get(0)).get("call_status");
    }

    /** Waits for the one push the app sends to the user. */
    private Map<String, String> awaitPush(String userId) {
        List<Map<String, String>> kept = new ArrayList<>();
        // addAll returns true once at least one push was fetched, which ends the wait. Exactly one
        // push is then required.
        Backend.waitFor(() -> kept.addAll(pushes(userId)));
        assertEquals(1, kept.size());
        return kept.get(0);
    }
}
