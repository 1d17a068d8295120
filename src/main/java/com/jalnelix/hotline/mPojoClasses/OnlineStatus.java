/*
 * A Gson model for a user's presence, holding last_seen, login_status and success exactly as the
 * JSON sends them, as strings. A field stays null when its key is missing. @Expose matters only
 * when Gson is built with excludeFieldsWithoutExposeAnnotation.
 */
package com.jalnelix.hotline.mPojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlineStatus {

    @SerializedName("last_seen")
    @Expose
    private String last_seen;
    @SerializedName("login_status")
    @Expose
    private String login_status;
    @SerializedName("success")
    @Expose
    private String success;

    public String getLast_seen() {
        return last_seen;
    }

    public void setLast_seen(String last_seen) {
        this.last_seen = last_seen;
    }

    public String getLogin_status() {
        return login_status;
    }

    public void setLogin_status(String login_status) {
        this.login_status = login_status;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

}
