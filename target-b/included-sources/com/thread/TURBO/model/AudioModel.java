package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One recorded audio clip of an audio answer, or the typed text given instead.
 */
public class AudioModel implements Serializable {
    @SerializedName("name")
    private String name;

    @SerializedName("path")
    private String path;

    @SerializedName("viewPath")
    private String viewPath;

    @SerializedName("time")
    private String time;

    @SerializedName("text")
    private String text;

    @SerializedName("textEnable")
    private boolean textEnable;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getViewPath() {
        return viewPath;
    }

    public String getText() {
        return text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setViewPath(String viewPath) {
        this.viewPath = viewPath;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextEnable(boolean textEnable) {
        this.textEnable = textEnable;
    }

    public boolean isTextEnable() {
        return textEnable;
    }
}
