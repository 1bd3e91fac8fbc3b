package org.talberia.backbone.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Settings for one language of a consent document, read from JSON. The fields are public, so they
 * can be changed without going through the getters.
 */
public class DocumentLanguageProperties implements Serializable {

    @SerializedName("id")
    public String id;

    /**
     * The three requires flags are false when their keys are absent.
     */
    @SerializedName("requiresSignature")
    public boolean requiresSignature;

    @SerializedName("requiresBirthdate")
    public boolean requiresBirthdate;

    @SerializedName("requiresName")
    public boolean requiresName;

    @SerializedName("htmlDocument")
    public String htmlDocument;

    @SerializedName("pdfLink")
    public String pdfLink;

    @SerializedName("pdfName")
    public String pdfName;

    /**
     * Nested object mapped with Language's own keys. It is null when absent.
     */
    @SerializedName("language")
    public Language language;

    @SerializedName("investigatorLongDescription")
    public String investigatorLongDescription;

    @SerializedName("investigatorShortDescription")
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
