package com.jalnelix.hotline.mDatabaseHelper.ImagesDataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class UserImageDataBase extends SQLiteOpenHelper {
    public static final String ADD_PRODUCT_TABLE = "ImagesTable";
    public static ArrayList<UserImageModel> Video_table = new ArrayList<>();
    private static final String DATABASE_NAME = "CallModels";
    private static final int DATABASE_VERSION = 1;
    private static final String KEY_ID = "id";
    private static final String KEY_VIDEO_ID = "userid";
    private static final String KEY_VIDEO_IMAGE = "Imageopath";
    private static final String KEY_VIDEO_NAME = "username";

    public UserImageDataBase(Context mcon) {
        super(mcon, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CUSTOMER_TABLE = "CREATE TABLE " + ADD_PRODUCT_TABLE + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_VIDEO_ID + " TEXT," + KEY_VIDEO_NAME + " TEXT," + KEY_VIDEO_IMAGE + " TEXT" + ");";
        db.execSQL(CREATE_CUSTOMER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + ADD_PRODUCT_TABLE);
        onCreate(db);
    }

    public void addImages(UserImageModel custList) {
        //Open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO_ID, custList.getUser_id());
        values.put(KEY_VIDEO_NAME, custList.getUser_name());
        values.put(KEY_VIDEO_IMAGE, custList.getUser_image());
        System.out.println("------values added are------ " + values);
        db.insert(ADD_PRODUCT_TABLE, null, values);
        System.out.println("------database created is------ " + db);
        db.close(); // Closing database connection
    }

    public ArrayList<UserImageModel> getAllImages() {
        ArrayList<UserImageModel> video_list = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + ADD_PRODUCT_TABLE;
        SQLiteDatabase db_video = this.getWritableDatabase();
        Cursor cursor = db_video.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                UserImageModel getset = new UserImageModel();
                getset.setUser_id(cursor.getString(1));
                getset.setUser_name(cursor.getString(2));
                getset.setUser_image(cursor.getString(3));
                video_list.add(getset);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return video_list;
    }

    public ArrayList<UserImageModel> getAllImages1(String cat_id) {
        ArrayList<UserImageModel> video_list = new ArrayList<>();
        String selectQuery = "SELECT *  FROM " + ADD_PRODUCT_TABLE + "  where " + KEY_VIDEO_ID + "= ?";
        SQLiteDatabase db_video = this.getWritableDatabase();
        Cursor cursor = db_video.rawQuery(selectQuery, new String[]{cat_id});
        if (cursor.moveToFirst()) {
            do {
                UserImageModel getset = new UserImageModel();
                getset.setUser_id(cursor.getString(1));
                getset.setUser_name(cursor.getString(2));
                getset.setUser_image(cursor.getString(3));
                video_list.add(getset);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return video_list;
    }

    public void deleteVideo(UserImageModel contact) {
        SQLiteDatabase db = this.getWritableDatabase();
        System.err.println("VIIIII=====" + contact.getUser_id());
        db.delete(ADD_PRODUCT_TABLE, KEY_VIDEO_ID + " = ?",
                new String[]{String.valueOf(contact.getUser_id())});
        db.close();
    }

    public void deletedataCustomerPd() {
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
