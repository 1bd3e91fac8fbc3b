package com.thread.TURBO.ui.layout.medicationselector;

import java.util.ArrayList;

/**
 * Holds a title and its image path strings. The constructor stores the given list itself, so
 * changes by the caller show here.
 */
public class TitledImageList {
    private String title;
    private ArrayList<String> images = new ArrayList<>();

    public TitledImageList(String title, ArrayList<String> images) {
        this.title = title;
        this.images = images;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }
}
