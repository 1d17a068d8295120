/*
 * Wraps one Smack XMPPTCPConnection shared through a lazy singleton. connect builds and opens the
 * connection with the chat, group chat and invitation listeners attached. login and signupAndLogin
 * drop any old connection, authenticate, and store the account in PreferenceUtils. The send,
 * search and room methods go through loggedIn, which reconnects from the stored account when the
 * session is gone. connect, login, signupAndLogin and cleanup are synchronized on the instance, so
 * they never overlap. groupNames caches room names and is emptied along with the connection.
 */
package com.jalnelix.hotline.xmpp;

import android.content.Context;

import com.jalnelix.hotline.R;
import com.jalnelix.hotline.SmackInvocationException;
import com.jalnelix.hotline.model.SelectUserModel;
import com.jalnelix.hotline.model.UserProfile;
import com.jalnelix.hotline.utils.AppLog;
import com.jalnelix.hotline.utils.Constants;
import com.jalnelix.hotline.utils.PreferenceUtils;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.jivesoftware.smackx.xdata.Form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's one XMPP connection. Every method but createRoom and cleanupConnection blocks,
 * so callers run them off the main thread.
 */
public class SmackHelper {

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static SmackHelper instance;

    private final Context context;
    /**
     * Null before the first connect and after cleanup; only connect sets it, and only after the
     * connection succeeds.
     */
    private XMPPTCPConnection con;
    /**
     * Maps a room jid to its room name. getGroupNameFromId and createRoom fill it, and cleanup
     * clears it.
     */
    private final Map<String, String> groupNames = new HashMap<>();

    static {
        // Registered once when the class loads, so location extensions on incoming stanzas are
        // parsed by LocationMessageProvider.
        ProviderManager.addExtensionProvider(UserLocation.ELEMENT_NAME, UserLocation.NAMESPACE, new LocationMessageProvider());
    }

    private SmackHelper(Context context) {
        // The application context is kept so the singleton does not hold an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized SmackHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SmackHelper(context);
        }
        return instance;
    }

    /**
     * "user@domain/resource" gives "user@domain".
     */
    public static String parseBareAddress(String address) {
        if (address == null) {
            return null;
        }
        int slash = address.indexOf('/');
        // With no slash the address comes back unchanged. Only the first slash counts, so a
        // resource that contains slashes is dropped whole.
        return slash < 0 ? address : address.substring(0, slash);
    }

    private synchronized XMPPTCPConnection connect() throws SmackInvocationException {
        // An open connection is reused whether it is authenticated or not.
        if (con != null && con.isConnected()) {
            return con;
        }
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setServiceName(Constants.XMPP_DOMAIN)
                .setHost(Constants.XMPP_HOST)
                .setPort(Constants.XMPP_PORT)
                .setSecurityMode(SecurityMode.disabled)
                .setResource("hotline")
                .build();
        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        // Sync listeners, so incoming messages are handled in the order they arrive.
        connection.addSyncStanzaListener(new MessagePacketListener(context),
                new AndFilter(MessageTypeFilter.CHAT, MessageWithBodiesFilter.INSTANCE));
        connection.addSyncStanzaListener(new GroupChatMsgListener(context),
                new AndFilter(MessageTypeFilter.GROUPCHAT, MessageWithBodiesFilter.INSTANCE));
        // Each invitation is accepted at once by joining under the stored nickname; a failed join
        // is only logged.
        MultiUserChatManager.getInstanceFor(connection).addInvitationListener(new InvitationListener() {
            @Override
            public void invitationReceived(XMPPConnection conn, MultiUserChat room, String inviter,
                                           String reason, String password, Message message) {
                try {
                    room.join(PreferenceUtils.getNickname(context));
                } catch (Exception e) {
                    AppLog.e("join room error", e);
                }
            }
        });
        try {
            // Listeners are attached before connect, so no stanza arriving right after the
            // connection opens is missed.
            connection.connect();
        } catch (Exception e) {
            throw new SmackInvocationException(e);
        }
        con = connection;
        return con;
    }

    /**
     * Logs in unless this user is logged in already, and keeps the account for later reconnects.
     */
    public synchronized void login(String username, String password) throws SmackInvocationException {
        // If the same user is already authenticated, there is nothing to do. The check compares
        // against the stored user, not the connection's own user, and does not compare the
        // password.
        if (con != null && con.isAuthenticated() && username.equals(PreferenceUtils.getUser(context))) {
            return;
        }
        // Any other connection, including one for a different user, is closed before a fresh one
        // is opened.
        cleanup();
        XMPPTCPConnection connection = connect();
        try {
            connection.login(username, password);
        } catch (Exception e) {
            // A failed login leaves no half-open connection behind.
            cleanup();
            throw new SmackInvocationException(e);
        }
        // Falls back to the user name when the vCard has no nickname or cannot be loaded; a failed
        // load does not fail the login.
        String nickname = username;
        try {
            VCard vCard = VCardManager.getInstanceFor(connection).loadVCard();
            if (vCard.getNickName() != null) {
                nickname = vCard.getNickName();
            }
        } catch (Exception e) {
            AppLog.e("load own vcard error", e);
        }
        // Written only after a successful login, so reconnect never reuses credentials that were
        // rejected.
        PreferenceUtils.setLoginUser(context, username, password, nickname);
    }

    /**
     * Registers the account in-band, logs in and saves the vCard. Returns the new jid.
     */
    public synchronized String signupAndLogin(String username, String password, String nickname, byte[] avatar)
            throws SmackInvocationException {
        cleanup();
        XMPPTCPConnection connection = connect();
        try {
            AccountManager accountManager = AccountManager.getInstance(connection);
            // Smack refuses in-band registration over an unencrypted stream unless this flag is
            // set.
            accountManager.sensitiveOperationOverInsecureConnection(true);
            // A user name that already exists makes createAccount throw, which ends the whole
            // sign-up through the catch below.
            accountManager.createAccount(username, password);
            connection.login(username, password);
            VCard vCard = new VCard();
            vCard.setNickName(nickname);
            if (avatar != null) {
                vCard.setAvatar(avatar);
            }
            VCardManager.getInstanceFor(connection).saveVCard(vCard);
        } catch (Exception e) {
            // Any failure, including one after the account was created, closes the connection; the
            // account itself stays on the server.
            cleanup();
            throw new SmackInvocationException(e);
        }
        PreferenceUtils.setLoginUser(context, username, password, nickname);
        // getUser is the full jid with its resource, for example user@domain/hotline; the resource
        // is cut off before returning.
        return parseBareAddress(connection.getUser());
    }

    /**
     * Logs in again with the kept account; does nothing when none is kept.
     */
    public void reconnect() throws SmackInvocationException {
        String user = PreferenceUtils.getUser(context);
        if (user != null) {
            login(user, PreferenceUtils.getPassword(context));
        }
    }

    /**
     * Returns an authenticated connection or throws; it first tries one reconnect from the stored
     * credentials.
     */
    private XMPPTCPConnection loggedIn() throws SmackInvocationException {
        if (con == null || !con.isAuthenticated()) {
            reconnect();
        }
        // Still not authenticated here means no account was stored, since a failed login would
        // already have thrown.
        if (con == null || !con.isAuthenticated()) {
            throw new SmackInvocationException("not logged in");
        }
        return con;
    }

    /**
     * A registered user's profile, looked up by user name (the mobile number); null when no such
     * user exists.
     */
    public UserProfile search(String username) throws SmackInvocationException {
        // A bare user name gets the XMPP domain appended; anything containing @ is taken as a jid.
        String jid = username.contains("@") ? username : username + "@" + Constants.XMPP_DOMAIN;
        try {
            VCard vCard = VCardManager.getInstanceFor(loggedIn()).loadVCard(jid);
            return new UserProfile(jid, vCard.getNickName() != null ? vCard.getNickName() : username);
        } catch (XMPPException.XMPPErrorException e) {
            // item_not_found is the only error condition treated as "no such user"; any other
            // condition is rethrown.
            if (e.getXMPPError().getCondition() == XMPPError.Condition.item_not_found) {
                return null;
            }
            throw new SmackInvocationException(e);
        } catch (SmackException e) {
            throw new SmackInvocationException(e);
        }
    }

    public void sendChatMessage(String to, String body, String subject) throws SmackInvocationException {
        sendMessage(to, Message.Type.chat, body, subject);
    }

    public void sendGroupMessage(String roomJid, String body, String subject) throws SmackInvocationException {
        sendMessage(roomJid, Message.Type.groupchat, body, subject);
    }

    private void sendMessage(String to, Message.Type type, String body, String subject) throws SmackInvocationException {
        Message message = new Message(to, type);
        message.setBody(body);
        message.setSubject(subject);
        try {
            loggedIn().sendStanza(message);
        } catch (SmackException.NotConnectedException e) {
            throw new SmackInvocationException(e);
        }
    }

    /**
     * The room's name from its disco info, kept after the first lookup.
     */
    public String getGroupNameFromId(String roomJid) throws SmackException, XMPPException.XMPPErrorException {
        String name = groupNames.get(roomJid);
        if (name == null) {
            try {
                // SmackInvocationException from loggedIn is wrapped to fit this method's throws
                // clause.
                name = MultiUserChatManager.getInstanceFor(loggedIn()).getRoomInfo(roomJid).getName();
            } catch (SmackInvocationException e) {
                throw new SmackException(e);
            }
            // When the room info has no name, null is stored, and because get returns null either
            // way, the lookup repeats next time.
            groupNames.put(roomJid, name);
        }
        return name;
    }

    /**
     * Creates the room on the server's MUC service in the background, invites the members (their
     * jids) and sends the group-created notice into it.
     */
    public void createRoom(final String name, final ArrayList<SelectUserModel> members, final boolean persistent) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The room's local part is the lower-cased name, so names that differ only in
                    // case map to the same room.
                    String roomJid = name.toLowerCase() + "@conference." + Constants.XMPP_DOMAIN;
                    MultiUserChat muc = MultiUserChatManager.getInstanceFor(loggedIn()).getMultiUserChat(roomJid);
                    muc.create(PreferenceUtils.getNickname(context));
                    // The answer form starts from the server's defaults; only the room name and
                    // persistence are changed.
                    Form form = muc.getConfigurationForm().createAnswerForm();
                    form.setAnswer("muc#roomconfig_roomname", name);
                    form.setAnswer("muc#roomconfig_persistentroom", persistent);
                    muc.sendConfigurationForm(form);
                    groupNames.put(roomJid, name);
                    // Each member is made a room member before being invited, with the room name
                    // as the invitation reason.
                    for (SelectUserModel member : members) {
                        muc.grantMembership(member.getId());
                        muc.invite(member.getId(), name);
                    }
                    muc.sendMessage(context.getString(R.string.new_group_created));
                } catch (Exception e) {
                    AppLog.e("create room error", e);
                }
            }
        }).start();
    }

    /**
     * Closes the connection at once; MessageService drops it this way in order with its reconnects.
     */
    public synchronized void cleanup() {
        if (con != null) {
            // disconnect ends the stream, and clearing con makes the next call open a new
            // connection.
            con.disconnect();
            con = null;
        }
        // Room names belong to the old session, so they are cleared with it.
        groupNames.clear();
    }

    /**
     * Closes the connection in the background, for logout.
     */
    public void cleanupConnection() {
        // Runs on a new thread because cleanup blocks and waits for the instance lock.
        new Thread(new Runnable() {
            @Override
            public void run() {
                cleanup();
            }
        }).start();
    }
}
