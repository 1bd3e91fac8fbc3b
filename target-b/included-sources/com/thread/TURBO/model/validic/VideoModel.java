package com.thread.TURBO.model.validic;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * One recorded video of a video answer with its thumbnail, or the typed text given instead.
 */
public class VideoModel implements Serializable {
    @SerializedName("name")
    private String name;

    @SerializedName("path")
    private String path;

    @SerializedName("viewPath")
    private String viewPath;

    @SerializedName("thumbnailPath")
    private String thumbnailPath;

    @SerializedName("thumbnail")
    private String thumbnail;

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

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setViewPath(String viewPath) {
        this.viewPath = viewPath;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isTextEnable() {
        return textEnable;
    }
}
