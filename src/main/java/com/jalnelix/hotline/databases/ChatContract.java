/*
 * Every CONTENT_URI is the authority followed by the table name, and ChatProvider takes that last
 * path segment as the SQL table. The column constants are the SQL column names of its schema, and
 * callers use the same constants in their selections and ContentValues, so both sides stay in
 * step. BaseColumns adds the _ID key to each table.
 */
package com.jalnelix.hotline.databases;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Tables of chat.db, served by ChatProvider at content://com.jalnelix.hotline.provider/<table>.
 */
public final class ChatContract {

    /**
     * This authority is part of every CONTENT_URI below.
     */
    public static final String AUTHORITY = "com.jalnelix.hotline.provider";

    /**
     * Holds only constants and is never instantiated.
     */
    private ChatContract() {
    }

    private static Uri uri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    /** The users this user chats with. */
    public static final class ContactTable implements BaseColumns {
        public static final String TABLE_NAME = "contact";
        public static final Uri CONTENT_URI = uri(TABLE_NAME);
        /**
         * Unique in the schema, so one row per jid.
         */
        public static final String COLUMN_NAME_JID = "jid";
        public static final String COLUMN_NAME_NICKNAME = "nickname";
    }

    /** One row a conversation, 1:1 or group, keyed by the partner's or the room's jid. */
    public static final class ConversationTable implements BaseColumns {
        public static final String TABLE_NAME = "conversation";
        public static final Uri CONTENT_URI = uri(TABLE_NAME);
        /**
         * Unique in the schema; ChatActivity's markRead selects the row by this column.
         */
        public static final String COLUMN_NAME_JID = "jid";
        public static final String COLUMN_NAME_NICKNAME = "nickname";
        public static final String COLUMN_NAME_LATEST_MESSAGE = "latestmessage";
        public static final String COLUMN_NAME_TIME = "time";
        /**
         * Defaults to 0 in the schema; ChatActivity sets it back to 0 when the chat is shown or
         * left.
         */
        public static final String COLUMN_NAME_UNREAD = "unread";
        public static final String COLUMN_NAME_CHAT_TYPE = "chat_type";
    }

    /** Every message, incoming or sent, of every conversation. */
    public static final class MessageTable implements BaseColumns {
        public static final String TABLE_NAME = "message";
        public static final Uri CONTENT_URI = uri(TABLE_NAME);
        /**
         * The conversation's jid, partner or room, which ChatActivity filters on; the sender is
         * kept separately.
         */
        public static final String COLUMN_NAME_JID = "jid";
        public static final String COLUMN_NAME_SENDER = "sender";
        public static final String COLUMN_NAME_BODY = "body";
        /**
         * ChatActivity stores 1 for text and 5 for a picture.
         */
        public static final String COLUMN_NAME_TYPE = "type";
        /**
         * 1 marks an incoming message; ChatActivity compares this column with 1 to pick the row's
         * side.
         */
        public static final String COLUMN_NAME_INCOMING = "incoming";
        /**
         * For a sent picture, this holds the first uploaded URL.
         */
        public static final String COLUMN_NAME_FILE_PATH = "file_path";
        public static final String COLUMN_NAME_STANZA_ID = "stanza_id";
        public static final String COLUMN_NAME_TIME = "time";
    }
}
