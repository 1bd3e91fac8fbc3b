package com.thread.TURBO.model;

import ia.c_2;

import java.util.List;

import org.talberia.backbone.model.ConsentDisclaimerData;
import org.talberia.backbone.model.ConsentSection;
import org.talberia.backbone.model.DocumentLanguageProperties;
import org.talberia.backbone.model.DocumentProperties;

/**
 * Unlike the other fields, quiz has no c_2 name.
 */
public class ConsentSectionModel {
    @c_2("sections")
    List<ConsentSection> sections;

    ConsentQuizModel quiz;
    /**
     * The c_2 name "listOfDisclaimer" is singular, while the field name is plural.
     */
    @c_2("listOfDisclaimer")
    List<ConsentDisclaimerData> listOfDisclaimers;

    /**
     * The field name properties differs from its c_2 name "documentProperties". The getter takes
     * the c_2 name.
     */
    @c_2("documentProperties")
    DocumentProperties properties;

    @c_2("listOfdocumentProperties")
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
