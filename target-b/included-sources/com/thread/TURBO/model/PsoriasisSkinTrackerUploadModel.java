package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Field names keep the capitalised form of their annotation keys.
 */
public class PsoriasisSkinTrackerUploadModel
{
    @SerializedName("S3PresignedUrl")
    public String S3PresignedUrl;
    @SerializedName("S3Path")
    public String S3Path;
}
