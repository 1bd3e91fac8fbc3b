package org.talberia.backbone.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ConsentDisclaimerData implements Serializable {

    @SerializedName("disclaimer")
    private String disclaimerBody;

    @SerializedName("disclaimerId")
    private String disclaimerID;

    /**
     * Defaults to true, so a disclaimer whose JSON lacks "required" is treated as required.
     */
    @SerializedName("required")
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
