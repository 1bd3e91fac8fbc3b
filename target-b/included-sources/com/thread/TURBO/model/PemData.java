package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply holding where the Android certificate (PEM) file can be downloaded.
 */
public class PemData {
    @SerializedName("androidpath")
    private String androidpath;

    public String getAndroidpath() {
        return androidpath;
    }
}
