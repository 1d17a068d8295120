/*
 * A Gson model for a change-password response that holds a "massage" text and a "success" value,
 * both as strings and both null when the key is absent.
 */
package com.jalnelix.hotline.mPojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChangePasswordModel {

    /**
     * The field and key keep the spelling "massage", so the JSON sent must use that exact key for
     * the text to be filled.
     */
    @SerializedName("massage")
    @Expose
    private String massage;
    @SerializedName("success")
    @Expose
    private String success;

    public String getMassage() {
        return massage;
    }

    public void setMassage(String massage) {
        this.massage = massage;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

}
