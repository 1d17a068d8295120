/*
 * Read-only Gson holder for one call-history record. Each field is a String filled from the JSON
 * key named in its annotation and exposed only by a getter.
 */
package com.jalnelix.hotline.mPojoClasses.CallHistorypojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One call record. first_name, image and phone describe the other party; call_status is "0"
 * missed, "1" dialled, "2" answered.
 */
public class Call_list {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("first_name")
    @Expose
    private String first_name;
    @SerializedName("image")
    @Expose
    private String image;
    @SerializedName("sender_id")
    @Expose
    private String sender_id;
    /**
     * The JSON key is spelled reciever_id, and the annotation must match that spelling exactly or
     * Gson leaves the field null.
     */
    @SerializedName("reciever_id")
    @Expose
    private String reciever_id;
    @SerializedName("call_status")
    @Expose
    private String call_status;
    @SerializedName("call_type")
    @Expose
    private String call_type;
    /**
     * created and updated are kept as the text the server sends; nothing here parses them into
     * times.
     */
    @SerializedName("created")
    @Expose
    private String created;
    @SerializedName("updated")
    @Expose
    private String updated;
    /**
     * session_id, token and opentok_key arrive as plain Strings, so any numeric value comes
     * through as text.
     */
    @SerializedName("session_id")
    @Expose
    private String session_id;
    @SerializedName("token")
    @Expose
    private String token;
    @SerializedName("opentok_key")
    @Expose
    private String opentok_key;
    @SerializedName("phone")
    @Expose
    private String phone;

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getImage() {
        return image;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getReciever_id() {
        return reciever_id;
    }

    public String getCall_status() {
        return call_status;
    }

    public String getCall_type() {
        return call_type;
    }

    public String getCreated() {
        return created;
    }

    public String getUpdated() {
        return updated;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getToken() {
        return token;
    }

    public String getOpentok_key() {
        return opentok_key;
    }

    public String getPhone() {
        return phone;
    }

}
