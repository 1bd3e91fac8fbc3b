package com.thread.TURBO.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.talberia.backbone.model.ConsentDisclaimerData;
import org.talberia.backbone.model.ConsentSection;
import org.talberia.backbone.model.DocumentLanguageProperties;
import org.talberia.backbone.model.DocumentProperties;

/**
 * Unlike the other fields, quiz has no SerializedName name.
 */
public class ConsentSectionModel {
    @SerializedName("sections")
    List<ConsentSection> sections;

    ConsentQuizModel quiz;
    /**
     * The SerializedName name "listOfDisclaimer" is singular, while the field name is plural.
     */
    @SerializedName("listOfDisclaimer")
    List<ConsentDisclaimerData> listOfDisclaimers;

    /**
     * The field name properties differs from its SerializedName name "documentProperties". The getter takes
     * the SerializedName name.
     */
    @SerializedName("documentProperties")
    DocumentProperties properties;

    @SerializedName("listOfdocumentProperties")
    List<DocumentLanguageProperties> listOfdocumentProperties;

    public DocumentProperties getDocumentProperties() {
        return properties;
    }

    public List<ConsentDisclaimerData> getListOfDisclaimers() {
        return listOfDisclaimers;
    }

    public List<DocumentLanguageProperties> getListOfdocumentProperties() {
        return listOfdocumentProperties;
    }

    public ConsentQuizModel getQuiz() {
        return quiz;
    }

    public List<ConsentSection> getSections() {
        return sections;

    }
}
