package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * One consent the participant has signed, as the backend lists them.
 */
public class ConsentDocResponseModel {
    @SerializedName("consentId")
    public String consentId;

    @SerializedName("firstName")
    public String firstName;

    @SerializedName("lastName")
    public String lastName;
}
