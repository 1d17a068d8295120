/*
 * Each operation resolves the table from the URI and opens the database through db(). There is no
 * URI matching: whatever the last path segment is goes straight to SQLite as the table name, and
 * selections pass through unchanged. Writes notify observers on the URI they were given. Queries
 * register their cursor for change notices on that same URI.
 */
package com.jalnelix.hotline.databases;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.jalnelix.hotline.databases.ChatContract.ContactTable;
import com.jalnelix.hotline.databases.ChatContract.ConversationTable;
import com.jalnelix.hotline.databases.ChatContract.MessageTable;

/**
 * Serves the tables of ChatContract from chat.db; the table is the URI's last path segment.
 */
public class ChatProvider extends ContentProvider {

    private static final String DATABASE_NAME = "chat.db";
    /**
     * Version 1 with an empty onUpgrade: raising this number would keep the old tables as they
     * are.
     */
    private static final int DATABASE_VERSION = 1;

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Only configures the helper; the file is created and onCreate runs on the first
        // getWritableDatabase call.
        helper = new SQLiteOpenHelper(getContext(), DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE jid makes a second insert of the same jid fail instead of adding a
                // duplicate.
                db.execSQL("CREATE TABLE " + ContactTable.TABLE_NAME + " (" + ContactTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + ContactTable.COLUMN_NAME_JID + " TEXT UNIQUE, " + ContactTable.COLUMN_NAME_NICKNAME + " TEXT)");
                db.execSQL("CREATE TABLE " + ConversationTable.TABLE_NAME + " (" + ConversationTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + ConversationTable.COLUMN_NAME_JID + " TEXT UNIQUE, " + ConversationTable.COLUMN_NAME_NICKNAME + " TEXT, "
                        + ConversationTable.COLUMN_NAME_LATEST_MESSAGE + " TEXT, " + ConversationTable.COLUMN_NAME_TIME + " INTEGER, "
                        + ConversationTable.COLUMN_NAME_UNREAD + " INTEGER DEFAULT 0, " + ConversationTable.COLUMN_NAME_CHAT_TYPE + " TEXT)");
                // Message rows have no unique column, so the same stanza_id can be stored twice.
                db.execSQL("CREATE TABLE " + MessageTable.TABLE_NAME + " (" + MessageTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + MessageTable.COLUMN_NAME_JID + " TEXT, " + MessageTable.COLUMN_NAME_SENDER + " TEXT, "
                        + MessageTable.COLUMN_NAME_BODY + " TEXT, " + MessageTable.COLUMN_NAME_TYPE + " INTEGER, "
                        + MessageTable.COLUMN_NAME_INCOMING + " INTEGER, " + MessageTable.COLUMN_NAME_FILE_PATH + " TEXT, "
                        + MessageTable.COLUMN_NAME_STANZA_ID + " TEXT, " + MessageTable.COLUMN_NAME_TIME + " INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    // Logout deletes chat.db; the next access then starts a new one.
    private SQLiteDatabase db() {
        if (!getContext().getDatabasePath(DATABASE_NAME).exists()) {
            helper.close();
        }
        return helper.getWritableDatabase();
    }

    private static String table(Uri uri) {
        // Example: .../conversation gives "conversation", but a URI with an id appended, such as
        // .../message/5, gives "5".
        return uri.getLastPathSegment();
    }

    private void notifyChange(Uri uri) {
        Context context = getContext();
        // A null observer means no observer is left out of the notice.
        context.getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No grouping or having clause; columns and order come straight from the caller.
        Cursor cursor = db().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
        // Lets the cursor's observers hear the notifyChange calls made on this URI.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when a row is rejected, such as a duplicate jid, so the
        // returned URI then ends in -1.
        long id = db().insert(table(uri), null, values);
        // Observers are notified even when the insert was rejected.
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // A selection that matches nothing returns 0 but still notifies.
        int count = db().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every row of the table.
        int count = db().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
