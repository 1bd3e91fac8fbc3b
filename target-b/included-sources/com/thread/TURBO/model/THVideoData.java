package com.thread.TURBO.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable, so it can be passed between Android components inside an Intent or Bundle.
 */
public class THVideoData implements Parcelable {

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    private String apiKey;
    private String sessionId;
    private String token;
    private String appointmentId;
    private String type;

    public String getApiKey() {
        return apiKey;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getType() {
        return type;
    }

    public THVideoData(String apiKey, String sessionId, String token, String appointmentId, String type)
    {
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.token = token;
        this.appointmentId = appointmentId;
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Must write in the same order that THVideoData(Parcel) reads: apiKey, sessionId, token,
        // appointmentId, type. A new field has to go at the same position in both.
        dest.writeString(apiKey);
        dest.writeString(sessionId);
        dest.writeString(token);
        dest.writeString(appointmentId);
        dest.writeString(type);
    }

    protected THVideoData(Parcel in)
    {
        this.apiKey = in.readString();
        this.sessionId = in.readString();
        this.token = in.readString();
        this.appointmentId = in.readString();
        this.type = in.readString();
    }

    /**
     * Android finds this by name, so it must stay public, static, final and called CREATOR.
     */
    public static final Parcelable.Creator<THVideoData> CREATOR = new Parcelable.Creator<THVideoData>()
    {
        @Override
        public THVideoData createFromParcel(Parcel in)
        {
            return new THVideoData(in);
        }

        @Override
        public THVideoData[] newArray(int size)
        {
            // Returns an array of nulls of the requested size, which is what Parcelable.Creator
            // expects.
            return new THVideoData[size];
        }
    };


}
