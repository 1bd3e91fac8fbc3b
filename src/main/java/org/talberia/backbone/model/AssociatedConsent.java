package org.talberia.backbone.model;

import json.JsonKey;

import java.io.Serializable;

public class AssociatedConsent implements Serializable{

    @JsonKey("consentId")
    public String consentId;

    @JsonKey("consentName")
    public String consentName;

    @JsonKey("sortOrder")
    public int sortOrder;

    @JsonKey("educationEnabled")
    public boolean educationEnabled;

    @JsonKey("comprehensionEnabled")
    public boolean comprehensionEnabled;

    /**
     * Boxed and set to null, so a missing key stays null and can be told apart from an explicit
     * false.
     */
    @JsonKey("documentAndSignatureEnabled")
    public Boolean documentAndSignatureEnabled = null;

    @JsonKey("digitalSignatureEnabled")
    public Boolean digitalSignatureEnabled = null;

    @JsonKey("isDisclaimer")
    public boolean isDisclaimer;

    /**
     * Unlike the fields above, these two have no JSON key mapping.
     */
    public String startAt;
    public String endAt;

}
