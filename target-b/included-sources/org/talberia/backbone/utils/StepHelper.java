package org.talberia.backbone.utils;

import java.util.regex.Pattern;

/**
 * Small text helpers the step layouts and bodies share.
 */
public class StepHelper
{
    private static final Pattern URL = Pattern.compile(
            "(https?://|www\\.)[^\\s<>\"]+", Pattern.CASE_INSENSITIVE);

    private StepHelper()
    {
    }

    /**
     * True when the text holds a web address (http://, https:// or www.).
     */
    public static boolean isTextContainsUrl(String text)
    {
        return text != null && URL.matcher(text).find();
    }

    /**
     * Turns the editor's alignment classes (ql-align-center, ql-align-right, ql-align-justify) into
     * inline text-align styles, so Html.fromHtml keeps the alignment.
     */
    public static String replaceAlignTag(String html)
    {
        if (html == null)
        {
            return null;
        }
        return html.replace("class=\"ql-align-center\"", "style=\"text-align:center;\"")
                .replace("class=\"ql-align-right\"", "style=\"text-align:right;\"")
                .replace("class=\"ql-align-justify\"", "style=\"text-align:justify;\"");
    }
}
