package org.talberia.backbone.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AssociatedConsent implements Serializable{

    @SerializedName("consentId")
    public String consentId;

    @SerializedName("consentName")
    public String consentName;

    @SerializedName("sortOrder")
    public int sortOrder;

    @SerializedName("educationEnabled")
    public boolean educationEnabled;

    @SerializedName("comprehensionEnabled")
    public boolean comprehensionEnabled;

    /**
     * Boxed and set to null, so a missing key stays null and can be told apart from an explicit
     * false.
     */
    @SerializedName("documentAndSignatureEnabled")
    public Boolean documentAndSignatureEnabled = null;

    @SerializedName("digitalSignatureEnabled")
    public Boolean digitalSignatureEnabled = null;

    @SerializedName("isDisclaimer")
    public boolean isDisclaimer;

    /**
     * Unlike the fields above, these two have no JSON key mapping.
     */
    public String startAt;
    public String endAt;

}
