/*
 * Stores chat session values as strings in the private "settings" SharedPreferences file, one key
 * per value, through static setter and getter pairs. Every method reopens the file into the shared
 * static field before using it, so no setup call is needed first. Setters write with commit(),
 * which blocks until the write finishes and returns whether it succeeded. Getters return "" for a
 * key that was never set. RemovePrefrences wipes every key in the file.
 */
package com.jalnelix.hotline.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ChatPrefrencesHelper {
    /**
     * Overwritten by every call, so it only holds the most recent handle and no method depends on
     * an earlier call having set it.
     */
    private static SharedPreferences mSharedPreferences;



    /**
     * Clears the whole "settings" file, including keys that other classes may write there, and
     * returns commit()'s result.
     */
    public static boolean RemovePrefrences(Context mContext) {
        mSharedPreferences = mContext.getSharedPreferences("settings", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        return editor.commit();

    }

    //Set and get Sender Token
    public static boolean setToken(String SenderToken, Context mActivity) {

        // Stored under "SenderToken", the same key getToken reads, so the two strings must stay
        // identical.
        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("SenderToken", SenderToken);
        return editor.commit();
    }

    /**
     * Returns "" rather than null when no token was saved, so callers can compare it without a
     * null check.
     */
    public static String getToken(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        return mSharedPreferences.getString("SenderToken", "");

    }

    //Set and get Session Id
    public static boolean setSessionId(String SessionId, Context mActivity) {

        // The returned boolean is false when commit() could not write the file.
        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("SessionId", SessionId);
        return editor.commit();
    }

    /**
     * Gives "" if setSessionId was never called or after RemovePrefrences.
     */
    public static String getSessionId(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        return mSharedPreferences.getString("SessionId", "");

    }
    //Set and get ApiKey
    public static boolean setApiKey(String ApiKey, Context mActivity) {

        // Each call replaces any ApiKey saved earlier; only the last value is kept.
        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("ApiKey", ApiKey);
        return editor.commit();
    }

    public static String getApiKey(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        // Gives "" when no key was saved.
        return mSharedPreferences.getString("ApiKey", "");

    }
    //Set and get Receiver's Id
    public static boolean setReceiverId(String ReceiverId, Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("ReceiverId", ReceiverId);
        return editor.commit();
    }

    /**
     * Getter for the "ReceiverId" key; unlike the other getters its name has no "get" prefix.
     */
    public static String ReceiverId(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        return mSharedPreferences.getString("ReceiverId", "");

    }

    //Set and get Receiver's Phone
    public static boolean setRecevierPhone(String RecevierPhone, Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The key is spelled "Recevierphone", and getRecevierphone reads the same spelling, so
        // both must change together or saved values can no longer be found.
        editor.putString("Recevierphone", RecevierPhone);
        return editor.commit();
    }

    public static String getRecevierphone(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        return mSharedPreferences.getString("Recevierphone", "");

    }
    //Set and get Message
    public static boolean setMessage(String setMessage, Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Saved under the key "setMessage", which getMessage also reads.
        editor.putString("setMessage", setMessage);
        return editor.commit();
    }

    public static String getMessage(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        return mSharedPreferences.getString("setMessage", "");

    }
    //Set and get sender's Id
    public static boolean setSenderId(String SenderId, Context mActivity) {

        // commit() writes synchronously, so calling this on the main thread blocks until the file
        // is written.
        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("SenderId", SenderId);
        return editor.commit();
    }

    public static String getSenderId(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        return mSharedPreferences.getString("SenderId", "");

    }
    //Set and get Receiver's Name
    public static boolean setReceiverName(String ReceiverName, Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("ReceiverName", ReceiverName);
        // Passing null stores null for the key.
        return editor.commit();
    }

    public static String getReceiverName(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        return mSharedPreferences.getString("ReceiverName", "");

    }
    //Set and get Receiver's Image
    public static boolean setReceiverImage(String ReceiverImage, Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("ReceiverImage", ReceiverImage);
        return editor.commit();
    }

    /**
     * Returns whatever string setReceiverImage stored, or "" when none was stored; nothing here
     * checks its form.
     */
    public static String getReceiverImage(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        return mSharedPreferences.getString("ReceiverImage", "");

    }
    //Set and get Group Id
    public static boolean setGroupId(String GroupId, Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Each setter opens a fresh editor, so the values are written one call at a time rather
        // than batched.
        editor.putString("GroupId", GroupId);
        return editor.commit();
    }

    public static String getGroupId(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        return mSharedPreferences.getString("GroupId", "");

    }
    //Set and get notification type
    public static boolean setNotiType(String NotiType, Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("NotiType", NotiType);
        return editor.commit();
    }

    /**
     * Returns the stored notification type string, or "" when none was set.
     */
    public static String getNotiType(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("settings", mActivity.MODE_PRIVATE);
        return mSharedPreferences.getString("NotiType", "");

    }

}
