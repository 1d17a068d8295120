/*
 * Error logging for the whole app under one shared tag, with the stack trace included.
 */
package com.jalnelix.hotline.utils;

import android.util.Log;

public class AppLog {
    private static final String TAG = "hotline";

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
