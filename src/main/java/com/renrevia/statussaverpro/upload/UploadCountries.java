/*
 * Holds a country name with its code; the no-argument constructor leaves both null.
 */
package com.renrevia.statussaverpro.upload;

public class UploadCountries {
    public String country;
    public String code;

    public UploadCountries() {
    }

    public UploadCountries(String country, String code) {
        this.country = country;
        this.code = code;
    }
}
