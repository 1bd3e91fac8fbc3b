package com.thread.TURBO.model;

/**
 * One language offered for the chosen country, as the backend lists it.
 */
public class Languagelistmodel {
    private String language_culture;

    private String name;

    private String language_id;

    private String languageName;

    private boolean draft;

    public String getLanguage_culture() {
        return language_culture;
    }

    public String getName() {
        return name;
    }

    public String getLanguage_id() {
        return language_id;
    }

    public String getLanguageName() {
        return languageName;
    }

    public boolean isDraft() {
        return draft;
    }
}
