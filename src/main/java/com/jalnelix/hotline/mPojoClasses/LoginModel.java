/*
 * Read-only Gson holder for the login reply. Each field is set only by deserialisation from the
 * JSON key named in its annotation. Every value, flags included, is a String, so callers compare
 * text such as "1" rather than numbers or booleans.
 */
package com.jalnelix.hotline.mPojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson response for a login. success is "1" on a match; phoneno_verified "0" asks for the OTP,
 * and openfire_password is the XMPP password kept since registration.
 */
public class LoginModel {

    /**
     * Any key absent from the reply leaves its field null, including success itself.
     */
    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("message")
    @Expose
    private String message;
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
    @SerializedName("phoneno_verified")
    @Expose
    private String phoneno_verified;
    @SerializedName("openfire_password")
    @Expose
    private String openfire_password;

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

    public String getPhoneno_verified() {
        return phoneno_verified;
    }

    public String getOpenfire_password() {
        return openfire_password;
    }

}
