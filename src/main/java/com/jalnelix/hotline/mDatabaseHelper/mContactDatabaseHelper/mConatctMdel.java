/*
 * Plain holder for one cached contact: user id, name, image, last-seen value and phone, all kept
 * as Strings. The no-argument constructor leaves every field null, and each setter replaces a
 * single field.
 */
package com.jalnelix.hotline.mDatabaseHelper.mContactDatabaseHelper;

public class mConatctMdel {
    String userid;

    String name;

    String image;

    String lastseen;

    String phone;

    public mConatctMdel() {
    }

    /**
     * All five parameters are Strings, so swapping two of them still compiles. Keep the order
     * userid, name, image, lastseen, phone.
     */
    public mConatctMdel(String userid, String name, String image, String lastseen, String phone) {
        this.userid = userid;
        this.name = name;
        this.image = image;
        this.lastseen = lastseen;
        this.phone = phone;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLastseen() {
        return lastseen;
    }

    public void setLastseen(String lastseen) {
        this.lastseen = lastseen;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
