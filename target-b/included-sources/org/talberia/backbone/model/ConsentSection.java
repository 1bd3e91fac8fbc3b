package org.talberia.backbone.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.talberia.backbone.R;

/**
 * One section of a consent document, read from the study's JSON: its kind, title, summary,
 * content (plain or the name of an HTML file), image and "learn more" button title.
 */
public class ConsentSection implements Serializable
{
    /**
     * Kinds of section; a known kind supplies a default title, "learn more" title and image.
     */
    public enum Type
    {
        Overview(R.string.rsb_consent_section_welcome, R.string.rsb_consent_section_more_info_welcome, "rsb_consent_section_welcome"),
        Custom(-1, -1, null);

        private final int    titleResId;
        private final int    moreInfoResId;
        private final String imageName;

        Type(int titleResId, int moreInfoResId, String imageName)
        {
            this.titleResId = titleResId;
            this.moreInfoResId = moreInfoResId;
            this.imageName = imageName;
        }

        /**
         * -1 when the kind has no default title.
         */
        public int getTitleResId()
        {
            return titleResId;
        }

        /**
         * -1 when the kind has no default "learn more" title.
         */
        public int getMoreInfoResId()
        {
            return moreInfoResId;
        }

        public String getImageName()
        {
            return imageName;
        }
    }

    @SerializedName("sectionType")
    private Type type;

    @SerializedName("sectionId")
    private String sectionId;

    @SerializedName("consentId")
    private String consentId;

    @SerializedName("sectionTitle")
    private String title;

    @SerializedName("sectionSummary")
    private String summary;

    @SerializedName("sectionContent")
    private String content;

    @SerializedName("sectionHtmlContent")
    private String htmlContent;

    @SerializedName("sectionImage")
    private String customImageName;

    @SerializedName("sectionLearnMoreButtonTitle")
    private String customLearnMoreButtonTitle;

    /**
     * The section's title as shown, kept with the section.
     */
    private String displayQuestionBody;

    /**
     * The raw sectionType of a section of no known kind.
     */
    public transient String customTypeIdentifier;

    public Type getType()
    {
        return type;
    }

    public void setType(Type type)
    {
        this.type = type;
    }

    public String getSectionId()
    {
        return sectionId;
    }

    public String getConsentId()
    {
        return consentId;
    }

    public void setConsentId(String consentId)
    {
        this.consentId = consentId;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getSummary()
    {
        return summary;
    }

    public void setSummary(String summary)
    {
        this.summary = summary;
    }

    public void setDisplayQuestionBody(String displayQuestionBody)
    {
        this.displayQuestionBody = displayQuestionBody;
    }

    public String getContent()
    {
        return content;
    }

    /**
     * The name of the section's HTML file, or (once read) its HTML.
     */
    public String getHtmlContent()
    {
        return htmlContent;
    }

    public void setHtmlContent(String htmlContent)
    {
        this.htmlContent = htmlContent;
    }

    public String getCustomImageName()
    {
        return customImageName;
    }

    public void setCustomImageName(String customImageName)
    {
        this.customImageName = customImageName;
    }

    public String getCustomLearnMoreButtonTitle()
    {
        return customLearnMoreButtonTitle;
    }

    public void setCustomLearnMoreButtonTitle(String customLearnMoreButtonTitle)
    {
        this.customLearnMoreButtonTitle = customLearnMoreButtonTitle;
    }
}
