package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VisitAddress implements Serializable {

    @SerializedName(value = "address")
    public String address;

    @SerializedName(value = "city")
    public String city;

    @SerializedName(value = "state")
    public String state;

    @SerializedName(value = "country")
    public String country;

    @SerializedName(value = "zipcode")
    public String zipcode;

    @SerializedName(value = "countryCode")
    public String countryCode;

    @SerializedName(value = "phoneNumber")
    public String phoneNumber;

    @SerializedName(value = "smsCountryIsoName")
    public String smsCountryIsoName;
}
