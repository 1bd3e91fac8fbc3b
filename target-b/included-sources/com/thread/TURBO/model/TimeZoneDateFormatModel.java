package com.thread.TURBO.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeZoneDateFormatModel {

    @SerializedName("zone")
    @Expose
    private String zone;
    @SerializedName("gmt")
    @Expose
    private String gmt;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("dateformat")
    @Expose
    private String dateformat;

    public String getDateformat() {
        return dateformat;
    }

    public String getGmt() {
        return gmt;
    }

    public String getName() {
        return name;
    }

    public String getZone() {
        return zone;
    }

    public void setDateformat(String dateformat) {
        this.dateformat = dateformat;
    }

    public void setGmt(String gmt) {
        this.gmt = gmt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    @Override
    public String toString() {
        // Each value is wrapped in quotes, so an empty field prints as zone='' while a null field
        // prints as zone='null'.
        return "TimeZoneDateFormatModel{" +
                "zone='" + zone + '\'' +
                ", gmt='" + gmt + '\'' +
                ", name='" + name + '\'' +
                ", dateformat='" + dateformat + '\'' +
                '}';
    }
}
