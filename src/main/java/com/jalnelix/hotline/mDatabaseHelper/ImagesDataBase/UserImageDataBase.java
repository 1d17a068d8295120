/*
 * Keeps a local SQLite table of user image records, where each row holds a user id, a user name
 * and an image path string, in a database named "CallModels". The SQLiteOpenHelper base creates
 * the table on first open and, when the version rises, drops and recreates it, so stored rows do
 * not survive an upgrade. Callers insert UserImageModel objects with addImages. They read them
 * back as lists, either every row or the rows for one user id, and they can delete by user id,
 * clear the table or count its rows.
 */
package com.jalnelix.hotline.mDatabaseHelper.ImagesDataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class UserImageDataBase extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "ImagesTable";
    /**
     * A static list of UserImageModel shared by every instance of this helper; the methods below
     * build fresh lists rather than fill this one.
     */
    public static ArrayList<UserImageModel> Video_table = new ArrayList<>();
    private static final String DATABASE_NAME = "CallModels";
    /**
     * Raising this number makes the helper call onUpgrade, which discards every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String KEY_ID = "id";
    private static final String KEY_USER_ID = "userid";
    /**
     * Inserts and the CREATE statement use this literal as the column name, so changing it alters
     * the schema that existing databases already hold.
     */
    private static final String KEY_USER_IMAGE = "Imageopath";
    private static final String KEY_USER_NAME = "username";

    public UserImageDataBase(Context mcon) {
        super(mcon, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order is id, userid, username, Imageopath, and the read methods use positions
        // 1 to 3 in exactly this order. Because id is INTEGER PRIMARY KEY and addImages never sets
        // it, SQLite assigns it on each insert.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_USER_ID + " TEXT," + KEY_USER_NAME + " TEXT," + KEY_USER_IMAGE + " TEXT" + ");";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void addImages(UserImageModel image) {
        //Open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();
        // No id is put, so SQLite picks the row key; a getter returning null stores NULL in that
        // column.
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, image.getUser_id());
        values.put(KEY_USER_NAME, image.getUser_name());
        values.put(KEY_USER_IMAGE, image.getUser_image());
        System.out.println("------values added are------ " + values);
        // SQLiteDatabase.insert signals failure by returning -1 instead of throwing, and this
        // method passes nothing back to its caller.
        db.insert(TABLE_NAME, null, values);
        System.out.println("------database created is------ " + db);
        db.close(); // Closing database connection
    }

    public ArrayList<UserImageModel> getAllImages() {
        ArrayList<UserImageModel> images = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // On an empty table moveToFirst returns false, so the caller gets an empty list, never
        // null.
        if (cursor.moveToFirst()) {
            do {
                UserImageModel image = new UserImageModel();
                // Position 0, the row id, is skipped, so the models carry no database key.
                image.setUser_id(cursor.getString(1));
                image.setUser_name(cursor.getString(2));
                image.setUser_image(cursor.getString(3));
                images.add(image);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }

    public ArrayList<UserImageModel> getImagesByUserId(String user_id) {
        ArrayList<UserImageModel> images = new ArrayList<>();
        // The placeholder binds user_id as a value rather than splicing it into the SQL text.
        String selectQuery = "SELECT *  FROM " + TABLE_NAME + "  where " + KEY_USER_ID + "= ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{user_id});
        if (cursor.moveToFirst()) {
            do {
                UserImageModel image = new UserImageModel();
                image.setUser_id(cursor.getString(1));
                image.setUser_name(cursor.getString(2));
                image.setUser_image(cursor.getString(3));
                images.add(image);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return images;
    }

    public void deleteImage(UserImageModel image) {
        SQLiteDatabase db = this.getWritableDatabase();
        System.err.println("VIIIII=====" + image.getUser_id());
        // Matches on userid, so every image row for that user is removed, not only this one.
        // String.valueOf turns a null id into the text "null", which then matches only rows
        // storing that text.
        db.delete(TABLE_NAME, KEY_USER_ID + " = ?",
                new String[]{String.valueOf(image.getUser_id())});
        db.close();
    }

    public void deleteImageTable() {
        SQLiteDatabase database = getReadableDatabase();
        // Removes all rows but keeps the table, so later inserts work without recreating it.
        database.execSQL("delete from " + TABLE_NAME);
        System.err.println("hello======");
        database.close();
    }

    public int getImageCount() {
        // Counts by fetching every row and asking the cursor for its size; an empty table gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }
}
