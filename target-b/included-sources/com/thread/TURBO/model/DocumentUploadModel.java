package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Both field names differ from their SerializedName names "imageData" and "name".
 */
public class DocumentUploadModel {
    @SerializedName("imageData")
    public String signature;

    @SerializedName("name")
    public String participantName;
}
