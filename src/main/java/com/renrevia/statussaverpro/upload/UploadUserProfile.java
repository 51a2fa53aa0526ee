/*
 * Holds one user's profile: key and uid, name and last name, country and country code, phone
 * number, image URL, score, status and a download flag, plus three report kinds each kept as an
 * int count and a String reporter. Every property is a public field with a get/set pair, and the
 * empty constructor leaves strings null and counts 0.
 */
package com.renrevia.statussaverpro.upload;

import androidx.annotation.Keep;

@Keep
public class UploadUserProfile
{

    public String key;
    public String country;
    public String uid;
    public String name;

    public String getViolenceReporter() {
        return violenceReporter;
    }

    public int getViolenceReports() {
        return violenceReports;
    }

    /**
     * score is text, so ordering users by it needs a numeric parse; compared as Strings, "10"
     * sorts before "9".
     */
    public String score;

    public String status;
    public String imageUrl;
    public String lastName;
    public String countryCode;
    /**
     * canDownload is a String, not a boolean, so callers compare text, and an unset profile has
     * null here.
     */
    public String canDownload;
    public String phoneNumber;

    /**
     * Unlike UploadPost, report counts here are ints that start at 0. Each count and its reporter
     * string have separate setters, so nothing keeps them in step: setNudityReports(2) leaves
     * nudityReporter unchanged.
     */
    public int violenceReports;
    public String violenceReporter;
    public int nudityReports;
    public String nudityReporter;
    public int harassmentReports;
    public String harassmentReporter;

    public UploadUserProfile() {
    }

    public String getKey() {
        return key;
    }

    public String getCountry() {
        return country;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getScore() {
        return score;
    }

    public String getStatus() {
        return status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLastName() {
        return lastName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCanDownload() {
        return canDownload;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCanDownload(String canDownload) {
        this.canDownload = canDownload;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setViolenceReports(int violenceReports) {
        this.violenceReports = violenceReports;
    }

    public void setViolenceReporter(String violenceReporter) {
        this.violenceReporter = violenceReporter;
    }

    public void setNudityReports(int nudityReports) {
        this.nudityReports = nudityReports;
    }

    public void setNudityReporter(String nudityReporter) {
        this.nudityReporter = nudityReporter;
    }

    public void setHarassmentReports(int harassmentReports) {
        this.harassmentReports = harassmentReports;
    }

    public void setHarassmentReporter(String harassmentReporter) {
        this.harassmentReporter = harassmentReporter;
    }

    public int getNudityReports() {

        return nudityReports;
    }

    public String getNudityReporter() {
        return nudityReporter;
    }

    public int getHarassmentReports() {
        return harassmentReports;
    }

    public String getHarassmentReporter() {
        return harassmentReporter;
    }
}
