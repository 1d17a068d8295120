/*
 * Declares Retrofit endpoints for the chat user service: storing a user's id from the chat server,
 * reading online status, updating last-seen state, listing profile pictures and uploading an
 * attachment. Each method returns void and hands its parsed response or error to the trailing
 * Callback asynchronously.
 */
package com.jalnelix.hotline.api;

import com.jalnelix.hotline.mPojoClasses.OnlineStatus;
import com.jalnelix.hotline.mPojoClasses.Pic_pojo.PicMain;
import com.jalnelix.hotline.mPojoClasses.mNewResonse.MyResponse;
import com.jalnelix.hotline.model.ChatAttachmentModel;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface ChatAPI {

    @FormUrlEncoded
    @POST("/api/user/update_zebber_id")
    void updateId(@Field("user_id") String user_id,
                  @Field("zebber_id") String zebber_id,
                  Callback<MyResponse> response);

    @FormUrlEncoded
    @POST("/api/user/get_online_status")
    void onlinestatus(@Field("id") String id,
                      Callback<OnlineStatus> response);

    @FormUrlEncoded
    @POST("/api/user/update_last_seen")
    void updatedLastSeen(@Field("user_id") String user_id,
                  @Field("login_status") String login_status,
                  Callback<MyResponse> response);

    @GET("/api/user/get_all_uer_profile_pic")
    void getAllPic(Callback<PicMain> respnse);

    /**
     * Multipart request with two parts, the file under "image[]" and the string passed as
     * wallpaper under "type[]"; the parsed ChatAttachmentModel reaches the callback.
     */
    @Multipart
    @POST("/api/user/file_upload")
    void uploadFile(
            @Part("image[]")TypedFile image,
            @Part("type[]")String wallpaper,
            Callback<ChatAttachmentModel> callback);

}
