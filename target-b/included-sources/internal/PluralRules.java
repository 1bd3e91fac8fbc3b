package internal;

import android.os.Build;

import com.sydalio.android.Sydalio;

import java.util.Locale;

/**
 * The plural category a quantity takes in a language, by the platform's CLDR rules.
 */
public final class PluralRules {

    private PluralRules() {
    }

    /**
     * The long code (e.g. "pt-BR") is used when it names a locale, else the short one. Before
     * API 24 only "one" (quantity 1) and "other" are told apart.
     */
    public static Sydalio.PluralRule getPluralRule(int quantity, String languageLong, String languageShort) {
        String language = languageLong != null && !languageLong.isEmpty() ? languageLong : languageShort;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N || language == null) {
            return quantity == 1 ? Sydalio.PluralRule.One : Sydalio.PluralRule.Other;
        }
        String category = android.icu.text.PluralRules.forLocale(Locale.forLanguageTag(language)).select(quantity);
        switch (category) {
            case "zero": return Sydalio.PluralRule.Zero;
            case "one": return Sydalio.PluralRule.One;
            case "two": return Sydalio.PluralRule.Two;
            case "few": return Sydalio.PluralRule.Few;
            case "many": return Sydalio.PluralRule.Many;
            default: return Sydalio.PluralRule.Other;
        }
    }
}
