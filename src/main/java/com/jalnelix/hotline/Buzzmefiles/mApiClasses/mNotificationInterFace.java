/*
 * Single Retrofit 1 endpoint that asks the server to send a notification from one user to another.
 * It carries the message text and a type, and the result arrives as MyResponse through the
 * Callback.
 */
package com.jalnelix.hotline.Buzzmefiles.mApiClasses;

import com.jalnelix.hotline.mPojoClasses.mNewResonse.MyResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface mNotificationInterFace {
    @FormUrlEncoded
    @POST("/api/user/send_notification")
    void sendNotification(@Field("sender_id") String userName, @Field("reciever_id") String receiverid, @Field("message") String messageBody, @Field("type") String type, Callback<MyResponse> callback);
}
