package com.thread.TURBO.model;

import ia.c_2;

import java.util.List;

/**
 * This has the same top-level shape as LanguageCountryModel, but without countries.
 */
public class LanguageResponseModel {


    @c_2("iOSResourceURL")
    public String iOSResourceURL;
    @c_2("androidResourceURL")
    public String androidResourceURL;

    @c_2("languages")
    public List<LanguagesBean> languages;

    /**
     * This mirrors LanguageCountryModel.LanguagesBean without draft, but it is a separate type.
     * Values must be copied field by field to move between them.
     */
    public static class LanguagesBean {
        @c_2("created_by")
        public Object createdBy;
        @c_2("sort_Order")
        public int sortOrder;
        @c_2("active")
        public boolean active;
        @c_2("created_time")
        public long createdTime;
        @c_2("language_culture")
        public String languageCulture;
        @c_2("language_id")
        public String languageId;
        @c_2("unique_seo_code")
        public String uniqueSeoCode;
        @c_2("name")
        public String name;
        @c_2("display_name")
        public String display_name;

        @c_2("is_default")
        public boolean isDefault;

        @c_2("androifResourceURL")
        public String androifResourceURL;

        @c_2("languageName")
        public String languageName;
    }
}
