package com.jalnelix.hotline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.Buzzmefiles.mApiClasses.UserInterface;
import com.jalnelix.hotline.mPojoClasses.UpdateProfile;
import com.jalnelix.hotline.service.MessageService;
import com.jalnelix.hotline.utils.Prefrences_Helper;
import com.jalnelix.hotline.xmpp.SmackHelper;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * A user of the chat tests: registered on the REST stand-in (zebber id set) and on prosody with a
 * vCard nickname. The other side stays logged in with plain Smack and collects its chat messages
 * in inbox; the app's own user is logged in through a fresh SmackHelper instead.
 */
public final class TestUser {

    public String id, name, mobile, jid, password = "secret12";
    public XMPPTCPConnection con;
    public final LinkedBlockingQueue<Message> inbox = new LinkedBlockingQueue<>();

    public static TestUser create(String name, boolean appUser) throws Exception {
        Backend.SERVER.getPort();
        TestUser u = new TestUser();
        u.name = name;
        u.mobile = "9" + String.format("%09d", System.nanoTime() % 1000000000L);
        u.id = post("user_register", "name", name, "email", u.mobile + "@mail.test", "password", u.password,
                "mobile_no", u.mobile).getAsJsonObject().get("id").getAsString();
        u.jid = u.mobile + "@localhost";
        post("update_zebber_id", "user_id", u.id, "zebber_id", u.jid);
        u.con = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setServiceName("localhost")
                .setHost("127.0.0.1").setPort(Integer.parseInt(System.getProperty("hotline.xmppPort")))
                .setSecurityMode(SecurityMode.disabled).build());
        u.con.connect();
        AccountManager accounts = AccountManager.getInstance(u.con);
        accounts.sensitiveOperationOverInsecureConnection(true);
        accounts.createAccount(u.mobile, u.password);
        u.con.login(u.mobile, u.password);
        VCard vCard = new VCard();
        vCard.setNickName(name);
        VCardManager.getInstanceFor(u.con).saveVCard(vCard);
        if (appUser) {
            u.con.disconnect();
            Application app = RuntimeEnvironment.getApplication();
            Prefrences_Helper.setUerId(u.id, app);
            Object old = ReflectionHelpers.getStaticField(SmackHelper.class, "instance");
            if (old != null) {
                ReflectionHelpers.callInstanceMethod(old, "cleanup");
                ReflectionHelpers.setStaticField(SmackHelper.class, "instance", null);
            }
            SmackHelper.getInstance(app).login(u.mobile, u.password);
        } else {
            u.con.addAsyncStanzaListener(s -> u.inbox.add((Message) s), MessageTypeFilter.CHAT);
        }
        return u;
    }

    /** Gives the user a profile photo (a 1x1 PNG) and a status through the app's update_profile call. */
    public void setPhotoAndStatus(String status) throws Exception {
        File photo = File.createTempFile("photo", ".png");
        Files.write(photo.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        boolean[] done = {false};
        APIServices.createService(UserInterface.class).updatewithImage(id, name, "Stone", "", mobile,
                new TypedFile("image/png", photo), status, new Callback<UpdateProfile>() {
                    public void success(UpdateProfile u, Response r) {
                        done[0] = true;
                    }

                    public void failure(RetrofitError e) {
                    }
                });
        Backend.waitFor(() -> done[0]);
    }

    /** POSTs the form to the stand-in's /api/user/path and returns its JSON answer. */
    public static JsonElement post(String path, String... keysAndValues) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("hotline.rootUrl") + "/api/user/" + path).openConnection();
        http.setDoOutput(true);
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(keysAndValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        try (InputStreamReader in = new InputStreamReader(http.getInputStream(), "UTF-8")) {
            return new JsonParser().parse(in);
        }
    }

    /** Backend.waitFor that also runs the MessageService intents started meanwhile (the host's part). */
    public static void waitFor(BooleanSupplier condition) {
        Backend.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (MessageService.class.getName().equals(intent.getComponent().getClassName())) {
                    Robolectric.buildService(MessageService.class, intent).create().startCommand(0, 1);
                }
            }
            return condition.getAsBoolean();
        });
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
