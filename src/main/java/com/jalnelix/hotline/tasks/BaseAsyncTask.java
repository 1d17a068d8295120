package com.jalnelix.hotline.tasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs its work in the background and hands the Response to the listener on the main thread.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Response<Result>> {

    private Response.Listener<Result> listener;
    private Context context;

    public BaseAsyncTask(Response.Listener<Result> listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    protected void onPostExecute(Response<Result> response) {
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
