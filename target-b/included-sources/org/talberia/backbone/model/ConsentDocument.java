package org.talberia.backbone.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A consent document: its title, sections, the signatures it asks for, the signature page's
 * title and text, its HTML file, and whether it is the DataVant consent.
 */
public class ConsentDocument implements Serializable
{
    private String                 title;
    private int                    signaturePageTitle;
    private String                 signaturePageContent;
    private boolean                consentForDataVant;
    private List<ConsentSection>   sections;
    private List<ConsentSignature> signatures = new ArrayList<>();
    private String                 htmlFilePath;
    private String                 htmlReviewContent;

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * @param signaturePageTitle string resource of the signature page's title
     */
    public void setSignaturePageTitle(int signaturePageTitle)
    {
        this.signaturePageTitle = signaturePageTitle;
    }

    public void setSignaturePageContent(String signaturePageContent)
    {
        this.signaturePageContent = signaturePageContent;
    }

    public boolean isConsentForDataVant()
    {
        return consentForDataVant;
    }

    public void setConsentForDataVant(boolean consentForDataVant)
    {
        this.consentForDataVant = consentForDataVant;
    }

    public List<ConsentSection> getSections()
    {
        return sections;
    }

    public void setSections(List<ConsentSection> sections)
    {
        this.sections = sections;
    }

    public void addSignature(ConsentSignature signature)
    {
        signatures.add(signature);
    }

    public ConsentSignature getSignature(int index)
    {
        return signatures.get(index);
    }

    /**
     * Path of the document's HTML file in the study's files.
     */
    public void setHtmlFilePath(String htmlFilePath)
    {
        this.htmlFilePath = htmlFilePath;
    }

    /**
     * The document as one HTML text: each section's title as a heading, then its content (HTML,
     * else plain, else its summary). Built once.
     */
    public String getHtmlReviewContent()
    {
        if (htmlReviewContent == null)
        {
            StringBuilder body = new StringBuilder();
            if (sections != null)
            {
                for (ConsentSection section : sections)
                {
                    if (section.getTitle() != null)
                    {
                        body.append("<h2>").append(section.getTitle()).append("</h2>");
                    }
                    if (section.getHtmlContent() != null)
                    {
                        body.append(section.getHtmlContent());
                    }
                    else if (section.getContent() != null)
                    {
                        body.append("<p>").append(section.getContent()).append("</p>");
                    }
                    else if (section.getSummary() != null)
                    {
                        body.append("<p>").append(section.getSummary()).append("</p>");
                    }
                }
            }
            htmlReviewContent = body.toString();
        }
        return htmlReviewContent;
    }
}
