package com.jalnelix.hotline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnelix.hotline.service.MessageService;
import com.jalnelix.hotline.utils.Constants;
import com.jalnelix.hotline.utils.Prefrences_Helper;
import com.jalnelix.hotline.xmpp.SmackHelper;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import restserver.RestServer;

/**
 * The tests' side of the backends: the REST stand-in, started once in this JVM before the app reads
 * its root URL (unless hotline.rootUrl names one already), users made there and on prosody from
 * outside the app, the app's SmackHelper reset, and waits that run the main looper.
 */
public final class Backend {

    public static final RestServer SERVER;

    private static XMPPTCPConnection observer;

    static {
        if (System.getProperty("hotline.rootUrl") == null) {
            SERVER = RestServer.start(0);
            System.setProperty("hotline.rootUrl", "http://127.0.0.1:" + SERVER.getPort() + "/hotline/index.php/buzzme");
        } else {
            SERVER = null;
        }
    }

    private Backend() {
    }

    /**
     * A user registered on the REST stand-in (password secret12). As the other side of a chat it is
     * also logged in to prosody with plain Smack, and its chat messages collect in inbox.
     */
    public static final class User {
        public final String name, mobile = newMobile(), jid = mobile + "@localhost", password = "secret12";
        public String id;
        public XMPPTCPConnection con;
        public final LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

        private User(String name) {
            this.name = name;
        }
    }

    /** A fresh ten-digit mobile number. */
    public static String newMobile() {
        return String.format("7%09d", System.nanoTime() % 1000000000L);
    }

    /** POSTs a form (name, value, name, value...) to <root>/api/user/path and gives back the JSON reply. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> post(String path, String... form) {
        return (Map<String, Object>) postForm(path, form);
    }

    /** Takes the pushes that the stand-in kept for the user (get_pushes answers with an array). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> pushes(String userId) {
        return (List<Map<String, String>>) postForm("get_pushes", "user_id", userId);
    }

    private static Object postForm(String path, String... form) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        return send(path, "application/x-www-form-urlencoded", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Object send(String path, String type, byte[] body) {
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("hotline.rootUrl") + "/api/user/" + path).openConnection();
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", type);
            http.getOutputStream().write(body);
            try (InputStreamReader in = new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8)) {
                return new Gson().fromJson(in, Object.class);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Registers a REST user with a fresh mobile number; verified when asked (its OTP matched). */
    public static User restUser(String name, boolean verified) {
        User user = new User(name);
        user.id = (String) post("user_register", "name", name, "email", user.mobile + "@mail.test",
                "password", user.password, "mobile_no", user.mobile).get("id");
        if (verified) {
            post("match_otp", "user_id", user.id, "otp", SERVER.sentOtp(user.mobile));
        }
        return user;
    }

    /**
     * A chat user: a REST user with its zebber id, and a prosody account with its name as vCard
     * nickname. The app's own user is logged in through SmackHelper; the other side keeps its own
     * connection and inbox.
     */
    public static User chatUser(String name, boolean appUser) throws Exception {
        User user = restUser(name, false);
        post("update_zebber_id", "user_id", user.id, "zebber_id", user.jid);
        xmppUser(user.mobile, user.password, name);
        if (appUser) {
            Prefrences_Helper.setUerId(user.id, RuntimeEnvironment.getApplication());
            SmackHelper.getInstance(RuntimeEnvironment.getApplication()).login(user.mobile, user.password);
        } else {
            user.con = connect();
            user.con.login(user.mobile, user.password);
            user.con.addAsyncStanzaListener(stanza -> user.inbox.add((Message) stanza), MessageTypeFilter.CHAT);
        }
        return user;
    }

    /** Keeps the user as logged in, the way LoginActivity does. */
    public static void keepLogin(User user) {
        Application app = RuntimeEnvironment.getApplication();
        Prefrences_Helper.setUerId(user.id, app);
        Prefrences_Helper.setUserMobile(user.mobile, app);
        Prefrences_Helper.setKeepMe("1", app);
    }

    /** Gives the user a profile photo (a 1x1 PNG) and the other fields given, through update_profile's multipart form. */
    public static void photo(User user, String... fields) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        StringBuilder text = new StringBuilder("--b0\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n" + user.id + "\r\n");
        for (int i = 0; i < fields.length; i += 2) {
            text.append("--b0\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n").append(fields[i + 1]).append("\r\n");
        }
        body.writeBytes(text.append("--b0\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n")
                .toString().getBytes(StandardCharsets.UTF_8));
        body.writeBytes(Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        body.writeBytes("\r\n--b0--\r\n".getBytes(StandardCharsets.UTF_8));
        send("update_profile", "multipart/form-data; boundary=b0", body.toByteArray());
    }

    /** A plain Smack connection to prosody, not logged in. */
    public static XMPPTCPConnection connect() throws Exception {
        XMPPTCPConnection con = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName(Constants.XMPP_DOMAIN).setHost(Constants.XMPP_HOST).setPort(Constants.XMPP_PORT)
                .setSecurityMode(SecurityMode.disabled).build());
        con.connect();
        return con;
    }

    /** Creates a prosody account with a vCard nickname, as the app's signup leaves it. */
    public static void xmppUser(String user, String password, String nickname) throws Exception {
        XMPPTCPConnection con = connect();
        AccountManager accounts = AccountManager.getInstance(con);
        accounts.sensitiveOperationOverInsecureConnection(true);
        accounts.createAccount(user, password);
        con.login(user, password);
        VCard vCard = new VCard();
        vCard.setNickName(nickname);
        VCardManager.getInstanceFor(con).saveVCard(vCard);
        con.disconnect();
    }

    /** True while the app's connection for this user answers a disco query (never a cached one). */
    public static synchronized boolean online(String user) {
        try {
            if (observer == null) {
                String name = newMobile();
                xmppUser(name, "observer1", name);
                observer = connect();
                observer.login(name, "observer1");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        try {
            ServiceDiscoveryManager.getInstanceFor(observer).discoverInfo(user + "@" + Constants.XMPP_DOMAIN + "/hotline", null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Drops the app's SmackHelper, which outlives the test that made it and keeps that test's
     * Application, and puts a fresh one for this test's Application in its place. Each test class
     * that reaches XMPP calls it before each test.
     */
    public static void resetSmackHelper() {
        SmackHelper old = ReflectionHelpers.getStaticField(SmackHelper.class, "instance");
        if (old != null) {
            old.cleanup();
            ReflectionHelpers.setStaticField(SmackHelper.class, "instance", null);
        }
        SmackHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the main looper until the condition holds; fails after 15 seconds.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * waitFor that also runs the MessageService intents started meanwhile (the host's part), on one
     * service whose worker takes them in order, as on a device.
     */
    public static void waitRunningMessageService(BooleanSupplier condition) {
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (MessageService.class.getName().equals(intent.getComponent().getClassName())) {
                    service.withIntent(intent).startCommand(0, 1);
                }
            }
            return condition.getAsBoolean();
        });
    }

    /** Runs the next started service intent that matches, as a device would (skipping others), and gives it back. */
    public static Intent runService(Predicate<Intent> which) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null) {
                Thread.sleep(20);
            } else if (which.test(intent)) {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(service.asSubclass(Service.class), intent).create().startCommand(0, 1);
                return intent;
            }
        }
        throw new AssertionError("no such service started");
    }

    /** The text of the view with this id in each row of the list. */
    public static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
