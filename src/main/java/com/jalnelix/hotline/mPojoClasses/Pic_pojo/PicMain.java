package com.jalnelix.hotline.mPojoClasses.Pic_pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson response listing every user's name and photo URL, for the conversation avatars.
 */
public class PicMain {

    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("user_list")
    @Expose
    private List<User_list> user_list;

    public String getSuccess() {
        return success;
    }

    public List<User_list> getUser_list() {
        return user_list;
    }

}
