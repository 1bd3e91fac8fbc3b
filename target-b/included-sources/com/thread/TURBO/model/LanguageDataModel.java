package com.thread.TURBO.model;

/**
 * One row of the language picker and whether it is ticked.
 */
public class LanguageDataModel {
    public String name;

    public boolean checked;

    public String id;

    public String languageCulture;

    public String displayName;

    public String languageName;

    public LanguageDataModel(String name, boolean checked, String id, String languageCulture, String displayName, String languageName) {
        this.name = name;
        this.checked = checked;
        this.id = id;
        this.languageCulture = languageCulture;
        this.displayName = displayName;
        this.languageName = languageName;
    }
}
