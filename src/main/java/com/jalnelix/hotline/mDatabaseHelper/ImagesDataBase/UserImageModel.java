/*
 * Plain holder for one user's id, name and image, with no logic. Every field stays null until its
 * setter is called.
 */
package com.jalnelix.hotline.mDatabaseHelper.ImagesDataBase;

public class UserImageModel {
    String user_id;

    String user_name;

    String user_image;

    public UserImageModel() {
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_image() {
        return user_image;
    }

    public void setUser_image(String user_image) {
        this.user_image = user_image;
    }
}
