package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Screenshot upload body: the content as Base64 text, plus its content type and file name. The
 * JSON keys equal the field names.
 */
public class PostScreenShotModel implements Serializable {
    @SerializedName("base64String")
    public String base64String;

    @SerializedName("contentType")
    public String contentType;

    @SerializedName("fileName")
    public String fileName;

    public String getBase64String() {
        return base64String;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setBase64String(String base64String) {
        this.base64String = base64String;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
