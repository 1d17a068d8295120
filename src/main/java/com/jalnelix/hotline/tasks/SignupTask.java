/*
 * Sign-up task built on BaseAsyncTask. The wait dialog opens in onPreExecute. doInBackground first
 * creates the account and the session, then reports the returned jid against userId through the
 * REST API.
 */
package com.jalnelix.hotline.tasks;

import android.content.Context;

import com.jalnelix.hotline.Buzzmefiles.mApiClasses.APIServices;
import com.jalnelix.hotline.SmackInvocationException;
import com.jalnelix.hotline.api.ChatAPI;
import com.jalnelix.hotline.mPojoClasses.mNewResonse.MyResponse;
import com.jalnelix.hotline.utils.AppLog;
import com.jalnelix.hotline.xmpp.SmackHelper;

import retrofit.Callback;
import retrofit.RetrofitError;

/**
 * Creates the XMPP account (user name = mobile number), logs in, saves the vCard with the
 * nickname and avatar, and sends the new jid to the server as the user's zebber id.
 */
public class SignupTask extends BaseAsyncTask<Void, Void, Boolean> {

    private String username;
    private String password;
    private String name;
    /**
     * May be null; the vCard then carries no avatar.
     */
    private byte[] avatar;
    private String userId;

    public SignupTask(Response.Listener<Boolean> listener, Context context, String username, String password,
                      String name, byte[] avatar, String userId) {
        super(listener, context);
        this.username = username;
        this.password = password;
        this.name = name;
        this.avatar = avatar;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        showDialog("Please Wait...");
    }

    @Override
    protected Response<Boolean> doInBackground(Void... params) {
        try {
            // Throws SmackInvocationException on any failure, and then the server update below
            // never happens.
            String jid = SmackHelper.getInstance(getContext()).signupAndLogin(username, password, name, avatar);
            // Queued with a Retrofit Callback, so doInBackground does not wait for it. The task
            // reports true even if this update later fails, and that failure is only logged.
            APIServices.createService(ChatAPI.class).updateId(userId, jid, new Callback<MyResponse>() {
                @Override
                public void success(MyResponse myResponse, retrofit.client.Response response) {
                }

                @Override
                public void failure(RetrofitError error) {
                    AppLog.e("update zebber id error", error);
                }
            });
            return Response.success(true);
        } catch (SmackInvocationException e) {
            // Only SmackInvocationException is caught here; the listener receives it through
            // onErrorResponse.
            AppLog.e(String.format("signup error %s", username), e);
            return Response.error(e);
        }
    }
}
