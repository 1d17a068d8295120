package com.jalnelix.hotline.mPojoClasses.mSingleChat.mSenderSessionModel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson response for a new call session: success "True", the OpenTok key and the session data.
 */
public class SenderSessionModel {

    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("opentok_key")
    @Expose
    private String opentok_key;
    @SerializedName("data")
    @Expose
    private Data data;

    public String getSuccess() {
        return success;
    }

    public String getOpentok_key() {
        return opentok_key;
    }

    public Data getData() {
        return data;
    }

}
