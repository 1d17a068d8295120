/*
 * Read-only Gson holder for a profile reply. Each String field is filled from its annotated JSON
 * key and exposed by a getter, with no setters. The name arrives split into first_name and
 * last_name.
 */
package com.jalnelix.hotline.mPojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson response for a user's profile. image and thumb_image are URLs, empty when the user has
 * no photo.
 */
public class ProfileModel {

    /**
     * The success flag is text, not a boolean, so it is compared as a String.
     */
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("first_name")
    @Expose
    private String first_name;
    @SerializedName("last_name")
    @Expose
    private String last_name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("mobile_no")
    @Expose
    private String mobile_no;
    @SerializedName("user_status")
    @Expose
    private String user_status;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("thumb_image")
    @Expose
    private String thumb_image;

    public String getSuccess() {
        return success;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getUser_status() {
        return user_status;
    }

    public String getImage() {
        return image;
    }

    public String getThumb_image() {
        return thumb_image;
    }

}
