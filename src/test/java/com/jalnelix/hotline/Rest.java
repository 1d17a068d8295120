package com.jalnelix.hotline;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnelix.hotline.utils.Prefrences_Helper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * Test data made over HTTP through the REST stand-in (users, phone books, calls), and the app's
 * kept login for such a user.
 */
public final class Rest {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Rest() {
    }

    /** POSTs a form (name, value, name, value...) to api/user/path and returns the JSON reply. */
    public static JsonObject post(String path, String... form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        return send(path, "application/x-www-form-urlencoded", body.toString());
    }

    private static JsonObject send(String path, String type, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("hotline.rootUrl") + "/api/user/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (Reader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** Registers a user with a fresh mobile number and logs in over HTTP; returns {id, mobile}. */
    public static String[] user(String name) throws IOException {
        String mobile = String.format("7%09d", RANDOM.nextInt(1000000000));
        post("user_register", "name", name, "email", mobile + "@example.com", "password", "secret12", "mobile_no", mobile);
        return new String[]{post("user_login", "email", mobile, "password", "secret12").get("id").getAsString(), mobile};
    }

    /** Gives the user a profile photo through update_profile's multipart form. */
    public static void photo(String[] user) throws IOException {
        send("update_profile", "multipart/form-data; boundary=b0", "--b0\r\nContent-Disposition: form-data; name=\"id\"\r\n\r\n"
                + user[0] + "\r\n--b0\r\nContent-Disposition: form-data; name=\"image\"; filename=\"a.png\"\r\n"
                + "Content-Type: image/png\r\n\r\npng\r\n--b0--\r\n");
    }

    /** Keeps the user as logged in, the way LoginActivity does. */
    public static void keepLogin(String[] user) {
        Prefrences_Helper.setUerId(user[0], RuntimeEnvironment.getApplication());
        Prefrences_Helper.setUserMobile(user[1], RuntimeEnvironment.getApplication());
        Prefrences_Helper.setKeepMe("1", RuntimeEnvironment.getApplication());
    }
}
