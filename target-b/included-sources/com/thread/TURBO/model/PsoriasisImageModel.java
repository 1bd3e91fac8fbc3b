package com.thread.TURBO.model;

import java.io.Serializable;

public class PsoriasisImageModel implements Serializable {
    /**
     * Every new instance starts with score "88" until setScore replaces it.
     */
    String score= "88";
/**
 * Exposed as the image through getImage and setImage. The no-arg constructor leaves it null.
 */
String path;

    public PsoriasisImageModel(){}
    public PsoriasisImageModel(String image) {
        this.path = image;
    }

    public String  getImage() {
        return path;
    }

    public String getScore() {
        return score;
    }

    public void setImage(String image) {
        this.path= image;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
