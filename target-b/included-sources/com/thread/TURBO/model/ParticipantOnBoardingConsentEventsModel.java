package com.thread.TURBO.model;

import com.thread.TURBO.MainApp;

import java.util.List;

public class ParticipantOnBoardingConsentEventsModel {
    /**
     * Taken once when the object is constructed, so MainApp.appComponents must already be set.
     */
    public String participantLocalTime = MainApp.appComponents.getResourceManager().getCurrentIsoDate();
    public List<OnBoardingConsentData> onBoardingConsentData;
}
