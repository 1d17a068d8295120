/*
 * Keeps the XMPP connection in step with the network and writes incoming messages into the
 * message, conversation and contact tables through the content resolver. As an IntentService it
 * handles one intent at a time on a worker thread. Because of that, the duplicate check and the
 * insert for one received message never overlap with another intent handled here. storeMessage and
 * saveContact are public and static, so code outside the service can write the same rows the same
 * way.
 */
package com.jalnelix.hotline.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.jalnelix.hotline.SmackInvocationException;
import com.jalnelix.hotline.databases.ChatContract.ContactTable;
import com.jalnelix.hotline.databases.ChatContract.ConversationTable;
import com.jalnelix.hotline.databases.ChatContract.MessageTable;
import com.jalnelix.hotline.model.UserProfile;
import com.jalnelix.hotline.receivers.NetworkReceiver;
import com.jalnelix.hotline.utils.AppLog;
import com.jalnelix.hotline.xmpp.SmackHelper;

/**
 * Works through its intents one at a time in the background: CONNECT logs in with the kept
 * account, NETWORK_STATUS reconnects or drops the connection, MESSAGE_RECEIVED stores a message
 * from the XMPP listeners and its conversation.
 */
public class MessageService extends IntentService {

    /**
     * Each action is compared exactly against intent.getAction(), and an intent with any other
     * action is ignored.
     */
    public static final String ACTION_CONNECT = "com.jalnelix.hotline.intent.action.CONNECT";
    public static final String ACTION_NETWORK_STATUS = "com.jalnelix.hotline.intent.action.NETWORK_STATUS";
    public static final String ACTION_MESSAGE_RECEIVED = "com.jalnelix.hotline.intent.action.MESSAGE_RECEIVED";

    public MessageService() {
        super("MessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent can be handed a null intent, and there is nothing to do with one.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        try {
            if (ACTION_CONNECT.equals(action)) {
                SmackHelper.getInstance(this).reconnect();
            } else if (ACTION_NETWORK_STATUS.equals(action)) {
                // A missing extra counts as disconnected, so cleanup runs.
                if (intent.getBooleanExtra(NetworkReceiver.EXTRA_DATA_NAME_NETWORK_CONNECTED, false)) {
                    SmackHelper.getInstance(this).reconnect();
                } else {
                    SmackHelper.getInstance(this).cleanup();
                }
            } else if (ACTION_MESSAGE_RECEIVED.equals(action)) {
                storeReceived(intent);
            }
        } catch (SmackInvocationException e) {
            // Only SmackInvocationException is caught here; it is logged with the action name and
            // the intent is then dropped without a retry.
            AppLog.e(String.format("%s failed", action), e);
        }
    }

    /**
     * Skips a stanza already stored for this jid, resolves the sender and conversation names, then
     * stores the message as incoming.
     */
    private void storeReceived(Intent intent) throws SmackInvocationException {
        String jid = intent.getStringExtra("com.jalnelix.hotline.From");
        String stanzaId = intent.getStringExtra("stanza_id");
        boolean group = "group_chat".equals(intent.getStringExtra("chat_type"));
        ContentResolver resolver = getContentResolver();
        // Without a stanza id there is nothing to match on, so such a message is stored every time
        // it is delivered.
        if (stanzaId != null) {
            Cursor c = resolver.query(MessageTable.CONTENT_URI, new String[]{MessageTable._ID},
                    MessageTable.COLUMN_NAME_JID + " = ? AND " + MessageTable.COLUMN_NAME_STANZA_ID + " = ?",
                    new String[]{jid, stanzaId}, null);
            // Any matching row means the stanza was stored before. For example, a redelivered
            // message with the same jid and stanza_id is dropped here.
            boolean seen = c.moveToFirst();
            c.close();
            if (seen) {
                return;
            }
        }
        // In a group chat the sender is the member nickname from the intent and the conversation
        // takes the group name. In a one-to-one chat, both are the partner's nickname.
        String sender = group ? intent.getStringExtra("group_user_nickname") : nicknameOf(this, jid);
        String nickname = group ? intent.getStringExtra("com.jalnelix.hotline.GroupName") : sender;
        // The message type defaults to 1 when the intent carries none.
        storeMessage(this, jid, nickname, group ? "group_chat" : "single_chat", sender,
                intent.getStringExtra("com.jalnelix.hotline.MessageBody"),
                intent.getIntExtra("com.jalnelix.hotline.Type", 1),
                intent.getStringExtra("com.jalnelix.hotline.FilePath"), stanzaId, true);
    }

    /**
     * The partner's nickname from the contact table, else from his vCard, which is then kept there.
     */
    private static String nicknameOf(Context context, String jid) throws SmackInvocationException {
        Cursor c = context.getContentResolver().query(ContactTable.CONTENT_URI, new String[]{ContactTable.COLUMN_NAME_NICKNAME},
                ContactTable.COLUMN_NAME_JID + " = ?", new String[]{jid}, null);
        String nickname = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        // The vCard search runs only when the table has no row or a null nickname. Its result is
        // saved, so the next message from this jid is answered from the table.
        if (nickname == null) {
            UserProfile user = SmackHelper.getInstance(context).search(jid);
            // When no user is found, the jid's user part is used; for example, user@host gives
            // user.
            nickname = user != null ? user.getNickname() : jid.split("@")[0];
            saveContact(context, jid, nickname);
        }
        return nickname;
    }

    /**
     * Works as an upsert by jid: the update runs first, and a new row is inserted only when the
     * update changed nothing. Repeated saves therefore leave one row per jid.
     */
    public static void saveContact(Context context, String jid, String nickname) {
        ContentValues values = new ContentValues();
        values.put(ContactTable.COLUMN_NAME_JID, jid);
        values.put(ContactTable.COLUMN_NAME_NICKNAME, nickname);
        ContentResolver resolver = context.getContentResolver();
        if (resolver.update(ContactTable.CONTENT_URI, values, ContactTable.COLUMN_NAME_JID + " = ?", new String[]{jid}) == 0) {
            resolver.insert(ContactTable.CONTENT_URI, values);
        }
    }

    /**
     * Adds a message and brings its conversation's latest message and time up to date; an
     * incoming one also counts as unread.
     */
    public static void storeMessage(Context context, String jid, String nickname, String chatType, String sender,
                                    String body, int type, String filePath, String stanzaId, boolean incoming) {
        // One timestamp is shared by the message and its conversation, so the conversation's time
        // equals that of its latest message.
        long now = System.currentTimeMillis();
        ContentResolver resolver = context.getContentResolver();
        ContentValues message = new ContentValues();
        message.put(MessageTable.COLUMN_NAME_JID, jid);
        message.put(MessageTable.COLUMN_NAME_SENDER, sender);
        message.put(MessageTable.COLUMN_NAME_BODY, body);
        message.put(MessageTable.COLUMN_NAME_TYPE, type);
        message.put(MessageTable.COLUMN_NAME_INCOMING, incoming ? 1 : 0);
        message.put(MessageTable.COLUMN_NAME_FILE_PATH, filePath);
        message.put(MessageTable.COLUMN_NAME_STANZA_ID, stanzaId);
        message.put(MessageTable.COLUMN_NAME_TIME, now);
        resolver.insert(MessageTable.CONTENT_URI, message);

        // The current unread count is read so it can be carried forward; a conversation with no
        // row starts from 0.
        int unread = 0;
        Cursor c = resolver.query(ConversationTable.CONTENT_URI, new String[]{ConversationTable.COLUMN_NAME_UNREAD},
                ConversationTable.COLUMN_NAME_JID + " = ?", new String[]{jid}, null);
        boolean exists = c.moveToFirst();
        if (exists) {
            unread = c.getInt(0);
        }
        c.close();
        // Every column is rewritten on each message, so the nickname and chat type follow the
        // latest one stored.
        ContentValues conversation = new ContentValues();
        conversation.put(ConversationTable.COLUMN_NAME_JID, jid);
        conversation.put(ConversationTable.COLUMN_NAME_NICKNAME, nickname);
        conversation.put(ConversationTable.COLUMN_NAME_LATEST_MESSAGE, body);
        conversation.put(ConversationTable.COLUMN_NAME_TIME, now);
        // An outgoing message keeps the count unchanged, while an incoming one adds one. For
        // example, 2 unread stays 2 after a sent message and becomes 3 after a received one.
        conversation.put(ConversationTable.COLUMN_NAME_UNREAD, incoming ? unread + 1 : unread);
        conversation.put(ConversationTable.COLUMN_NAME_CHAT_TYPE, chatType);
        // exists decides between update and insert, so this path adds a conversation row only for
        // a jid that has none yet.
        if (exists) {
            resolver.update(ConversationTable.CONTENT_URI, conversation, ConversationTable.COLUMN_NAME_JID + " = ?", new String[]{jid});
        } else {
            resolver.insert(ConversationTable.CONTENT_URI, conversation);
        }
    }
}
