/*
 * Base for background tasks that return a Response. onPostExecute runs on the main thread: it
 * closes the dialog opened by showDialog, then passes the result to onResponse or the error to
 * onErrorResponse. A subclass calls showDialog from onPreExecute when it wants a wait dialog.
 */
package com.jalnelix.hotline.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs its work in the background and hands the Response to the listener on the main thread,
 * closing the progress dialog a subclass may have shown.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Response<Result>> {

    private Response.Listener<Result> listener;
    private Context context;
    private ProgressDialog dialog;

    public BaseAsyncTask(Response.Listener<Result> listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    protected void showDialog(String message) {
        // The dialog is indeterminate and not cancelable, so only dismissDialog closes it.
        dialog = ProgressDialog.show(context, null, message, true, false);
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void dismissDialogAndCancel() {
        dismissDialog();
        // Once the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so the
        // listener hears nothing.
        cancel(true);
    }

    @Override
    protected void onPostExecute(Response<Result> response) {
        dismissDialog();
        if (listener == null || response == null) {
            return;
        }
        if (response.isSuccess()) {
            listener.onResponse(response.result);
        } else {
            listener.onErrorResponse(response.error);
        }
    }
}
