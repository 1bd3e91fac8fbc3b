package com.thread.TURBO.ui.layout;

import java.util.List;

import org.talberia.backbone.model.ConsentDisclaimerData;
import org.talberia.backbone.step.Step;

/**
 * Consent signature step: the participant signs, and the signature is stamped with the date in
 * the consent's date format. It carries the consent's disclaimers and whether the consent is the
 * DataVant one.
 */
public class ConsentSignatureStep extends Step {

    private String signatureDateFormat;
    private List<ConsentDisclaimerData> associatedConsentDisclaimer;
    private boolean consentForDataVant;

    public ConsentSignatureStep(String identifier) {
        super(identifier);
    }

    public String getSignatureDateFormat() {
        return signatureDateFormat;
    }

    public void setSignatureDateFormat(String signatureDateFormat) {
        this.signatureDateFormat = signatureDateFormat;
    }

    public List<ConsentDisclaimerData> getAssociatedConsentDisclaimer() {
        return associatedConsentDisclaimer;
    }

    public void setAssociatedConsentDisclaimer(List<ConsentDisclaimerData> associatedConsentDisclaimer) {
        this.associatedConsentDisclaimer = associatedConsentDisclaimer;
    }

    public boolean isConsentForDataVant() {
        return consentForDataVant;
    }

    public void setConsentForDataVant(boolean consentForDataVant) {
        this.consentForDataVant = consentForDataVant;
    }
}
