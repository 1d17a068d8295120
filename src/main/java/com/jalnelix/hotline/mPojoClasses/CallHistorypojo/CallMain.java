/*
 * Read-only holder filled by Gson with the success flag and the list of call records. It has no
 * setters, so its values come only from deserialisation.
 */
package com.jalnelix.hotline.mPojoClasses.CallHistorypojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson response listing the user's calls, newest first.
 */
public class CallMain {

    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("call_list")
    @Expose
    private List<Call_list> call_list;

    public String getSuccess() {
        return success;
    }

    /**
     * Gson leaves this null when the JSON has no call_list key.
     */
    public List<Call_list> getCall_list() {
        return call_list;
    }

}
