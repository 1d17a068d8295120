/*
 * Declares Retrofit 1 endpoints for recording calls, reading call history and opening call
 * sessions. Each method posts URL-encoded form fields and returns nothing, delivering the parsed
 * response model later through its trailing Callback.
 */
package com.jalnelix.hotline.Buzzmefiles.mApiClasses;

import com.jalnelix.hotline.mPojoClasses.CallHistorypojo.CallMain;
import com.jalnelix.hotline.mPojoClasses.SuccesModel;
import com.jalnelix.hotline.mPojoClasses.mSingleChat.mSenderSessionModel.SenderSessionModel;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ChatInterface {
    @FormUrlEncoded
    @POST("/api/user/call_details_insert")
    void callInsert(@Field("sender_id") String senderId, @Field("reciever_id") String receiverId, @Field("call_status") String call_status, @Field("call_type") String call_type, Callback<SuccesModel> cb);

    @FormUrlEncoded
    @POST("/api/user/get_call_details")
    void getCallHistory(@Field("user_id") String user_id, Callback<CallMain> cb);

    /**
     * Posts both party ids and a type value to the opentok path and parses the reply into a
     * SenderSessionModel.
     */
    @FormUrlEncoded
    @POST("/api/user/opentok")
    void SenderSessionIndvidua(@Field("sender_id") String senderId, @Field("receiver_id") String receiverId, @Field("type") String type, Callback<SenderSessionModel> cb);
}
