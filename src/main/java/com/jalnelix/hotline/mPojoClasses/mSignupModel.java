/*
 * Read-only Gson holder for the registration reply, with one String per annotated JSON key and
 * getters only. Unlike LoginModel, it has no phoneno_verified or openfire_password field.
 */
package com.jalnelix.hotline.mPojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson response for a registration: success "1" with the new account, or a message.
 */
public class mSignupModel {

    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * id, name, email and mobile_no describe the new account and stay null when the JSON omits
     * them.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("mobile_no")
    @Expose
    private String mobile_no;

    public String getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile_no() {
        return mobile_no;
    }

}
