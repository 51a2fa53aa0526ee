/*
 * Holds one notification as plain strings: message text, a uid, notification uids, and read and
 * seen markers. Each property has a public field and a matching get/set pair, and the empty
 * constructor leaves them all null.
 */
package com.renrevia.statussaverpro.upload;

public class UploadNotification
{

    public String notificationUids;
    public String msg;
    public String seen;

    public String getMsg() {
        return msg;
    }

    public String getNotificationUids() {
        return notificationUids;
    }

    public String getRead() {
        return read;
    }

    public String getSeen() {
        return seen;
    }

    public String getUid() {
        return uid;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNotificationUids(String notificationUids) {
        this.notificationUids = notificationUids;
    }

    public void setRead(String read) {
        this.read = read;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * read and uid are declared after their accessors but act like the fields above.
     */
    public String read;
    public String uid;

    public UploadNotification() {
    }

}
