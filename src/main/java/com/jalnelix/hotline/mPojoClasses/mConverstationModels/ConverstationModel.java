/*
 * A Gson model for a conversation response that carries a message, a session_id, a receiver_token,
 * an opentok_key, a success flag and a list of inbox entries. The session and key fields use the
 * same names as the push payload keys that the messaging service saves to preferences.
 */
package com.jalnelix.hotline.mPojoClasses.mConverstationModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConverstationModel {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("session_id")
    @Expose
    private String session_id;
    @SerializedName("receiver_token")
    @Expose
    private String receiver_token;
    @SerializedName("opentok_key")
    @Expose
    private String opentok_key;
    @SerializedName("success")
    @Expose
    private String success;
    /**
     * This stays null when the response has no "inbox_list" key, so callers must null-check it
     * before iterating.
     */
    @SerializedName("inbox_list")
    @Expose
    private List<Inbox_list> inbox_list = null;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getReceiver_token() {
        return receiver_token;
    }

    public void setReceiver_token(String receiver_token) {
        this.receiver_token = receiver_token;
    }

    public String getOpentok_key() {
        return opentok_key;
    }

    public void setOpentok_key(String opentok_key) {
        this.opentok_key = opentok_key;
    }

    public String getSuccess() {
        return success;
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public List<Inbox_list> getInbox_list() {
        return inbox_list;
    }

    public void setInbox_list(List<Inbox_list> inbox_list) {
        this.inbox_list = inbox_list;
    }

}
