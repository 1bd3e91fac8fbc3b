package org.talberia.backbone.model;

/**
 * A choice of an image question: a Choice with the name of the image shown for it.
 */
public class Option<T> extends Choice<T>
{
    private String imageName;

    /**
     * @param detail    the choice's display text
     * @param imageName name of the image in the study's assets
     */
    public Option(String text, String detail, T value, String imageName, String optionId, boolean isMessageEnabled, String messageContent)
    {
        super(text, value, optionId, isMessageEnabled, messageContent);
        setDisplayText(detail);
        this.imageName = imageName;
    }

    /**
     * An option without an image, such as "other".
     */
    public Option(String text, T value, String optionId, boolean isMessageEnabled, String messageContent)
    {
        super(text, value, optionId, isMessageEnabled, messageContent);
    }

    public String getImageName()
    {
        return imageName;
    }
}
