/*
 * Records a call log in the SQLite database "CallHistory", one row per call with user name, image
 * path, sender and receiver ids, status, type and time, all stored as text. The helper creates the
 * table on first open and drops and recreates it on a version change, which loses the log. addCall
 * writes one CallModels. getCallHistory and getCallsById turn rows back into CallModels by column
 * position, deleteCallTable clears the rows and getCallCount counts them.
 */
package com.jalnelix.hotline.mDatabaseHelper.mCallloghistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class CallHistoryDatabase extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "CallTable";
    public static ArrayList<CallModels> Video_table = new ArrayList<>();
    private static final String DATABASE_NAME = "CallHistory";
    private static final int DATABASE_VERSION = 1;
    private static final String KEY_CALL_STATUS = "callstatus";
    private static final String KEY_CALL_TYPE = "calltype";
    private static final String KEY_ID = "id";
    private static final String KEY_RECIVER_ID = "receiverid";
    private static final String KEY_SENDER_ID = "senderid";
    private static final String KEY_TIME = "time";
    private static final String KEY_USER_IMAGE = "Imageopath";
    private static final String KEY_USER_NAME = "username";

    public CallHistoryDatabase(Context mcon) {
        super(mcon, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order is id, username, Imageopath, senderid, receiverid, callstatus,
        // calltype, time. Both read methods depend on positions 1 to 7 following it, so a new
        // column must go at the end or every index must shift.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_USER_NAME + " TEXT," +
                KEY_USER_IMAGE + " TEXT," +
                KEY_SENDER_ID + " TEXT," +
                KEY_RECIVER_ID + " TEXT," +
                KEY_CALL_STATUS + " TEXT," +
                KEY_CALL_TYPE + " TEXT," +
                KEY_TIME + " TEXT" + ");";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Upgrading discards the whole call log instead of migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void addCall(CallModels call) {
        //Open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();
        // The id is left for SQLite to assign, since the key is INTEGER PRIMARY KEY.
        ContentValues values = new ContentValues();
        values.put(KEY_USER_NAME, call.getUsername());
        values.put(KEY_USER_IMAGE, call.getImageopath());
        values.put(KEY_SENDER_ID, call.getSenderid());
        values.put(KEY_RECIVER_ID, call.getReceiverid());
        values.put(KEY_CALL_STATUS, call.getCallstatus());
        values.put(KEY_CALL_TYPE, call.getCalltype());
        values.put(KEY_TIME, call.getTime());
        System.out.println("------values added are------ " + values);
        db.insert(TABLE_NAME, null, values);
        System.out.println("------database created is------ " + db);
        db.close(); // Closing database connection
    }

    public ArrayList<CallModels> getCallHistory() {
        ArrayList<CallModels> calls = new ArrayList<>();
        // There is no ORDER BY, so SQLite does not promise any row order; a caller that needs
        // newest-first must sort, and time is text, so it sorts as a string.
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                CallModels call = new CallModels();
                // Position 0, the id, is not copied into the model, so results from this method
                // cannot supply the key that getCallsById takes.
                call.setUsername(cursor.getString(1));
                call.setImageopath(cursor.getString(2));
                call.setSenderid(cursor.getString(3));
                call.setReceiverid(cursor.getString(4));
                call.setCallstatus(cursor.getString(5));
                call.setCalltype(cursor.getString(6));
                call.setTime(cursor.getString(7));
                calls.add(call);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return calls;
    }

    public ArrayList<CallModels> getCallsById(String id) {
        ArrayList<CallModels> calls = new ArrayList<>();
        // Filters on the primary key, so the list holds zero or one call. Integer affinity
        // converts the bound text, so "5" finds the row whose id is 5.
        String selectQuery = "SELECT *  FROM " + TABLE_NAME + "  where " + KEY_ID + "= ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{id});
        if (cursor.moveToFirst()) {
            do {
                CallModels call = new CallModels();
                call.setUsername(cursor.getString(1));
                call.setImageopath(cursor.getString(2));
                call.setSenderid(cursor.getString(3));
                call.setReceiverid(cursor.getString(4));
                call.setCallstatus(cursor.getString(5));
                call.setCalltype(cursor.getString(6));
                call.setTime(cursor.getString(7));


                calls.add(call);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return calls;
    }

    public void deleteCallTable() {
        SQLiteDatabase database = getReadableDatabase();
        // Clears every logged call but keeps the table in place.
        database.execSQL("delete from " + TABLE_NAME);
        System.err.println("hello======");
        database.close();
    }

    public int getCallCount() {
        // Fetches every row and returns the cursor's row count, 0 when the log is empty.
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }
}
