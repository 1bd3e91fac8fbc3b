package com.thread.TURBO.bridge.body;

import com.thread.TURBO.MainApp;

public class ConsentBody {

    private String studyId;
    private String studyName;
    private Consent consent;
    private String participantLocalTime;

    public ConsentBody(String studyId,
                       String studyName,
                       Consent consent) {
        this.studyId = studyId;
        this.studyName = studyName;
        this.consent = consent;
        // The local time is read from the data manager when the body is built, not when it is
        // sent.
        this.participantLocalTime = MainApp.appComponents.getResourceManager().getCurrentIsoDate();
    }

    /**
     * Signer's name and signature. The constructor takes the first name before the last name.
     */
    public static class Consent {
        String lastName;
        String firstName;
        String signature;

        public Consent(String firstName, String lastName, String signature) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.signature = signature;
        }
    }
}
