package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This has the same top-level shape as LanguageCountryModel, but without countries.
 */
public class LanguageResponseModel {


    @SerializedName("iOSResourceURL")
    public String iOSResourceURL;
    @SerializedName("androidResourceURL")
    public String androidResourceURL;

    @SerializedName("languages")
    public List<LanguagesBean> languages;

    /**
     * This mirrors LanguageCountryModel.LanguagesBean without draft, but it is a separate type.
     * Values must be copied field by field to move between them.
     */
    public static class LanguagesBean {
        @SerializedName("created_by")
        public Object createdBy;
        @SerializedName("sort_Order")
        public int sortOrder;
        @SerializedName("active")
        public boolean active;
        @SerializedName("created_time")
        public long createdTime;
        @SerializedName("language_culture")
        public String languageCulture;
        @SerializedName("language_id")
        public String languageId;
        @SerializedName("unique_seo_code")
        public String uniqueSeoCode;
        @SerializedName("name")
        public String name;
        @SerializedName("display_name")
        public String display_name;

        @SerializedName("is_default")
        public boolean isDefault;

        @SerializedName("androifResourceURL")
        public String androifResourceURL;

        @SerializedName("languageName")
        public String languageName;
    }
}
