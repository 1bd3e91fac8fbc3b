package com.thread.TURBO.model;

import ia.c_2;

/**
 * Field names keep the capitalised form of their annotation keys.
 */
public class PsoriasisSkinTrackerUploadModel
{
    @c_2("S3PresignedUrl")
    public String S3PresignedUrl;
    @c_2("S3Path")
    public String S3Path;
}
