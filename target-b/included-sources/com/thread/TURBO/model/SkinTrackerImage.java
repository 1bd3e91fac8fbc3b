package com.thread.TURBO.model;

public class SkinTrackerImage
{
    String ImageAddress;
    /**
     * The score is kept as a String; parse it before comparing it as a number.
     */
    String ImageScore;

    public SkinTrackerImage(String imageAddress, String imageScore) {
        ImageAddress = imageAddress;
        ImageScore = imageScore;
    }

    public String getImageAddress() {
        return ImageAddress;
    }

    public String getImageScore() {
        return ImageScore;
    }

    public void setImageAddress(String imageAddress) {
        ImageAddress = imageAddress;
    }

    public void setImageScore(String imageScore) {
        ImageScore = imageScore;
    }
}
