package com.thread.TURBO.bridge.body;

import com.thread.TURBO.model.DataVantTokensMeta;
import com.thread.TURBO.model.ParticipantMeta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * ParticipantMeta here is the model class, not the nested class of PhoneNumberBody.
 */
public class ProfileBody {

    @SerializedName("participantMeta")
    @Expose
    private ParticipantMeta participantMeta;
    @SerializedName("studyVersionId")
    private String studyVersionId;

    /**
     * Has no getter and is written only through setDataVantTokens.
     */
    @SerializedName("datavantToken")
    private ArrayList<DataVantTokensMeta> datavantToken;

    public ParticipantMeta getParticipantMeta() {
        return participantMeta;
    }

    public String getStudyVersionId() {
        return studyVersionId;
    }

    public void setDataVantTokens(ArrayList<DataVantTokensMeta> list) {
        this.datavantToken = list;
    }

    public void setParticipantMeta(ParticipantMeta participantMeta) {
        this.participantMeta = participantMeta;
    }
    public void setStudyVersionId(String studyVersionId) {
        this.studyVersionId = studyVersionId;
    }

}
