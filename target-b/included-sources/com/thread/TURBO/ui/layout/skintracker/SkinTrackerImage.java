package com.thread.TURBO.ui.layout.skintracker;

/**
 * One pager page, given by a drawable resource id.
 */
public class SkinTrackerImage {
    private int resId;

    public SkinTrackerImage(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
