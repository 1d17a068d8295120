package com.jalnelix.hotline.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class CommonFile {
    private static ProgressDialog mProgressDialog;

    public static void T(Context mContext, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows the one wait dialog. A dialog that is still showing is dismissed first, so a second
     * call replaces it instead of leaving it on screen.
     */
    public static void ShowDialog(Context mContext, String message) {
        HideDialog();
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(message);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public static void HideDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
    }

    /**
     * True when the top activity of this app's task is the class with the given full name.
     */
    public static boolean isForeground(Context mContext, String className) {
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        return !tasks.isEmpty() && tasks.get(0).topActivity != null
                && tasks.get(0).topActivity.getClassName().equals(className);
    }

    /**
     * Every phone number of the phone book, as stored. The list is empty when there is no
     * contacts provider.
     */
    public static ArrayList<String> new_read_conatcts(Activity mActivity) {
        ArrayList<String> phone_numbers = new ArrayList<>();
        Cursor cursor = mActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) {
            return phone_numbers;
        }
        while (cursor.moveToNext()) {
            String number = cursor.getString(0);
            if (number != null) {
                phone_numbers.add(number);
            }
        }
        cursor.close();
        return phone_numbers;
    }

    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Paints the status bar in the theme's dark primary colour.
     */
    public static void SetToolBarColor(Activity mActivity) {
        TypedValue typedValue = new TypedValue();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && mActivity.getTheme().resolveAttribute(android.R.attr.colorPrimaryDark, typedValue, true)) {
            mActivity.getWindow().setStatusBarColor(typedValue.data);
        }
    }
}
