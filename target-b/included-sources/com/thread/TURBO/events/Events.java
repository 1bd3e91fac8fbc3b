package com.thread.TURBO.events;

/**
 * Names of the analytics events the app records, with their category and sub-category.
 */
public final class Events {

    private Events() {
    }

    /**
     * Top-level area of the app an event belongs to.
     */
    public enum Category {
        ON_BOARDING
    }

    /**
     * Part of the area an event belongs to.
     */
    public enum SubCategory {
        SPLASH,
        SCREENING,
        CONSENT,
        REGISTRATION,
        EMAIL_VERIFICATION
    }

    /**
     * The events themselves.
     */
    public enum Event {
        APP_LAUNCH,
        ELIGIBILITY_PASSED,
        ELIGIBILITY_FAILED,
        CONSENT_AGREE,
        CONSENT_DISAGREE,
        CONSENT_QUIZ_PASSED,
        CONSENT_QUIZ_FAILED,
        REGISTRATION_SUCCESS,
        REGISTRATION_FAIL,
        EMAIL_VERIFICATION_SUCCESS,
        EMAIL_VERIFICATION_FAIL
    }
}
