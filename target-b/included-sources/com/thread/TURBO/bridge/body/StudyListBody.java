package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * Reply listing the studies an account is enrolled in.
 */
public class StudyListBody {
    @SerializedName("success")
    private boolean success;

    @SerializedName("studies")
    private List<Study> studies;

    public boolean getSuccess() {
        return success;
    }

    public List<Study> getStudies() {
        return studies;
    }

    /**
     * One study the account belongs to.
     */
    public static class Study implements Serializable {
        @SerializedName("studyId")
        private String studyId;

        @SerializedName("studyVersionId")
        private String studyVersionId;

        public String getStudyId() {
            return studyId;
        }

        public String getStudyVersionId() {
            return studyVersionId;
        }
    }
}
