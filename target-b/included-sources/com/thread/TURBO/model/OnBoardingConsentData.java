package com.thread.TURBO.model;

/**
 * One consent event of the participant's cohort, sent with the onboarding consent events.
 */
public class OnBoardingConsentData {
    public String eventType;

    public String eventTime;

    public String cohortId;

    public String consentId;

    public String startAt;

    public String endAt;

    public OnBoardingConsentData(String eventType, String eventTime, String cohortId, String consentId, String startAt, String endAt) {
        this.eventType = eventType;
        this.eventTime = eventTime;
        this.cohortId = cohortId;
        this.consentId = consentId;
        this.startAt = startAt;
        this.endAt = endAt;
    }
}
