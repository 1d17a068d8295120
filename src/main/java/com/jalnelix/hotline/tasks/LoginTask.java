package com.jalnelix.hotline.tasks;

import android.content.Context;

import com.jalnelix.hotline.SmackInvocationException;
import com.jalnelix.hotline.utils.AppLog;
import com.jalnelix.hotline.xmpp.SmackHelper;

/**
 * Logs into XMPP with the user name (the mobile number) and password, keeping them for later
 * reconnects. Reports true, or the SmackInvocationException that stopped it.
 */
public class LoginTask extends BaseAsyncTask<Void, Void, Boolean> {

    private String username;
    private String password;

    public LoginTask(Response.Listener<Boolean> listener, Context context, String username, String password) {
        super(listener, context);
        this.username = username;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        showDialog("Please Wait......");
    }

    @Override
    protected Response<Boolean> doInBackground(Void... params) {
        try {
            SmackHelper.getInstance(getContext()).login(username, password);
            return Response.success(true);
        } catch (SmackInvocationException e) {
            AppLog.e(String.format("login error %s", username), e);
            return Response.error(e);
        }
    }
}
