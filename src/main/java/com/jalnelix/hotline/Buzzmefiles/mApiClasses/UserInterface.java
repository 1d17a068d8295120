/*
 * Retrofit 1 endpoints for the account: login, registration, profile fetch and update, and the
 * code-based password reset. Every method is asynchronous, posting form data and handing the
 * parsed model to its Callback when the call completes. Profile updates come in two forms on one
 * path: a URL-encoded call without a photo, and a multipart call that adds the image as a file
 * part.
 */
package com.jalnelix.hotline.Buzzmefiles.mApiClasses;

import com.jalnelix.hotline.mPojoClasses.ChangePasswordModel;
import com.jalnelix.hotline.mPojoClasses.LoginModel;
import com.jalnelix.hotline.mPojoClasses.ProfileModel;
import com.jalnelix.hotline.mPojoClasses.SendOTPModel;
import com.jalnelix.hotline.mPojoClasses.SuccesModel;
import com.jalnelix.hotline.mPojoClasses.UpdateProfile;
import com.jalnelix.hotline.mPojoClasses.mSignupModel;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface UserInterface {

    @FormUrlEncoded
    @POST("/api/user/user_login")
    void logiUser(@Field("email") String email, @Field("password") String password, @Field("reg_id") String regId, Callback<LoginModel> callback);

    @FormUrlEncoded
    @POST("/api/user/user_register")
    void registerUser(@Field("name") String name, @Field("email") String email, @Field("password") String password, @Field("mobile_no") String mobileNo, @Field("reg_id") String regId, Callback<mSignupModel> callback);

    /**
     * Shares the user_login path with logiUser but sends only the email field, parsing the reply
     * as SuccesModel.
     */
    @FormUrlEncoded
    @POST("/api/user/user_login")
    void forgetPassword(@Field("email") String email, Callback<SuccesModel> callback);

    @FormUrlEncoded
    @POST("/api/user/get_profile")
    void getUserProfile(@Field("id") String id, Callback<ProfileModel> callback);

    /**
     * The reply carries the generated code, which ForgetPassword keeps and compares against what
     * the user types.
     */
    @FormUrlEncoded
    @POST("/api/user/send_otp_phone")
    void sendOTP(@Field("mobile_no") String mobileNo, Callback<SendOTPModel> callback);

    @FormUrlEncoded
    @POST("/api/user/match_otp")
    void matchOTP(@Field("user_id") String userId, @Field("otp") String otp, Callback<SuccesModel> callback);

    /**
     * Identifies the account by mobile number rather than by user id.
     */
    @FormUrlEncoded
    @POST("/api/user/change_password")
    void changePasswordForget(@Field("new_password") String newPassword, @Field("mobile_no") String mobileNo, Callback<ChangePasswordModel> callback);

    @FormUrlEncoded
    @POST("/api/user/update_profile")
    void updatewithoutImage(@Field("id") String userId, @Field("first_name") String first_name, @Field("last_name") String lastName, @Field("email") String email, @Field("mobile_no") String number, @Field("user_status") String status, Callback<UpdateProfile> callback);

    /**
     * Multipart lets the TypedFile travel as a binary part, while the other values go alongside it
     * as string parts.
     */
    @Multipart
    @POST("/api/user/update_profile")
    void updatewithImage(@Part("id") String userId, @Part("first_name") String first_name, @Part("last_name") String lastName, @Part("email") String email, @Part("mobile_no") String number, @Part("image") TypedFile filePart, @Part("user_status") String status, Callback<UpdateProfile> callback);
}
