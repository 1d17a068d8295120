/*
 * Read-only Gson holder for the success flag and the list of Contact_list entries. Either field is
 * null when its key is missing from the JSON.
 */
package com.jalnelix.hotline.mPojoClasses.mNewContactModels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson response listing the user's phone-book contacts that are registered users.
 */
public class GetNewContacts {

    @SerializedName("success")
    @Expose
    private String success;
    @SerializedName("contact_list")
    @Expose
    private List<Contact_list> contact_list;

    public String getSuccess() {
        return success;
    }

    public List<Contact_list> getContact_list() {
        return contact_list;
    }

}
