/*
 * Plain holder for one call-log entry, seven strings with getters and setters, which
 * CallHistoryDatabase reads when inserting a row and fills when rebuilding rows.
 */
package com.jalnelix.hotline.mDatabaseHelper.mCallloghistory;

public class CallModels {
    String username;

    String Imageopath;

    String senderid;

    String receiverid;

    String callstatus;

    String calltype;

    String time;

    /**
     * Lets the database code build an empty model and fill it by setters; any field it doesn't set
     * stays null.
     */
    public CallModels() {
    }

    /**
     * The argument order follows the table columns after id. Since all seven are strings, swapped
     * arguments still compile and land in the wrong fields.
     */
    public CallModels(String username, String imageopath, String senderid, String receiverid, String callstatus, String calltype, String time) {
        this.username = username;
        this.Imageopath = imageopath;
        this.senderid = senderid;
        this.receiverid = receiverid;
        this.callstatus = callstatus;
        this.calltype = calltype;
        this.time = time;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImageopath() {
        return Imageopath;
    }

    public void setImageopath(String imageopath) {
        Imageopath = imageopath;
    }

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {
        this.senderid = senderid;
    }

    public String getReceiverid() {
        return receiverid;
    }

    public void setReceiverid(String receiverid) {
        this.receiverid = receiverid;
    }

    public String getCallstatus() {
        return callstatus;
    }

    public void setCallstatus(String callstatus) {
        this.callstatus = callstatus;
    }

    public String getCalltype() {
        return calltype;
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
