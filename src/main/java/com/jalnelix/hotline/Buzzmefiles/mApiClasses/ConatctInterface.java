/*
 * Retrofit 1 endpoints for fetching a user's contact list and uploading phone numbers. Both reply
 * with the same GetNewContacts model through an asynchronous Callback.
 */
package com.jalnelix.hotline.Buzzmefiles.mApiClasses;

import com.jalnelix.hotline.mPojoClasses.mNewContactModels.GetNewContacts;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface ConatctInterface {
    @FormUrlEncoded
    @POST("/api/user/contact_list")
    void GetContacts(@Field("user_id") String userId, Callback<GetNewContacts> cb);

    /**
     * Each list element is sent as its own repeated phone_no[] form field next to the single
     * user_id.
     */
    @FormUrlEncoded
    @POST("/api/user/import_contact_list")
    void UploadContacts(@Field("phone_no[]") ArrayList<String> ucontact, @Field("user_id") String userId, Callback<GetNewContacts> callback);
}
