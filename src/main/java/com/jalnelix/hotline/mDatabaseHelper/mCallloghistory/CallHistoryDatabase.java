package com.jalnelix.hotline.mDatabaseHelper.mCallloghistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class CallHistoryDatabase extends SQLiteOpenHelper {
    public static final String ADD_PRODUCT_TABLE = "CallTable";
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
        String CREATE_CUSTOMER_TABLE = "CREATE TABLE " + ADD_PRODUCT_TABLE + "(" + KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_USER_NAME + " TEXT," +
                KEY_USER_IMAGE + " TEXT," +
                KEY_SENDER_ID + " TEXT," +
                KEY_RECIVER_ID + " TEXT," +
                KEY_CALL_STATUS + " TEXT," +
                KEY_CALL_TYPE + " TEXT," +
                KEY_TIME + " TEXT" + ");";
        db.execSQL(CREATE_CUSTOMER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + ADD_PRODUCT_TABLE);
        onCreate(db);
    }

    public void addCall(CallModels custList) {
        //Open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_USER_NAME, custList.getUsername());
        values.put(KEY_USER_IMAGE, custList.getImageopath());
        values.put(KEY_SENDER_ID, custList.getSenderid());
        values.put(KEY_RECIVER_ID, custList.getReceiverid());
        values.put(KEY_CALL_STATUS, custList.getCallstatus());
        values.put(KEY_CALL_TYPE, custList.getCalltype());
        values.put(KEY_TIME, custList.getTime());
        System.out.println("------values added are------ " + values);
        db.insert(ADD_PRODUCT_TABLE, null, values);
        System.out.println("------database created is------ " + db);
        db.close(); // Closing database connection
    }

    public ArrayList<CallModels> getCallHistory() {
        ArrayList<CallModels> video_list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + ADD_PRODUCT_TABLE;
        SQLiteDatabase db_video = this.getWritableDatabase();
        Cursor cursor = db_video.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                CallModels getset = new CallModels();
                getset.setUsername(cursor.getString(1));
                getset.setImageopath(cursor.getString(2));
                getset.setSenderid(cursor.getString(3));
                getset.setReceiverid(cursor.getString(4));
                getset.setCallstatus(cursor.getString(5));
                getset.setCalltype(cursor.getString(6));
                getset.setTime(cursor.getString(7));
                video_list.add(getset);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return video_list;
    }

    public ArrayList<CallModels> getAllImages1(String cat_id) {
        ArrayList<CallModels> video_list = new ArrayList<>();
        String selectQuery = "SELECT *  FROM " + ADD_PRODUCT_TABLE + "  where " + KEY_ID + "= ?";
        SQLiteDatabase db_video = this.getWritableDatabase();
        Cursor cursor = db_video.rawQuery(selectQuery, new String[]{cat_id});
        if (cursor.moveToFirst()) {
            do {
                CallModels getset = new CallModels();
                getset.setUsername(cursor.getString(1));
                getset.setImageopath(cursor.getString(2));
                getset.setSenderid(cursor.getString(3));
                getset.setReceiverid(cursor.getString(4));
                getset.setCallstatus(cursor.getString(5));
                getset.setCalltype(cursor.getString(6));
                getset.setTime(cursor.getString(7));


                video_list.add(getset);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return video_list;
    }

    public void deleteCallTable() {
        SQLiteDatabase database = getReadableDatabase();
        database.execSQL("delete from " + ADD_PRODUCT_TABLE);
        System.err.println("hello======");
        database.close();
    }

    public int getCustomerCount() {
        String countQuery = "SELECT  * FROM " + ADD_PRODUCT_TABLE;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }
}
