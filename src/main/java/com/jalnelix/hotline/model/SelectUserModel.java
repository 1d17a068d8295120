package com.jalnelix.hotline.model;

/**
 * A contact picked for a new group: its zebber (XMPP) id and its name.
 */
public class SelectUserModel {
    String id;

    String name;

    public SelectUserModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }
}
