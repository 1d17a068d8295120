/*
 * Read-only Gson holder for one entry in GetNewContacts. Every field is a String filled from its
 * annotated JSON key and exposed only by a getter.
 */
package com.jalnelix.hotline.mPojoClasses.mNewContactModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One registered contact, with the call session prepared for it. login_status "0" is offline,
 * and image is empty when the contact has no photo.
 */
public class Contact_list {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("first_name")
    @Expose
    private String first_name;
    @SerializedName("image")
    @Expose
    private String image;
    /**
     * last_seen is kept as the server's text; nothing here parses it into a time.
     */
    @SerializedName("last_seen")
    @Expose
    private String last_seen;
    @SerializedName("mobile_no")
    @Expose
    private String mobile_no;
    @SerializedName("login_status")
    @Expose
    private String login_status;
    @SerializedName("session_id")
    @Expose
    private String session_id;
    /**
     * The key here is receiver_token, unlike the token key in a call-history record.
     */
    @SerializedName("receiver_token")
    @Expose
    private String receiver_token;
    @SerializedName("opentok_key")
    @Expose
    private String opentok_key;
    /**
     * zebber_id is the same JSON key that User_list reads as the XMPP id.
     */
    @SerializedName("zebber_id")
    @Expose
    private String zebber_id;

    public String getId() {
        return id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getImage() {
        return image;
    }

    public String getLast_seen() {
        return last_seen;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public String getLogin_status() {
        return login_status;
    }

    public String getSession_id() {
        return session_id;
    }

    public String getReceiver_token() {
        return receiver_token;
    }

    public String getOpentok_key() {
        return opentok_key;
    }

    public String getZebber_id() {
        return zebber_id;
    }

}
