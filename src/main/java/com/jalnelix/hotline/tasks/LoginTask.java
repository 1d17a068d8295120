package com.jalnelix.hotline.tasks;

import android.app.ProgressDialog;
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
    private ProgressDialog dialog;

    public LoginTask(Response.Listener<Boolean> listener, Context context, String username, String password) {
        super(listener, context);
        this.username = username;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        dialog = ProgressDialog.show(getContext(), null, "Please Wait......", true, false);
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

    @Override
    protected void onPostExecute(Response<Boolean> response) {
        dismissDialog();
        super.onPostExecute(response);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void dismissDialogAndCancel() {
        dismissDialog();
        cancel(true);
    }
}
