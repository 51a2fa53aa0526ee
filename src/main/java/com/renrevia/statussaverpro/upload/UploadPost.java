/*
 * Describes one uploaded media post: its file, URL, thumbnail and media type, who uploaded,
 * requested, checked, liked or deleted it, its counters, and per-kind report counts with their
 * reporters. Each property is both a public field and a get/set pair. Almost every value, counters
 * included, is a String; only clicks is an int. The public empty constructor leaves strings null
 * and clicks 0, so readers must expect null for any property nobody set.
 */
package com.renrevia.statussaverpro.upload;

import androidx.annotation.Keep;

import com.google.firebase.database.Exclude;

@Keep
public class UploadPost
{

    /**
     * Property names come from these field and accessor names, so renaming a field without its
     * getter and setter, or the reverse, splits one property into two.
     */
    public String key;
    public String category;
    public String tegs;
    public String description;
    public String comments;
    public String loveUid;
    /**
     * Each reporter field has a count of the same kind further down; the two change through
     * separate setters, so nothing here keeps them in step.
     */
    public String nudityReporter;
    public String violenceReporter;
    public String harassmentReporter;
    public String checkedBy;
    public String likerUid;
    public String uploaderUid;

    public String requesterUid;
    public String visibleIn;
    public String notificationUid;
    public String requested;
    public String status;
    /**
     * clicks is the one numeric counter, an int that starts at 0, while likes, views, love and
     * downloads below are Strings that start null.
     */
    public int clicks;
    public String likes;
    public String views;
    public String love;
    public String downloads;
    public String url;
    public String fileName;
    /**
     * Report counts are Strings, so arithmetic needs a parse: Integer.parseInt("2") + 1 gives 3,
     * and parseInt throws NumberFormatException on null or non-numeric text.
     */
    public String violenceReports;
    public String nudityReports;
    public String harassmentReports;
    public String uid;
    public String deletes;
    public String totalTime;
    public String privacy;

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }

    public String getRequested() {
        return requested;
    }

    public void setRequested(String requested) {
        this.requested = requested;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String rating;


    public String getUploaderName() {
        return uploaderName;
    }

    public String uploaderName;


    public String thumbnail;
    public String uploaderEmail;
    /**
     * uploadedDate and uploadedTime are separate plain Strings, so no date parsing or time zone is
     * applied to them here.
     */
    public String uploadedDate;


    public String getUploaderEmail() {
        return uploaderEmail;
    }

    public void setUploaderEmail(String uploaderEmail) {
        this.uploaderEmail = uploaderEmail;
    }

    public void setUploaderName(String uploaderName) {
        this.uploaderName = uploaderName;
    }


    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getCheckedBy() {
        return checkedBy;
    }

    public void setCheckedBy(String checkedBy) {
        this.checkedBy = checkedBy;
    }

    public String getLoveUid() {
        return loveUid;
    }

    public void setLoveUid(String loveUid) {
        this.loveUid = loveUid;
    }

    public String mediaType;

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getDeleterUid() {
        return deleterUid;
    }

    public void setDeleterUid(String deleterUid) {
        this.deleterUid = deleterUid;
    }

    public String deleterUid;
    public String uploadedTime;

    /**
     * The Firebase mapper needs this public no-argument constructor to create an instance before
     * it fills the properties, so it must stay public and parameterless.
     */
    public UploadPost() {
    }

    public String getDeletes() {
        return deletes;
    }

    public void setDeletes(String deletes) {
        this.deletes = deletes;
    }

    public String getCategory() {
        return category;
    }

    public String getLikes() {
        return likes;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getUploadedDate() {
        return uploadedDate;
    }

    public void setUploadedDate(String uploadedDate) {
        this.uploadedDate = uploadedDate;
    }


    public String getViolenceReports() {
        return violenceReports;
    }

    public void setViolenceReports(String violenceReports) {
        this.violenceReports = violenceReports;
    }

    public String getNudityReports() {
        return nudityReports;
    }

    public void setNudityReports(String nudityReports) {
        this.nudityReports = nudityReports;
    }

    public String getHarassmentReports() {
        return harassmentReports;
    }

    public void setHarassmentReports(String harassmentReports) {
        this.harassmentReports = harassmentReports;
    }

    public String getHarassmentReporter() {
        return harassmentReporter;
    }

    public void setHarassmentReporter(String harassmentReporter) {
        this.harassmentReporter = harassmentReporter;
    }

    public String getViolenceReporter() {
        return violenceReporter;
    }

    public void setViolenceReporter(String violenceReporter) {
        this.violenceReporter = violenceReporter;
    }

    public String getNudityReporter() {

        return nudityReporter;
    }

    public void setNudityReporter(String nudityReporter) {
        this.nudityReporter = nudityReporter;
    }

    public String getUploadedTime() {
        return uploadedTime;
    }

    public void setUploadedTime(String uploadedTime) {
        this.uploadedTime = uploadedTime;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public String getTegs() {
        return tegs;
    }

    public void setTegs(String tegs) {
        this.tegs = tegs;
    }


    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getLove() {
        return love;
    }

    public void setLove(String love) {
        this.love = love;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(String totalTime) {
        this.totalTime = totalTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Exclude
    public String getKey() {
        return key;
    }

    @Exclude
    public void setKey(String key) {
        this.key = key;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLikerUid() {
        return likerUid;
    }

    public void setLikerUid(String likerUid) {
        this.likerUid = likerUid;
    }

    /**
     * getClicks and setClicks are the only int accessors; every other getter here returns a String
     * or null.
     */
    public int getClicks() {
        return clicks;
    }

    public void setClicks(int clicks) {
        this.clicks = clicks;
    }

    /**
     * visibleIn and privacy accept any text; no allowed values are checked here, so whatever a
     * caller sets is kept as is.
     */
    public String getVisibleIn() {
        return visibleIn;
    }

    public void setVisibleIn(String visibleIn) {
        this.visibleIn = visibleIn;
    }

    public String getNotificationUid() {
        return notificationUid;
    }

    public void setNotificationUid(String notificationUid) {
        this.notificationUid = notificationUid;
    }

    public String getUploaderUid() {
        return uploaderUid;
    }


    public void setUploaderUid(String uploaderUid) {
        this.uploaderUid = uploaderUid;
    }

    /**
     * requesterUid, like the other uid fields, is a free-form String whose format nothing here
     * checks.
     */
    public String getRequesterUid() {
        return requesterUid;
    }

    public void setRequesterUid(String requesterUid) {
        this.requesterUid = requesterUid;
    }


}
