package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * The participant's answers to a consent or onboarding quiz, sent for analytics.
 */
public class QuizAnalyticsModel {
    @SerializedName("onBoardingData")
    public List<OnBoardingData> onBoardingData;
}
