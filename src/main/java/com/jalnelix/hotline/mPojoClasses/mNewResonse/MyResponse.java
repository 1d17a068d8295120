package com.jalnelix.hotline.mPojoClasses.mNewResonse;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson response whose success flag ("1") is all that callers read.
 */
public class MyResponse {

    @SerializedName("success")
    @Expose
    private String success;

    public String getSuccess() {
        return success;
    }

}
