package com.jalnelix.hotline.mPojoClasses.Pic_pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One user in PicMain: the name shown as nickname, the XMPP id and the photo URL (empty when
 * none).
 */
public class User_list {

    @SerializedName("first_name")
    @Expose
    private String first_name;
    @SerializedName("zebber_id")
    @Expose
    private String zebber_id;
    @SerializedName("image")
    @Expose
    private String image;

    public String getFirst_name() {
        return first_name;
    }

    public String getZebber_id() {
        return zebber_id;
    }

    public String getImage() {
        return image;
    }

}
