package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply telling whether the study start was confirmed by the site and by the participant.
 */
public class ParticipantTriggeredDayResponse {
    @SerializedName("piConfirmed")
    private boolean piConfirmed;

    @SerializedName("status")
    private boolean status;

    public boolean isPiConfirmed() {
        return piConfirmed;
    }

    public boolean isStatus() {
        return status;
    }
}
