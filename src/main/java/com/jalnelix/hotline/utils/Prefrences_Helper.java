/*
 * Static getters and setters for the signed-in user's own values, one key each, in the private
 * file user_settings. Every call fetches that file anew and stores it in the shared static field,
 * so no setup call is needed first. Setters return commit's result, which is true when the write
 * reached storage.
 */
package com.jalnelix.hotline.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The logged-in user's own values. They are kept in a file of their own, apart from
 * ChatPrefrencesHelper's call values, so that removePrefrences at logout clears only these.
 */
public class Prefrences_Helper {
    /**
     * Only a cache of the last lookup; every method overwrites it before use.
     */
    private static SharedPreferences mSharedPreferences;

    public static boolean removePrefrences(Context mContext) {
        // clear empties the whole file. That also drops the XMPP account PreferenceUtils keeps
        // there, so SmackHelper.reconnect finds no user afterwards.
        mSharedPreferences = mContext.getSharedPreferences("user_settings", mContext.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.clear();
        return editor.commit();

    }

    //Set and get User Id
    public static boolean setUerId(String UserId, Context mActivity) {

        // Each setter opens its own editor and commits at once, so values set one after another
        // are each written separately.
        mSharedPreferences = mActivity.getSharedPreferences("user_settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("UserId", UserId);
        return editor.commit();
    }

    public static String getUserId(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("user_settings", mActivity.MODE_PRIVATE);
        // A missing key gives an empty string, not null, here and in every getter below, so
        // callers compare with "" rather than null.
        return mSharedPreferences.getString("UserId", "");

    }

    //Set and get User Name
    public static boolean setUserName(String UserName, Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("user_settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("UserName", UserName);
        return editor.commit();
    }

    public static String getUserName(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("user_settings", mActivity.MODE_PRIVATE);
        return mSharedPreferences.getString("UserName", "");

    }

    //Set User Email
    public static boolean setUserEmail(String UserEmail, Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("user_settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("UserEmail", UserEmail);
        return editor.commit();
    }

    //Set and get User Mobile
    public static boolean setUserMobile(String UserMobile, Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("user_settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("UserMobile", UserMobile);
        // The mobile number is kept exactly as given, with no formatting applied.
        return editor.commit();
    }

    public static String getUserMobile(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("user_settings", mActivity.MODE_PRIVATE);
        return mSharedPreferences.getString("UserMobile", "");

    }

    //Set and get Keep Me logged in ("1" keeps the login)
    public static boolean setKeepMe(String KeepMe, Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("user_settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("KeepMe", KeepMe);
        return editor.commit();
    }

    public static String getKeepMe(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("user_settings", mActivity.MODE_PRIVATE);
        // Returns "" when the value was never set, which a caller testing for "1" treats as not
        // kept.
        return mSharedPreferences.getString("KeepMe", "");

    }

    //Set and get FCM Token
    public static boolean setFCMToken(String FCMToken, Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("user_settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("FCMToken", FCMToken);
        return editor.commit();
    }

    public static String getFCMToken(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("user_settings", mActivity.MODE_PRIVATE);
        // Returns "" until a token has been stored.
        return mSharedPreferences.getString("FCMToken", "");

    }

    //Set and get contact Refresh Key (empty until the phone book has been synced)
    public static boolean setRefreshKey(String RefreshKey, Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("user_settings", mActivity.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("RefreshKey", RefreshKey);
        // A null value makes putString remove the key, so the getter then returns "" again.
        return editor.commit();
    }

    public static String getRefreshKey(Context mActivity) {

        mSharedPreferences = mActivity.getSharedPreferences("user_settings", mActivity.MODE_PRIVATE);
        return mSharedPreferences.getString("RefreshKey", "");

    }

}
