/*
 * Searches for a user by name over XMPP on a background thread and tags the result by how it
 * relates to the signed-in user, then hands it back as a Response. doInBackground asks SmackHelper
 * for the profile and compares its user name with the stored user. If they differ, it looks the
 * jid up in the local contact table. A SmackInvocationException becomes an error response.
 */
package com.jalnelix.hotline.tasks;

import android.content.Context;
import android.database.Cursor;

import com.jalnelix.hotline.SmackInvocationException;
import com.jalnelix.hotline.adapters.CallAdapters;
import com.jalnelix.hotline.databases.ChatContract;
import com.jalnelix.hotline.model.UserProfile;
import com.jalnelix.hotline.utils.AppLog;
import com.jalnelix.hotline.utils.PreferenceUtils;
import com.jalnelix.hotline.xmpp.SmackHelper;

public class CallSearchTask extends BaseAsyncTask<Void, Void, UserProfile> {

    private String username;

    public CallSearchTask(CallAdapters listener, Context context, String username){
        // The adapter goes through a raw Response.Listener cast, so it must implement that
        // interface or construction throws ClassCastException.
        super((Response.Listener) listener, context);
        this.username = username;
    }

    @Override
    protected Response<UserProfile> doInBackground(Void... params) {
        Response response = null;

        Context context = getContext();

        try {
            if (context != null) {
                UserProfile user = null;

                try {
                    user = SmackHelper.getInstance(context).search(username);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                if (user != null) {
                    // Type 3 marks the signed-in user, 1 a jid already in the contact table and 2
                    // a jid that is not there.
                    if (user.getUserName().equals(PreferenceUtils.getUser(context))) {
                        user.setType(3);
                    } else {
                        Cursor c = context.getContentResolver().query(ChatContract.ContactTable.CONTENT_URI,
                                new String[]{"_id"},
                                "jid = ?",
                                new String[]{user.getJid()}, null);
                        if (c.moveToFirst()) { // Check is this is already a contact
                            user.setType(1);
                        } else {
                            user.setType(2);
                        }
                        c.close();
                    }
                }
                response = Response.success(user);
            }
        } catch (SmackInvocationException e) {
            AppLog.e(String.format("search user error %s", e.toString()), e);
            response = Response.error(e);
        }

        // Stays null when getContext() returned null, because neither branch assigned a response.
        return response;
    }
}
