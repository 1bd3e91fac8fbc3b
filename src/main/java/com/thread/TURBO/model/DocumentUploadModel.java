package com.thread.TURBO.model;

import ia.c_2;

/**
 * Both field names differ from their c_2 names "imageData" and "name".
 */
public class DocumentUploadModel {
    @c_2("imageData")
    public String signature;

    @c_2("name")
    public String participantName;
}
