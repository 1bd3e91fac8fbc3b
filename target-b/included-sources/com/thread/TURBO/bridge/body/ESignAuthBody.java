package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for the e-signature order status of one document.
 */
public class ESignAuthBody {
    @SerializedName("orderTaskId")
    public String orderTaskId;

    @SerializedName("docId")
    public String docId;

    @SerializedName("type")
    public String type;

    @SerializedName("userType")
    public String userType;

    @SerializedName("studyId")
    public String studyId;

    public String getType() {
        return type;
    }

    public String getDocId() {
        return docId;
    }

    public String getUserType() {
        return userType;
    }

    public String getOrderTaskId() {
        return orderTaskId;
    }

    public String getStudyId() {
        return studyId;
    }
}
