package org.talberia.backbone.model;

import json.JsonKey;

import java.io.Serializable;

/**
 * Settings for one language of a consent document, read from JSON. The fields are public, so they
 * can be changed without going through the getters.
 */
public class DocumentLanguageProperties implements Serializable {

    @JsonKey("id")
    public String id;

    /**
     * The three requires flags are false when their keys are absent.
     */
    @JsonKey("requiresSignature")
    public boolean requiresSignature;

    @JsonKey("requiresBirthdate")
    public boolean requiresBirthdate;

    @JsonKey("requiresName")
    public boolean requiresName;

    @JsonKey("htmlDocument")
    public String htmlDocument;

    @JsonKey("pdfLink")
    public String pdfLink;

    @JsonKey("pdfName")
    public String pdfName;

    /**
     * Nested object mapped with Language's own keys. It is null when absent.
     */
    @JsonKey("language")
    public Language language;

    @JsonKey("investigatorLongDescription")
    public String investigatorLongDescription;

    @JsonKey("investigatorShortDescription")
    public String investigatorShortDescription;

    public String getId() {
        return id;
    }

    public boolean isRequiresSignature() {
        return requiresSignature;
    }

    public boolean isRequiresBirthdate() {
        return requiresBirthdate;
    }

    public boolean isRequiresName() {
        return requiresName;
    }

    public String getHtmlDocument() {
        return htmlDocument;
    }

    public String getPdfLink() {
        return pdfLink;
    }

    public String getPdfName() {
        return pdfName;
    }

    public Language getLanguage() {
        return language;
    }

    public String getInvestigatorLongDescription() {
        return investigatorLongDescription;
    }

    public String getInvestigatorShortDescription() {
        return investigatorShortDescription;
    }
}
