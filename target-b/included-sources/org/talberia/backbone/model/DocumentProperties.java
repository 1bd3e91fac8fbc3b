package org.talberia.backbone.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a consent document asks of the signer (signature, name, birth date) and the name of its
 * HTML document, read from JSON. The flags are false when absent.
 */
public class DocumentProperties implements Serializable
{
    @SerializedName("requiresSignature")
    private boolean requiresSignature;

    @SerializedName("requiresName")
    private boolean requiresName;

    @SerializedName("requiresBirthdate")
    private boolean requiresBirthdate;

    @SerializedName("htmlDocument")
    private String htmlDocument;

    public boolean requiresSignature()
    {
        return requiresSignature;
    }

    public boolean requiresName()
    {
        return requiresName;
    }

    public boolean requiresBirthdate()
    {
        return requiresBirthdate;
    }

    public String getHtmlDocument()
    {
        return htmlDocument;
    }
}
