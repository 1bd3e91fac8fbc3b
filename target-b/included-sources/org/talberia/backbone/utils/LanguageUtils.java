package org.talberia.backbone.utils;

import java.util.Locale;

/**
 * Turns the app's language culture setting into a Locale.
 */
public class LanguageUtils
{
    private LanguageUtils()
    {
    }

    /**
     * "en", "en-US" or "en_US" give the matching Locale; null or "" give English.
     */
    public static Locale getLocaleFromSelectedLanguage(String languageCulture)
    {
        if (TextUtils.isEmpty(languageCulture))
        {
            return Locale.ENGLISH;
        }
        return Locale.forLanguageTag(languageCulture.replace('_', '-'));
    }
}
