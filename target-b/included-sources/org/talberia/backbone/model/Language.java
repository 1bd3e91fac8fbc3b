package org.talberia.backbone.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Language implements Serializable{

    @SerializedName("language_id")
    public String languageId;
    @SerializedName("display_name")
    public String displayName;
    @SerializedName("name")
    public String name;
    @SerializedName("language_culture")
    public String languageCulture;
    /**
     * The key is spelled "sort_Order" with a capital O. It must match the JSON exactly.
     */
    @SerializedName("sort_Order")
    public int sortOrder;
    @SerializedName("active")
    public boolean active;
    @SerializedName("is_default")
    public boolean isDefault;
    /**
     * A primitive long, so it reads 0 when the key is absent.
     */
    @SerializedName("created_time")
    public long createdTime;


    public long getCreatedTime() {
        return createdTime;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLanguageCulture() {
        return languageCulture;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getName() {
        return name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
