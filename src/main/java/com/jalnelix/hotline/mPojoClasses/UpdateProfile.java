/*
 * Read-only Gson holder for the reply to a profile update: a success flag and a message, both
 * Strings and null when the JSON omits them.
 */
package com.jalnelix.hotline.mPojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson response for a profile update.
 */
public class UpdateProfile {

    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("message")
    @Expose
    private String message;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

}
