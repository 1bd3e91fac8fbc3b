package com.thread.TURBO.accounts.model;

import com.google.gson.annotations.SerializedName;
import com.thread.TURBO.model.LanguageCountryModel;

/**
 * A signed-in account kept for account switching: its login keys and the country and language it used.
 */
public class Account {
    @SerializedName("email")
    private String email;

    @SerializedName("countryCode")
    private String countryCode;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("password")
    private String password;

    @SerializedName("country")
    private LanguageCountryModel.Countries country;

    @SerializedName("language")
    private LanguageCountryModel.LanguagesBean language;

    @SerializedName("username")
    private String username;

    public Account(String email, String password, String username) {
        this.email = email;
        this.password = password;
        this.username = username;
    }

    public Account(String countryCode, String mobile, String password, String username) {
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.password = password;
        this.username = username;
    }

    public Account(String email, String password, LanguageCountryModel.Countries country, LanguageCountryModel.LanguagesBean language, String username) {
        this.email = email;
        this.password = password;
        this.country = country;
        this.language = language;
        this.username = username;
    }

    public Account(String countryCode, String mobile, String password, LanguageCountryModel.Countries country, LanguageCountryModel.LanguagesBean language, String username) {
        this.countryCode = countryCode;
        this.mobile = mobile;
        this.password = password;
        this.country = country;
        this.language = language;
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUsername() {
        return username;
    }

    public LanguageCountryModel.Countries getCountry() {
        return country;
    }

    public LanguageCountryModel.LanguagesBean getLanguage() {
        return language;
    }
}
