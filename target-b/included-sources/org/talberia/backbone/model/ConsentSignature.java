package org.talberia.backbone.model;

import java.io.Serializable;

/**
 * A signature a consent document asks for: who signs, and whether the name, birth date and a
 * drawn signature are required.
 */
public class ConsentSignature implements Serializable
{
    private String  identifier;
    private String  title;
    private String  signatureDateFormatString;
    private boolean requiresName;
    private boolean requiresBirthDate;
    private boolean requiresSignatureImage;

    /**
     * @param signatureDateFormatString date format printed under the signature, or null
     */
    public ConsentSignature(String identifier, String title, String signatureDateFormatString)
    {
        this.identifier = identifier;
        this.title = title;
        this.signatureDateFormatString = signatureDateFormatString;
    }

    public String getSignatureDateFormatString()
    {
        return signatureDateFormatString;
    }

    public boolean requiresName()
    {
        return requiresName;
    }

    public void setRequiresName(boolean requiresName)
    {
        this.requiresName = requiresName;
    }

    public boolean requiresBirthDate()
    {
        return requiresBirthDate;
    }

    public void setRequiresBirthDate(boolean requiresBirthDate)
    {
        this.requiresBirthDate = requiresBirthDate;
    }

    public boolean requiresSignatureImage()
    {
        return requiresSignatureImage;
    }

    public void setRequiresSignatureImage(boolean requiresSignatureImage)
    {
        this.requiresSignatureImage = requiresSignatureImage;
    }
}
