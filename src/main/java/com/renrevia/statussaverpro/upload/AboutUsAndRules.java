/*
 * Carries one app-wide settings record: a key, the aboutAs, privacy policy, license agreement and
 * teamsAndConditions texts, a message and version string for unsupported versions, and numeric
 * limits (a minimum rating, a minimum people count and three maximum report counts). Every
 * property is both a public field and a get/set pair with the same name. The empty constructor
 * leaves strings null and ints 0 until a caller or mapper fills them.
 */
package com.renrevia.statussaverpro.upload;

import androidx.annotation.Keep;

@Keep
public class AboutUsAndRules
{
    public String key;
    public String privacyPolicy;
    public String licenseAgreement;
    public String aboutAs;
    public String teamsAndConditions;
    public String messageForUnsupportedVersion;
    /**
     * The supported version is kept as text, so any check against a running version has to convert
     * it or compare it as a string; it starts as null.
     */
    public String supportedVersion;
    public int minRating;

    public String getAboutAs() {
        return aboutAs;
    }

    public String getKey() {
        return key;
    }

    public String getLicenseAgreement() {
        return licenseAgreement;
    }

    public int getMaxHarassmentReports() {
        return maxHarassmentReports;
    }

    public int getMaxNudityReports() {
        return maxNudityReports;
    }

    public int getMaxViolenceReports() {
        return maxViolenceReports;
    }

    public String getMessageForUnsupportedVersion() {
        return messageForUnsupportedVersion;
    }

    public int getMinNumberOfPeople() {
        return minNumberOfPeople;
    }

    public int getMinRating() {
        return minRating;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }

    public String getSupportedVersion() {
        return supportedVersion;
    }

    public String getTeamsAndConditions() {
        return teamsAndConditions;
    }

    public void setAboutAs(String aboutAs) {
        this.aboutAs = aboutAs;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLicenseAgreement(String licenseAgreement) {
        this.licenseAgreement = licenseAgreement;
    }

    public void setMaxHarassmentReports(int maxHarassmentReports) {
        this.maxHarassmentReports = maxHarassmentReports;
    }

    public void setMaxNudityReports(int maxNudityReports) {
        this.maxNudityReports = maxNudityReports;
    }

    public void setMaxViolenceReports(int maxViolenceReports) {
        this.maxViolenceReports = maxViolenceReports;
    }

    public void setMessageForUnsupportedVersion(String messageForUnsupportedVersion) {
        this.messageForUnsupportedVersion = messageForUnsupportedVersion;
    }

    public void setMinNumberOfPeople(int minNumberOfPeople) {
        this.minNumberOfPeople = minNumberOfPeople;
    }

    public void setMinRating(int minRating) {
        this.minRating = minRating;
    }

    public void setPrivacyPolicy(String privacyPolicy) {
        this.privacyPolicy = privacyPolicy;
    }

    public void setSupportedVersion(String supportedVersion) {
        this.supportedVersion = supportedVersion;
    }

    public void setTeamsAndConditions(String teamsAndConditions) {
        this.teamsAndConditions = teamsAndConditions;
    }

    /**
     * These four int limits are 0 when never set. Their names match UploadPost's report-count
     * properties, which are Strings there, so comparing the two needs a parse such as
     * Integer.parseInt("3").
     */
    public int maxViolenceReports;
    public int maxHarassmentReports;
    public int maxNudityReports;
    public int minNumberOfPeople;

    public AboutUsAndRules() {
    }
}
