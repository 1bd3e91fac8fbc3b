package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A telehealth task's configuration from the study files: the kinds of visit it offers
 * ("Telehealth", "In-person", "Homevisit", "Phonecall"), and the kind the participant picked.
 */
public class TeleHealthTaskModel implements Serializable {

    @SerializedName("visitTypes")
    private List<String> visitTypes;

    private String selectedVisitType;

    public List<String> getVisitTypes() {
        return visitTypes;
    }

    public String getSelectedVisitType() {
        return selectedVisitType;
    }

    public void setSelectedVisitType(String selectedVisitType) {
        this.selectedVisitType = selectedVisitType;
    }
}
