package com.jalnelix.hotline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.jalnelix.hotline.utils.Constants;
import com.jalnelix.hotline.xmpp.SmackHelper;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Test helpers for issue 3: accounts on the REST stand-in and on prosody made from outside the
 * app, the other side's XMPP connection, and the service intents the app starts.
 */
public final class Accounts {

    private static XMPPTCPConnection observer;

    private Accounts() {
    }

    /** A fresh ten-digit mobile number. */
    public static String newMobile() {
        return "7" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    /** POSTs a form to <root>/api/user/<path> and gives back the JSON reply. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(Constants.RootUrl + "/api/user/" + path).openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new Gson().fromJson(in.next(), Map.class);
        }
    }

    /** Registers a REST user and gives back its id; verified when asked (OTP matched). */
    public static String restUser(String mobile, String password, boolean verified) throws Exception {
        String id = (String) post("user_register", "name", "User " + mobile, "email", mobile + "@mail.test",
                "password", password, "mobile_no", mobile).get("id");
        if (verified) {
            post("match_otp", "user_id", id, "otp", Backend.SERVER.sentOtp(mobile));
        }
        return id;
    }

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

    /** Backend.waitFor for a condition that may throw. */
    public static void waitFor(Callable<Boolean> condition) {
        Backend.waitFor(() -> {
            try {
                return condition.call();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** True while the app's connection for this user answers a disco query (never a cached one). */
    public static synchronized boolean online(String user) throws Exception {
        if (observer == null) {
            String name = newMobile();
            xmppUser(name, "observer1", name);
            observer = connect();
            observer.login(name, "observer1");
        }
        try {
            ServiceDiscoveryManager.getInstanceFor(observer).discoverInfo(user + "@" + Constants.XMPP_DOMAIN + "/hotline", null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the next started service intent that matches, as a device would (skipping others), and
     * gives it back.
     */
    public static Intent runService(Predicate<Intent> which) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                Thread.sleep(20);
            } else if (which.test(intent)) {
                Class<?> service = Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
                return intent;
            }
        }
        throw new AssertionError("no such service started");
    }

    /** Drops the app's XMPP helper, which outlives a test's application in this JVM. */
    public static void dropSmackHelper() throws Exception {
        Field field = SmackHelper.class.getDeclaredField("instance");
        field.setAccessible(true);
        SmackHelper helper = (SmackHelper) field.get(null);
        if (helper != null) {
            helper.cleanupConnection();
            field.set(null, null);
        }
    }
}
