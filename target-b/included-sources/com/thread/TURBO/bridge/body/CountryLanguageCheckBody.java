package com.thread.TURBO.bridge.body;

import com.google.gson.annotations.SerializedName;

/**
 * Request body asking whether the participant's country and language pair is supported.
 */
public class CountryLanguageCheckBody {
    @SerializedName("studyId")
    private String studyId;

    @SerializedName("participantId")
    private String participantId;

    @SerializedName("languageCulture")
    private String languageCulture;

    public CountryLanguageCheckBody(String studyId, String participantId, String languageCulture) {
        this.studyId = studyId;
        this.participantId = participantId;
        this.languageCulture = languageCulture;
    }
}
