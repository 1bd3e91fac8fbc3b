package com.thread.TURBO.data.db.entity;

/**
 * Row of the upload_request table: a task result waiting to be uploaded.
 */
public class UploadRequest {

    public int id;

    public String contentMd5;

    public String contentType;

    public String taskId;

    public String pId;

    public UploadRequest() {
    }

    public UploadRequest(String taskId, String pId, String contentMd5, String contentType) {
        this.taskId = taskId;
        this.pId = pId;
        this.contentMd5 = contentMd5;
        this.contentType = contentType;
    }
}
