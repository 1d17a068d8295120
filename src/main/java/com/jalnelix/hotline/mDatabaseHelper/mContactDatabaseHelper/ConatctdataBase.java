package com.jalnelix.hotline.mDatabaseHelper.mContactDatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ConatctdataBase extends SQLiteOpenHelper {
    public static final String ADD_PRODUCT_TABLE = "mConatctTable";
    public static ArrayList<mConatctMdel> Video_table = new ArrayList<>();
    private static final String DATABASE_NAME = "UserContatcModel";
    private static final int DATABASE_VERSION = 1;
    private static final String KEY_ID = "id";
    private static final String KEY_LAST_SEEN = "lastseen1";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_VIDEO_ID = "userid";
    private static final String KEY_VIDEO_IMAGE = "Imageopath";
    private static final String KEY_VIDEO_NAME = "username";

    public ConatctdataBase(Context mcon) {
        super(mcon, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CUSTOMER_TABLE = "CREATE TABLE " + ADD_PRODUCT_TABLE + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_VIDEO_ID + " TEXT," + KEY_VIDEO_NAME + " TEXT," + KEY_VIDEO_IMAGE + " TEXT,"
                + KEY_LAST_SEEN + " TEXT," + KEY_PHONE + " TEXT" + ");";
        db.execSQL(CREATE_CUSTOMER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + ADD_PRODUCT_TABLE);
        onCreate(db);
    }

    public void addConatcts(mConatctMdel custList) {
        //Open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO_ID, custList.getUserid());
        values.put(KEY_VIDEO_NAME, custList.getName());
        values.put(KEY_VIDEO_IMAGE, custList.getImage());
        values.put(KEY_LAST_SEEN, custList.getLastseen());
        values.put(KEY_PHONE, custList.getPhone());
        System.out.println("------values added are------ " + values);
        db.insert(ADD_PRODUCT_TABLE, null, values);
        System.out.println("------database created is------ " + db);
        db.close(); // Closing database connection
    }

    public ArrayList<mConatctMdel> getAllImages() {
        ArrayList<mConatctMdel> video_list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + ADD_PRODUCT_TABLE;
        SQLiteDatabase db_video = this.getWritableDatabase();
        Cursor cursor = db_video.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                mConatctMdel getset = new mConatctMdel();
                getset.setUserid(cursor.getString(1));
                getset.setName(cursor.getString(2));
                getset.setImage(cursor.getString(3));
                getset.setLastseen(cursor.getString(4));
                getset.setPhone(cursor.getString(5));
                video_list.add(getset);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return video_list;
    }

    public ArrayList<mConatctMdel> getAllImages1(String cat_id) {
        ArrayList<mConatctMdel> video_list = new ArrayList<>();
        String selectQuery = "SELECT *  FROM " + ADD_PRODUCT_TABLE + "  where " + KEY_VIDEO_ID + "= ?";
        SQLiteDatabase db_video = this.getWritableDatabase();
        Cursor cursor = db_video.rawQuery(selectQuery, new String[]{cat_id});
        if (cursor.moveToFirst()) {
            do {
                mConatctMdel getset = new mConatctMdel();
                getset.setUserid(cursor.getString(1));
                getset.setName(cursor.getString(2));
                getset.setImage(cursor.getString(3));
                getset.setLastseen(cursor.getString(4));
                getset.setPhone(cursor.getString(5));

                video_list.add(getset);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return video_list;
    }

    /** The cached contact's user id for this phone number, or "" when none is cached. */
    public String getUserId(String phone) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + KEY_VIDEO_ID + " FROM " + ADD_PRODUCT_TABLE + " where " + KEY_PHONE + " = ?", new String[]{phone});
        String userid = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        close(); // Closing database connection, as addConatcts does
        return userid;
    }

    public void deletedataCustomerPd() {
        SQLiteDatabase database = getReadableDatabase();
        database.execSQL("delete from " + ADD_PRODUCT_TABLE);
        System.err.println("hello======");
        database.close();
    }
}
