package com.thread.TURBO.IRBScreen;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    @SerializedName("workNumber")
    private String workNumber;

    @SerializedName("userRole")
    private String userRole;

    @SerializedName("status")
    private String status;

    @SerializedName("profileCompleted")
    private boolean profileCompleted;

    @SerializedName("otpVerified")
    private boolean otpVerified;

    @SerializedName("onBoarding")
    private String onBoarding;

    @SerializedName("licenseType")
    private String licenseType;

    @SerializedName("username")
    private String username;


    public String getId() {
        return id;
    }

    public String getUserRole() {
        return userRole;
    }
}
