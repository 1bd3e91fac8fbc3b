package org.talberia.backbone.model;

import json.JsonKey;

import java.io.Serializable;

public class Language implements Serializable{

    @JsonKey("language_id")
    public String languageId;
    @JsonKey("display_name")
    public String displayName;
    @JsonKey("name")
    public String name;
    @JsonKey("language_culture")
    public String languageCulture;
    /**
     * The key is spelled "sort_Order" with a capital O. It must match the JSON exactly.
     */
    @JsonKey("sort_Order")
    public int sortOrder;
    @JsonKey("active")
    public boolean active;
    @JsonKey("is_default")
    public boolean isDefault;
    /**
     * A primitive long, so it reads 0 when the key is absent.
     */
    @JsonKey("created_time")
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
