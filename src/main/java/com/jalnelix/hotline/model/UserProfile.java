package com.jalnelix.hotline.model;

/**
 * A registered XMPP user found by a search. Type: 1 a contact already, 2 not yet, 3 the user
 * himself.
 */
public class UserProfile {

    private String userName;
    private String jid;
    private String nickname;
    private int type;

    public UserProfile(String jid, String nickname) {
        this.jid = jid;
        this.userName = jid.split("@")[0];
        this.nickname = nickname;
    }

    public String getUserName() {
        return userName;
    }

    public String getJid() {
        return jid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
