package com.thread.TURBO.bridge.body;

import java.util.ArrayList;
import java.util.List;

/**
 * Consent submission carrying several consents for one study at once.
 */
public class MultiConsentBody {

    private String studyId;
    private String studyName;
    private List<Consents> consents;

    public MultiConsentBody(String studyId,
                            String studyName,
                            List<Consents> consents) {
        this.studyId = studyId;
        this.studyName = studyName;
        this.consents = consents;
    }

    public static class Consents {
        public String lastName;
        public String firstName;
        public String signature;
        public String consentId;
        public String consentName;
        List<ConsentDisclaimerBody> consentDisclaimer;

        /**
         * This constructor leaves consentDisclaimer null, and the six-argument one attaches
         * disclaimers. The arguments put consentName before consentId.
         */
        public Consents(String firstName, String lastName, String signature, String consentName, String consentId) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.signature = signature;
            this.consentId = consentId;
            this.consentName = consentName;
        }

        public List<ConsentDisclaimerBody> getConsentDisclaimer() {
            return consentDisclaimer;
        }

        public Consents(String firstName, String lastName, String signature, String consentName, String consentId, List<ConsentDisclaimerBody> consentDisclaimer) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.signature = signature;
            this.consentId = consentId;
            this.consentName = consentName;
            this.consentDisclaimer = consentDisclaimer;
        }
    }

    public List<Consents> getConsents() {
        return consents;
    }

    /**
     * These lists are static, shared by all instances and mutable. Their contents last for the
     * process until something clears them.
     */
    public static List<Consents> allConsents = new ArrayList<>();
    public static List<Consents> datavantConsents = new ArrayList<>();
}
