/*
 * Reads and writes the XMPP user, password and nickname. SmackHelper stores them after login or
 * sign-up and reads them again to reconnect.
 */
package com.jalnelix.hotline.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The XMPP account kept by LoginTask and SignupTask. It lives in Prefrences_Helper's file, so
 * Prefrences_Helper.removePrefrences clears it on logout.
 */
public class PreferenceUtils {

    private static SharedPreferences prefs(Context context) {
        // Uses the same file name as Prefrences_Helper, so both classes share one store and their
        // keys must not clash.
        return context.getSharedPreferences("user_settings", Context.MODE_PRIVATE);
    }

    public static void setLoginUser(Context context, String user, String password, String nickname) {
        // commit writes synchronously, and all three keys land in one edit.
        prefs(context).edit().putString("xmpp_user", user).putString("xmpp_password", password)
                .putString("xmpp_nickname", nickname).commit();
    }

    public static String getUser(Context context) {
        return prefs(context).getString("xmpp_user", null);
    }

    public static String getPassword(Context context) {
        return prefs(context).getString("xmpp_password", null);
    }

    public static String getNickname(Context context) {
        return prefs(context).getString("xmpp_nickname", null);
    }
}
