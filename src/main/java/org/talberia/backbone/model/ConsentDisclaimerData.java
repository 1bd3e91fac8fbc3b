package org.talberia.backbone.model;

import json.JsonKey;

import java.io.Serializable;

public class ConsentDisclaimerData implements Serializable {

    @JsonKey("disclaimer")
    private String disclaimerBody;

    @JsonKey("disclaimerId")
    private String disclaimerID;

    /**
     * Defaults to true, so a disclaimer whose JSON lacks "required" is treated as required.
     */
    @JsonKey("required")
    private boolean isDisclaimerRequired = true;

    /**
     * Has no JSON key mapping. It stays null until setTranslatedBody is called.
     */
    private String translatedBody = null;


    public String getDisclaimerBody() {
        return disclaimerBody;
    }

    public void setDisclaimerBody(String disclaimerBody) {
        this.disclaimerBody = disclaimerBody;
    }

    public String getDisclaimerID() {
        return disclaimerID;
    }

    public void setDisclaimerID(String disclaimerID) {
        this.disclaimerID = disclaimerID;
    }

    public boolean isDisclaimerRequired() {
        return isDisclaimerRequired;
    }

    public void setDisclaimerRequired(boolean disclaimerRequired) {
        isDisclaimerRequired = disclaimerRequired;
    }

    public String getTranslatedBody() {
        return translatedBody;
    }

    public void setTranslatedBody(String translatedBody) {
        this.translatedBody = translatedBody;
    }
}
