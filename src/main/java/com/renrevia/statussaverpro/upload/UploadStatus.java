/*
 * Holds a named entry with an image URL, an action string and a date, and is Serializable so it
 * can travel in serialized form.
 */
package com.renrevia.statussaverpro.upload;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so the default one derives from the class shape, and adding or
 * removing fields stops earlier serialized instances from being read.
 */
public class UploadStatus implements Serializable {
    public String mName;
    public String mImageUrl;
    public String mAction;
    public java.util.Date mDate;

    public UploadStatus() {

    }

    /**
     * A blank name is replaced: "  " trims to "" and becomes "No Name". A null name throws
     * NullPointerException at trim, and setName does no such check.
     */
    public UploadStatus(String name, String imageUrl, String action, Date date) {
        if (name.trim().equals("")) {
            name = "No Name";
        }
        mName = name;
        mImageUrl = imageUrl;
        mAction = action;
        mDate = date;
    }


    public String getAction() {
        return mAction;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public Date getModifDate() {
        return mDate;
    }

    public String getName() {
        return mName;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setModifDate(Date date) {
        mDate = date;
    }
}
