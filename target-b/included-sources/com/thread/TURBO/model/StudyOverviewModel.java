package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StudyOverviewModel
{
    /**
     * No initializer, so getScreens returns null until screens is filled.
     */
    @SerializedName("screens")
    private List<StudyOverviewModel.Screen> screens;

    public List<StudyOverviewModel.Screen> getScreens()
    {
        return screens;
    }

    public static class Screen
    {
        @SerializedName("video_name")
        String videoName;
        @SerializedName("title")
        String title;
        @SerializedName("details")
        String details;
        /**
         * A String, not a boolean, so compare its text.
         */
        @SerializedName("show_consent")
        String showConsent;
        /**
         * Deprecated, yet it can still be read through its getter.
         */
        @Deprecated
        @SerializedName("icon_image")
        String iconImage;
        @Deprecated
        @SerializedName("tint_color")
        String tintColor;

        /**
         * Only details and title have setters; the other fields can only be read here.
         */
        public String getDetails()
        {
            return details;
        }

        public String getIconImage()
        {
            return iconImage;
        }

        public String getShowConsent()
        {
            return showConsent;
        }

        public String getTintColor()
        {
            return tintColor;
        }

        public String getTitle()
        {
            return title;
        }

        public String getVideoName()
        {
            return videoName;
        }

        public void setDetails(String details)
        {
            this.details = details;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }


    }


}
