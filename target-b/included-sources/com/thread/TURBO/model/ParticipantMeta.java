package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Participant registration details mapped by Gson. Several Java names differ from their keys, for
 * example birthDate is "dob" and birthDateWithMonthAndYear is "dobWithMonthYear". Renaming a field
 * keeps the wire format, but editing an annotation changes it.
 */
public class ParticipantMeta {
    @SerializedName("dob")
    public String birthDate;

    @SerializedName("dobYear")
    public String dobYear;

    @SerializedName("dobMonth")
    public String dobMonth;

    @SerializedName("dobDay")
    public String dobDay;

    @SerializedName("dobWithYear")
    public String birthDateWithYear;

    @SerializedName("dobWithMonthYear")
    public String birthDateWithMonthAndYear;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;

    @SerializedName("gender")
    public String gender;

    @SerializedName("phoneNumber")
    public String phoneNumber;

    @SerializedName("countryCode")
    public String countryCode;

    @SerializedName("country")
    public String country;

    @SerializedName("state")
    public String state;

    @SerializedName("ageRange")
    public String ageRange;

    @SerializedName("ageRangeIdentifier")
    public String ageRangeIdentifier;

    @SerializedName("genderIdentifier")
    public String genderIdentifier;

    @SerializedName("city")
    public String city;

    @SerializedName("zipcode")
    public String zipcode;

    @SerializedName("address")
    public String address;

    @SerializedName("smsCountryIsoName")
    public String smsCountryIsoName;

    @SerializedName("email")
    public String email;

    /**
     * Boxed, so an absent key stays null and is distinct from an explicit false.
     */
    @SerializedName("optInSMS")
    public Boolean optInSMS;

    @SerializedName("parentOrCgFirstName")
    public String parentOrCgFirstName;

    @SerializedName("parentOrCgLastName")
    public String parentOrCgLastName;

    @SerializedName("language")
    public String language;

    @SerializedName("howDidYouHear")
    public String howDidYouHear;

    @SerializedName("regCustomField1")
    public String regCustomField1;

    @SerializedName("regCustomField2")
    public String regCustomField2;

    @SerializedName("regCustomField3")
    public String regCustomField3;

    @SerializedName("nonMobilePhoneNumber")
    public String nonMobilePhoneNumber;

    @SerializedName("password")
    public String password;
}
