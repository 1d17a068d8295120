/*
 * A Gson model for session data that holds sender and receiver ids, both sides' tokens, a session
 * id, a first name, a type and an image, all as strings. Apart from sender_token and first_name,
 * the keys match those the messaging service reads from a push. Any key absent from the JSON
 * leaves its field null.
 */
package com.jalnelix.hotline.mPojoClasses.mSingleChat.mSenderSessionModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Data {

    @SerializedName("receiver_id")
    @Expose
    private String receiver_id;
    /**
     * This is filled from "first_name", whereas the push payload carries the name under
     * "reciever_name".
     */
    @SerializedName("first_name")
    @Expose
    private String first_name;
    @SerializedName("session_id")
    @Expose
    private String session_id;
    @SerializedName("sender_id")
    @Expose
    private String sender_id;
    @SerializedName("sender_token")
    @Expose
    private String sender_token;
    @SerializedName("receiver_token")
    @Expose
    private String receiver_token;
    /**
     * This is kept as the raw string, with no check against the call and chat type values the
     * messaging service matches on.
     */
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("image")
    @Expose
    private String image;

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getSession_id() {
        return session_id;
    }

    public void setSession_id(String session_id) {
        this.session_id = session_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public void setSender_id(String sender_id) {
        this.sender_id = sender_id;
    }

    public String getSender_token() {
        return sender_token;
    }

    public void setSender_token(String sender_token) {
        this.sender_token = sender_token;
    }

    public String getReceiver_token() {
        return receiver_token;
    }

    public void setReceiver_token(String receiver_token) {
        this.receiver_token = receiver_token;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

}
