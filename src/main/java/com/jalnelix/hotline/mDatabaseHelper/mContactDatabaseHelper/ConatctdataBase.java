/*
 * Caches contacts in the SQLite database "UserContatcModel", each row holding user id, name, image
 * path, last-seen value and phone as text. The helper creates the table on first open and drops
 * and recreates it on a version change. addConatcts inserts one contact, and getAllContacts and
 * getContactsByUserId rebuild mConatctMdel objects by column position. getUserId maps a phone
 * number to a cached user id, and deleteContactTable clears the rows.
 */
package com.jalnelix.hotline.mDatabaseHelper.mContactDatabaseHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ConatctdataBase extends SQLiteOpenHelper {
    public static final String TABLE_NAME = "mConatctTable";
    public static ArrayList<mConatctMdel> Video_table = new ArrayList<>();
    private static final String DATABASE_NAME = "UserContatcModel";
    private static final int DATABASE_VERSION = 1;
    private static final String KEY_ID = "id";
    /**
     * The stored column name is this literal, used by inserts and by the CREATE statement.
     */
    private static final String KEY_LAST_SEEN = "lastseen1";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_USER_ID = "userid";
    private static final String KEY_USER_IMAGE = "Imageopath";
    private static final String KEY_USER_NAME = "username";

    public ConatctdataBase(Context mcon) {
        super(mcon, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order is id, userid, username, Imageopath, lastseen1, phone, and the read
        // methods use positions 1 to 5 in exactly this order.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_USER_ID + " TEXT," + KEY_USER_NAME + " TEXT," + KEY_USER_IMAGE + " TEXT,"
                + KEY_LAST_SEEN + " TEXT," + KEY_PHONE + " TEXT" + ");";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // A version change drops the cached contacts, which then need adding again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public void addConatcts(mConatctMdel contact) {
        //Open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();
        // Nothing makes userid or phone unique, so adding the same contact twice stores two rows
        // and getContactsByUserId then returns both.
        ContentValues values = new ContentValues();
        values.put(KEY_USER_ID, contact.getUserid());
        values.put(KEY_USER_NAME, contact.getName());
        values.put(KEY_USER_IMAGE, contact.getImage());
        values.put(KEY_LAST_SEEN, contact.getLastseen());
        values.put(KEY_PHONE, contact.getPhone());
        System.out.println("------values added are------ " + values);
        db.insert(TABLE_NAME, null, values);
        System.out.println("------database created is------ " + db);
        db.close(); // Closing database connection
    }

    public ArrayList<mConatctMdel> getAllContacts() {
        ArrayList<mConatctMdel> contacts = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        // The full table is read into memory with no ORDER BY, so the order of the list is
        // whatever SQLite returns.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                mConatctMdel contact = new mConatctMdel();
                // Position 0, the row id, is skipped, so the models hold no database key.
                contact.setUserid(cursor.getString(1));
                contact.setName(cursor.getString(2));
                contact.setImage(cursor.getString(3));
                contact.setLastseen(cursor.getString(4));
                contact.setPhone(cursor.getString(5));
                contacts.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contacts;
    }

    public ArrayList<mConatctMdel> getContactsByUserId(String user_id) {
        ArrayList<mConatctMdel> contacts = new ArrayList<>();
        // The placeholder binds user_id as data, and the comparison is exact text, so ids
        // differing only in case or spacing do not match.
        String selectQuery = "SELECT *  FROM " + TABLE_NAME + "  where " + KEY_USER_ID + "= ?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{user_id});
        if (cursor.moveToFirst()) {
            do {
                mConatctMdel contact = new mConatctMdel();
                contact.setUserid(cursor.getString(1));
                contact.setName(cursor.getString(2));
                contact.setImage(cursor.getString(3));
                contact.setLastseen(cursor.getString(4));
                contact.setPhone(cursor.getString(5));

                contacts.add(contact);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contacts;
    }

    /** The cached contact's user id for this phone number, or "" when none is cached. */
    public String getUserId(String phone) {
        // Only userid is selected, so it sits at position 0. The phone is compared as exact text,
        // so "+1 555" and "1555" are different keys.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT " + KEY_USER_ID + " FROM " + TABLE_NAME + " where " + KEY_PHONE + " = ?", new String[]{phone});
        // If several rows share the phone, the first one the cursor returns wins. A matching row
        // whose userid is NULL yields null, not the empty string.
        String userid = cursor.moveToFirst() ? cursor.getString(0) : "";
        cursor.close();
        close(); // Closing database connection, as addConatcts does
        return userid;
    }

    public void deleteContactTable() {
        SQLiteDatabase database = getReadableDatabase();
        // Deletes every cached contact while leaving the table ready for new inserts.
        database.execSQL("delete from " + TABLE_NAME);
        System.err.println("hello======");
        database.close();
    }
}
