/*
 * Stand-in for the app's REST backend (the API under Constants.RootUrl), which is not
 * served here. It also stands in for the SMS gateway (each OTP it "sends" is printed to stdout as
 * "SMS to <mobile>: <otp>") and for FCM's sending side (each push is kept for its receiver until
 * fetched from /api/user/get_pushes). Plain JDK HTTP server on 127.0.0.1, everything in memory.
 * Any URL ending in /api/user/<name> is served, so the app's root URL may carry any prefix.
 * Run: java -cp <classes>:gson.jar restserver.RestServer [port]
 */
package restserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the app's API from in-memory state. handle sends /files/ paths to stored uploads, and
 * sends other paths ending in /api/user/<name> through parse and then dispatch, which picks the
 * endpoint method by that name. parse merges the query string and the form or multipart body into
 * one Request. Each endpoint reads its fields, changes the shared maps of users, OTPs, per-pair
 * call sessions, calls, files and queued pushes, and returns a map that Gson writes as JSON. The
 * code touches that state only while holding this object's lock, in handle's synchronized blocks
 * or in sentOtp. Ids and sessions link the endpoints: register issues the OTP that match_otp
 * checks, and contact_list or opentok create the pair sessions that call_details_insert,
 * get_call_details and send_notification look up later.
 */
public class RestServer {

    private static final String API = "/api/user/";
    private static final String FILES = "/files/";

    private final HttpServer http;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    /**
     * An 8-digit key fixed for the server's lifetime: 10000000 plus a value in 0..89999999 gives
     * 10000000..99999999. Every reply that carries opentok_key repeats this same value.
     */
    private final String opentokKey = String.valueOf(10000000 + random.nextInt(90000000));

    /**
     * A LinkedHashMap keyed by user id, so iteration follows registration order. Lookups by mobile
     * or email return the first match in that order, and get_all_uer_profile_pic lists users in
     * that order too.
     */
    private final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Holds one pending OTP per mobile, keyed by the stored (trimmed) number. Each sendOtp
     * overwrites it, and a successful match_otp removes it.
     */
    private final Map<String, String> otpByMobile = new HashMap<>();
    /**
     * Keyed by pair(), so it holds only the latest session for each two users, whichever of them
     * called first; newSession overwrites the entry.
     */
    private final Map<String, Session> sessionByPair = new HashMap<>();
    private final List<Call> calls = new ArrayList<>();
    private final Map<String, Upload> files = new HashMap<>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    /**
     * Counters start at 1 and only increase, so ids are never reused while the server runs.
     */
    private int nextUserId = 1, nextCallId = 1, nextFileId = 1;

    static class User {
        String id, name, lastName = "", email, mobile, password, openfirePassword, zebberId = "";
        String image = "", userStatus = "", loginStatus = "0", lastSeen = "";
        /**
         * Stays false until match_otp succeeds; while false, each login sends a fresh OTP.
         */
        boolean verified;
        List<String> phoneBook = new ArrayList<>();
    }

    static class Session {
        String id;
        /**
         * Holds exactly two entries, one token per participant, keyed by user id.
         */
        Map<String, String> tokens = new HashMap<>();
    }

    static class Call {
        String id, senderId, receiverId, status, type, created, sessionId;
    }

    static class Upload {
        String filename, contentType;
        byte[] bytes;
    }

    /** The fields of one request, from its query string, form body or multipart body. */
    static class Request {
        /**
         * Keeps every value of a repeated name in arrival order, so fields such as phone_no[] keep
         * all their entries.
         */
        Map<String, List<String>> fields = new HashMap<>();
        Map<String, List<Upload>> uploads = new HashMap<>();
        /**
         * Taken from the Host header so that stored file URLs point at the address the client
         * actually used.
         */
        String host;

        /**
         * Returns the first value, which comes from the query string when a name appears in both
         * the query and the body. A form pair with no '=' gives "" here, not null.
         */
        String get(String name) {
            List<String> values = fields.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> all(String name) {
            List<String> values = fields.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        Upload upload(String name) {
            List<Upload> list = uploads.get(name);
            return list == null || list.isEmpty() ? null : list.get(0);
        }
    }

    private RestServer(int port) throws IOException {
        // Binds to loopback only. A backlog of 0 means the system default. The single "/" context
        // routes every path to handle, and with no executor set, requests are handled one at a
        // time on the server's own thread.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static RestServer start(int port) {
        try {
            return new RestServer(port);
        } catch (IOException e) {
            // An IOException such as a port already in use becomes unchecked here. Port 0 binds a
            // free port, which getPort then reports.
            throw new IllegalStateException("cannot bind 127.0.0.1:" + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last OTP "sent" by SMS to this mobile number (matched by its trailing digits), or null. */
    public synchronized String sentOtp(String mobile) {
        for (Map.Entry<String, String> e : otpByMobile.entrySet()) {
            if (sameNumber(e.getKey(), mobile)) {
                return e.getValue();
            }
        }
        return null;
    }

    public static void main(String[] args) {
        // Without an argument the port is 8080; a non-numeric argument throws
        // NumberFormatException.
        RestServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("RestServer ready on http://127.0.0.1:" + server.getPort());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            // lastIndexOf lets any prefix precede /api/user/, for example /v2/api/user/user_login.
            int api = path.lastIndexOf(API);
            if (path.startsWith(FILES)) {
                Upload file;
                synchronized (this) {
                    file = files.get(path.substring(FILES.length()));
                }
                if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, file.contentType, file.bytes);
                }
            } else if (api >= 0 && path.indexOf('/', api + API.length()) < 0) {
                // The body is read and parsed before taking the lock, so a slow upload does not
                // block other requests.
                Request req = parse(ex);
                Object reply;
                // Every endpoint runs under this object's lock, so the maps and counters are
                // changed one request at a time.
                synchronized (this) {
                    reply = dispatch(path.substring(api + API.length()), req);
                }
                // dispatch returns null only for an endpoint name it does not know.
                if (reply == null) {
                    send(ex, 404, "text/plain", "unknown path".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
                }
            } else {
                send(ex, 404, "text/plain", "unknown path".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // In HttpExchange, a length of -1 means no body, while 0 would mean a chunked body of
        // unknown length; so an empty array is sent as -1.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Request parse(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.host = ex.getRequestHeaders().getFirst("Host");
        // The query string is parsed first, so its values come before body values and win in
        // Request.get.
        addForm(req, ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        // Any body that is not multipart is parsed as URL-encoded form data, whatever its declared
        // Content-Type.
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            // Accepts both quoted and bare boundaries: multipart/form-data; boundary="XyZ" gives
            // XyZ. If no boundary is found, the body is ignored.
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) {
                addMultipart(req, body, m.group(1));
            }
        } else {
            addForm(req, new String(body, StandardCharsets.UTF_8));
        }
        return req;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at end of stream. It cannot return 0 here because the buffer is never
        // empty, so the loop ends only at end of stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void addForm(Request req, String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        // Splitting drops trailing empty pieces, but an inner "&&" yields a field named "" with
        // value "". URLDecoder turns '+' into a space and throws IllegalArgumentException on a bad
        // % escape, which handle turns into a 500.
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            req.fields.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static void addMultipart(Request req, byte[] body, String boundary) {
        // Parts are cut as bytes and headers are decoded as ISO-8859-1, which maps each byte to
        // one char, so binary uploads are not altered.
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            // Skips the delimiter and the CRLF that follows it.
            int start = pos + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blank, start);
            // The closing "--boundary--" has no later delimiter, so the loop stops there. A blank
            // line that lies after the next delimiter means the part has no header end, so parsing
            // stops.
            if (next < 0 || headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.ISO_8859_1);
            // Content ends two bytes before the next delimiter, dropping the CRLF that precedes
            // it. For the body "--B\r\nContent-Disposition: form-data;
            // name=\"a\"\r\n\r\nhi\r\n--B--" the field a gets "hi".
            byte[] content = Arrays.copyOfRange(body, headerEnd + blank.length, next - 2);
            // Anchoring to the start or to ';' keeps the name= inside filename="..." from being
            // taken as the field name.
            String name = header(headers, "(?:^|;)\\s*name=\"([^\"]*)\"");
            String filename = header(headers, "filename=\"([^\"]*)\"");
            // A part with a filename attribute is an upload even when the filename is empty. A
            // part with no name is dropped.
            if (name != null && filename != null) {
                Upload upload = new Upload();
                upload.filename = filename;
                upload.bytes = content;
                // The (?im) flags match the Content-Type header line case-insensitively wherever
                // it sits among the part headers.
                String type = header(headers, "(?im)^Content-Type:\\s*(\\S+)");
                upload.contentType = type != null ? type : "application/octet-stream";
                req.uploads.computeIfAbsent(name, k -> new ArrayList<>()).add(upload);
            } else if (name != null) {
                req.fields.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String header(String headers, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- the API ----

    private Object dispatch(String name, Request req) {
        // Names are matched exactly and case-sensitively against the last path segment, spellings
        // included.
        switch (name) {
            case "user_register": return register(req);
            case "user_login": return login(req);
            case "match_otp": return matchOtp(req);
            case "send_otp_phone": return sendOtpPhone(req);
            case "change_password": return changePassword(req);
            case "get_profile": return getProfile(req);
            case "update_profile": return updateProfile(req);
            case "update_zebber_id": return updateZebberId(req);
            case "get_online_status": return getOnlineStatus(req);
            case "update_last_seen": return updateLastSeen(req);
            case "get_all_uer_profile_pic": return allProfilePics();
            case "file_upload": return fileUpload(req);
            case "import_contact_list": return importContacts(req);
            case "contact_list": return contactList(req);
            case "opentok": return opentok(req);
            case "call_details_insert": return insertCall(req);
            case "get_call_details": return callDetails(req);
            case "send_notification": return sendNotification(req);
            case "get_pushes": return takePushes(req);
            default: return null;
        }
    }

    private Map<String, Object> register(Request req) {
        String name = req.get("name"), email = req.get("email"), password = req.get("password"), mobile = req.get("mobile_no");
        // Every field is required. All fields except password are trimmed before they are checked
        // and stored.
        if (isEmpty(name) || isEmpty(email) || isEmpty(password) || isEmpty(mobile)) {
            return reply("0", "message", "name, email, password and mobile_no are required");
        }
        for (User u : users.values()) {
            // Email is compared ignoring case, and mobile with sameNumber, so a number written in
            // another format still counts as taken. The first clash found, in registration order,
            // decides the message.
            if (u.email.equalsIgnoreCase(email.trim())) {
                return reply("0", "message", "This email is already registered");
            }
            if (sameNumber(u.mobile, mobile)) {
                return reply("0", "message", "This mobile number is already registered");
            }
        }
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.name = name.trim();
        u.email = email.trim();
        u.mobile = mobile.trim();
        u.password = password;
        // The XMPP password is a copy of the password at registration; change_password later
        // updates only the login password.
        u.openfirePassword = password;
        users.put(u.id, u);
        // The new user stays unverified until match_otp accepts this OTP.
        sendOtp(u.mobile);
        return reply("1", "message", "Registered. An OTP was sent to " + u.mobile,
                "id", u.id, "name", u.name, "email", u.email, "mobile_no", u.mobile);
    }

    /** "email" holds the email or the mobile number the user typed. */
    private Map<String, Object> login(Request req) {
        String login = req.get("email"), password = req.get("password");
        // Login text that matches a stored mobile number wins. Otherwise the loop takes the first
        // user whose email matches ignoring case; once u is set, the condition stays false.
        User u = byMobile(login);
        for (User each : users.values()) {
            if (u == null && login != null && each.email.equalsIgnoreCase(login.trim())) {
                u = each;
            }
        }
        if (u == null) {
            return reply("0", "message", "No account with this email or mobile number");
        }
        // The comparison is exact. A missing password is null, and equals(null) is false, so it
        // fails as an invalid password.
        if (!u.password.equals(password)) {
            return reply("0", "message", "Invalid password");
        }
        if (!u.verified) {
            // Each login by an unverified user replaces the pending OTP with a new one.
            sendOtp(u.mobile);
        }
        return reply("1", "message", "Login successful", "id", u.id, "name", u.name, "email", u.email,
                "mobile_no", u.mobile, "phoneno_verified", u.verified ? "1" : "0", "openfire_password", u.openfirePassword);
    }

    private Map<String, Object> matchOtp(Request req) {
        User u = users.get(req.get("user_id"));
        if (u == null) {
            // This endpoint reports success as "true" or "false" strings, where most others use
            // "1" or "0".
            return reply("false", "message", "Unknown user");
        }
        String otp = otpByMobile.get(u.mobile);
        // The OTP is looked up by the user's stored mobile, the same key sendOtp used.
        if (otp == null || !otp.equals(req.get("otp"))) {
            return reply("false", "message", "The OTP does not match");
        }
        u.verified = true;
        // The OTP works only once; a second match_otp with it fails.
        otpByMobile.remove(u.mobile);
        return reply("true", "message", "Mobile number verified");
    }

    private Map<String, Object> sendOtpPhone(Request req) {
        User u = byMobile(req.get("mobile_no"));
        if (u == null) {
            return reply("false", "message", "No account with this mobile number");
        }
        // The OTP is returned in the reply itself as well as being printed as an SMS.
        return reply("true", "message", "OTP sent to " + u.mobile, "otp", sendOtp(u.mobile));
    }

    /** Changes the login password only; the XMPP (openfire) password stays as registered. */
    private Map<String, Object> changePassword(Request req) {
        // The account is identified by mobile number alone.
        User u = byMobile(req.get("mobile_no"));
        if (u == null) {
            // This endpoint puts its text under the key "massage".
            return reply("0", "massage", "No account with this mobile number");
        }
        if (isEmpty(req.get("new_password"))) {
            return reply("0", "massage", "new_password is required");
        }
        u.password = req.get("new_password");
        return reply("1", "massage", "Password changed");
    }

    private Map<String, Object> getProfile(Request req) {
        User u = users.get(req.get("id"));
        if (u == null) {
            return unknownUser();
        }
        // thumb_image repeats the image URL; no thumbnail is made.
        return reply("1", "first_name", u.name, "last_name", u.lastName, "email", u.email, "mobile_no", u.mobile,
                "user_status", u.userStatus, "image", u.image, "thumb_image", u.image);
    }

    /** Sets each field that was sent; a multipart "image" becomes the profile photo. */
    private Map<String, Object> updateProfile(Request req) {
        User u = users.get(req.get("id"));
        if (u == null) {
            return unknownUser();
        }
        // Only fields present in the request change. An empty string is still present, so sending
        // it clears that field.
        if (req.get("first_name") != null) u.name = req.get("first_name");
        if (req.get("last_name") != null) u.lastName = req.get("last_name");
        if (req.get("email") != null) u.email = req.get("email");
        if (req.get("mobile_no") != null) u.mobile = req.get("mobile_no");
        if (req.get("user_status") != null) u.userStatus = req.get("user_status");
        Upload image = req.upload("image");
        if (image != null) {
            u.image = store(image, req.host);
        }
        return reply("1", "message", "Profile updated");
    }

    private Map<String, Object> updateZebberId(Request req) {
        User u = users.get(req.get("user_id"));
        if (u == null) {
            return unknownUser();
        }
        // A missing zebber_id clears the stored id to "".
        u.zebberId = req.get("zebber_id") == null ? "" : req.get("zebber_id");
        return reply("1", "message", "Chat id updated");
    }

    private Map<String, Object> getOnlineStatus(Request req) {
        User u = users.get(req.get("id"));
        if (u == null) {
            return unknownUser();
        }
        return reply("1", "login_status", u.loginStatus, "last_seen", u.lastSeen);
    }

    private Map<String, Object> updateLastSeen(Request req) {
        User u = users.get(req.get("user_id"));
        if (u == null) {
            return unknownUser();
        }
        // Any login_status other than "1" is stored as "0". last_seen is stamped on every call,
        // online or offline.
        u.loginStatus = "1".equals(req.get("login_status")) ? "1" : "0";
        u.lastSeen = now();
        return reply("1", "message", "Status updated");
    }

    private Map<String, Object> allProfilePics() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (User u : users.values()) {
            // Lists every user, including unverified ones and users without an image or chat id.
            list.add(map("first_name", u.name, "zebber_id", u.zebberId, "image", u.image));
        }
        return reply("1", "user_list", list);
    }

    private Map<String, Object> fileUpload(Request req) {
        List<Map<String, Object>> list = new ArrayList<>();
        // Only uploads under the part name image[] are stored; other parts are ignored.
        List<Upload> uploads = req.uploads.get("image[]");
        if (uploads == null || uploads.isEmpty()) {
            return reply("0", "message", "No file in image[]");
        }
        for (Upload upload : uploads) {
            String url = store(upload, req.host);
            // The thumb URL equals the file URL, and file_size is the byte count of the stored
            // upload.
            list.add(map("url", url, "thumb", url, "file_size", upload.bytes.length));
        }
        return reply("1", "response", list);
    }

    /** Replaces the user's phone book with the numbers sent, then answers like contact_list. */
    private Map<String, Object> importContacts(Request req) {
        User u = users.get(req.get("user_id"));
        if (u == null) {
            return unknownUser();
        }
        // The phone book is replaced, not merged, so sending no phone_no[] values empties it.
        // contactList then reads user_id from the same request.
        u.phoneBook = new ArrayList<>(req.all("phone_no[]"));
        return contactList(req);
    }

    /** The registered users among the phone-book numbers, each with a call session prepared. */
    private Map<String, Object> contactList(Request req) {
        User u = users.get(req.get("user_id"));
        if (u == null) {
            return unknownUser();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (User c : users.values()) {
            // The user is skipped even when their own number is in their phone book.
            if (c == u || !inPhoneBook(u, c.mobile)) {
                continue;
            }
            // A pair's session is created once and then reused, so repeated contact_list calls
            // return the same session_id and receiver_token until opentok replaces it.
            // receiver_token is the contact's token, not the caller's.
            Session s = sessionByPair.get(pair(u.id, c.id));
            if (s == null) {
                s = newSession(u, c);
            }
            list.add(map("id", c.id, "first_name", c.name, "image", c.image, "last_seen", c.lastSeen,
                    "mobile_no", c.mobile, "login_status", c.loginStatus, "session_id", s.id,
                    "receiver_token", s.tokens.get(c.id), "opentok_key", opentokKey, "zebber_id", c.zebberId));
        }
        return reply("1", "contact_list", list);
    }

    /** A new call session; receiver_id is the callee's mobile number (or, failing that, user id). */
    private Map<String, Object> opentok(Request req) {
        User sender = users.get(req.get("sender_id"));
        // receiver_id is tried as a mobile number first. A value such as "3" falls back to lookup
        // by user id only when no stored mobile's last ten digits equal "3".
        User receiver = byMobile(req.get("receiver_id"));
        if (receiver == null) {
            receiver = users.get(req.get("receiver_id"));
        }
        if (sender == null || receiver == null) {
            return reply("False", "message", "Unknown user");
        }
        // Every call here makes a new session and replaces the pair's stored one. Calls saved
        // under the older session then get an empty token in get_call_details.
        Session s = newSession(sender, receiver);
        // This endpoint reports success as "True" or "False".
        return reply("True", "opentok_key", opentokKey, "data", map("receiver_id", receiver.id,
                "first_name", receiver.name, "session_id", s.id, "sender_id", sender.id,
                "sender_token", s.tokens.get(sender.id), "receiver_token", s.tokens.get(receiver.id),
                "type", req.get("type"), "image", receiver.image));
    }

    private Map<String, Object> insertCall(Request req) {
        // The receiver is read from the field reciever_id.
        User sender = users.get(req.get("sender_id")), receiver = users.get(req.get("reciever_id"));
        if (sender == null || receiver == null) {
            return unknownUser();
        }
        Call call = new Call();
        call.id = String.valueOf(nextCallId++);
        call.senderId = sender.id;
        call.receiverId = receiver.id;
        // Status and type are stored as sent and may be null.
        call.status = req.get("call_status");
        call.type = req.get("call_type");
        call.created = now();
        Session s = sessionByPair.get(pair(sender.id, receiver.id));
        // The call records the pair's current session, or "" when the two users have none yet.
        call.sessionId = s == null ? "" : s.id;
        calls.add(call);
        return reply("1", "message", "Call saved");
    }

    /** The user's calls, newest first, each with the other party's name, image and phone. */
    private Map<String, Object> callDetails(Request req) {
        User u = users.get(req.get("user_id"));
        if (u == null) {
            return unknownUser();
        }
        List<Map<String, Object>> list = new ArrayList<>();
        // Calls are appended in time order, so walking backwards lists the newest first.
        for (int i = calls.size() - 1; i >= 0; i--) {
            Call call = calls.get(i);
            if (!u.id.equals(call.senderId) && !u.id.equals(call.receiverId)) {
                continue;
            }
            User other = users.get(u.id.equals(call.senderId) ? call.receiverId : call.senderId);
            Session s = sessionByPair.get(pair(call.senderId, call.receiverId));
            // A token is given only while the call's session is still the pair's current one. If
            // opentok has since replaced that session, the call is listed with token "".
            String token = s != null && s.id.equals(call.sessionId) ? s.tokens.get(u.id) : "";
            list.add(map("id", call.id, "first_name", other.name, "image", other.image, "sender_id", call.senderId,
                    "reciever_id", call.receiverId, "call_status", call.status, "call_type", call.type,
                    "created", call.created, "updated", call.created, "session_id", call.sessionId,
                    "token", token, "opentok_key", opentokKey, "phone", other.mobile));
        }
        return reply("1", "call_list", list);
    }

    /**
     * Keeps the FCM data payload for the receiver. Its keys describe the other party as the
     * receiving app stores it: receiver_id/reciever_name/image are the sender's, and
     * receiver_token is the receiver's own token in the latest session of the two.
     */
    private Map<String, Object> sendNotification(Request req) {
        User sender = users.get(req.get("sender_id")), receiver = users.get(req.get("reciever_id"));
        if (sender == null || receiver == null) {
            return unknownUser();
        }
        Session s = sessionByPair.get(pair(sender.id, receiver.id));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("receiver_id", sender.id);
        // Both values come from the pair's current session and are "" when there is none.
        data.put("receiver_token", s == null ? "" : s.tokens.get(receiver.id));
        data.put("reciever_name", sender.name);
        data.put("session_id", s == null ? "" : s.id);
        data.put("sender_id", sender.id);
        data.put("message", req.get("message") == null ? "" : req.get("message"));
        data.put("image", sender.image);
        data.put("opentok_key", opentokKey);
        data.put("type", req.get("type") == null ? "" : req.get("type"));
        // Payloads queue per receiver in send order until get_pushes takes them.
        pushes.computeIfAbsent(receiver.id, k -> new ArrayList<>()).add(data);
        return reply("1", "message", "Notification sent");
    }

    /** Hands out and clears the pushes kept for user_id, as a JSON array of payload maps. */
    private Object takePushes(Request req) {
        // An unknown user gets the usual reply object. A known user gets a bare JSON array, which
        // is empty when nothing is queued.
        if (!users.containsKey(req.get("user_id"))) {
            return unknownUser();
        }
        // Removing the whole list under the lock hands each payload out exactly once.
        List<Map<String, String>> kept = pushes.remove(req.get("user_id"));
        return kept == null ? new ArrayList<>() : kept;
    }

    // ---- helpers ----

    private String sendOtp(String mobile) {
        // The OTP is four zero-padded digits from 0000 to 9999, for example 42 gives "0042". It
        // replaces any earlier OTP kept for the same mobile string.
        String otp = String.format("%04d", random.nextInt(10000));
        otpByMobile.put(mobile, otp);
        System.out.println("SMS to " + mobile + ": " + otp);
        // Flushing makes the SMS line visible at once to whatever reads stdout.
        System.out.flush();
        return otp;
    }

    private Session newSession(User a, User b) {
        Session s = new Session();
        s.id = "session-" + UUID.randomUUID();
        s.tokens.put(a.id, "T1==" + UUID.randomUUID());
        s.tokens.put(b.id, "T1==" + UUID.randomUUID());
        // Overwrites any earlier session of the same pair, in either order of a and b.
        sessionByPair.put(pair(a.id, b.id), s);
        return s;
    }

    private String store(Upload upload, String host) {
        // The counter prefix keeps equal filenames apart, and disallowed characters become '_'.
        // The third upload of "my photo.jpg" is stored as "3_my_photo.jpg".
        String name = (nextFileId++) + "_" + upload.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        // The type is guessed from the file name only when the client declared a generic
        // octet-stream. The guess is written back into the upload, which is stored and served with
        // that type.
        if (upload.contentType.startsWith("application/octet-stream")) {
            String guessed = URLConnection.guessContentTypeFromName(upload.filename);
            upload.contentType = guessed != null ? guessed : upload.contentType;
        }
        files.put(name, upload);
        // Without a Host header, the URL falls back to the loopback address and the bound port.
        return "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + FILES + name;
    }

    private User byMobile(String mobile) {
        for (User u : users.values()) {
            // Returns the first match in registration order. A null or digit-free input never
            // matches.
            if (sameNumber(u.mobile, mobile)) {
                return u;
            }
        }
        return null;
    }

    private static boolean inPhoneBook(User u, String mobile) {
        for (String number : u.phoneBook) {
            if (sameNumber(number, mobile)) {
                return true;
            }
        }
        return false;
    }

    /** Two numbers match when their last 10 digits (or all, if fewer) are the same. */
    static boolean sameNumber(String a, String b) {
        // "+91 98765-43210" keeps the digits 919876543210, and its last ten, 9876543210, equal
        // those of "09876543210". Inputs with no digits give "" and never match.
        String da = a == null ? "" : a.replaceAll("\\D", ""), db = b == null ? "" : b.replaceAll("\\D", "");
        da = da.substring(Math.max(0, da.length() - 10));
        db = db.substring(Math.max(0, db.length() - 10));
        return !da.isEmpty() && da.equals(db);
    }

    private static String pair(String a, String b) {
        // The key does not depend on argument order: pair("2","1") and pair("1","2") both give
        // "1|2". The comparison is textual, so "10" sorts before "9", but the result is still
        // consistent for any two ids.
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    private static String now() {
        // The timestamp uses the JVM's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, Object> unknownUser() {
        return reply("0", "message", "Unknown user id");
    }

    private static Map<String, Object> reply(String success, Object... keysAndValues) {
        // A LinkedHashMap keeps the success flag first and the other keys in the order given, and
        // Gson writes them in that order.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.putAll(map(keysAndValues));
        return m;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments must come in key-value pairs with String keys. An odd count throws
        // ArrayIndexOutOfBoundsException, and a key that is not a String throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }
}
