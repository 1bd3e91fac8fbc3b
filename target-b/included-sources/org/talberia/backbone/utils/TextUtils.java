package org.talberia.backbone.utils;

import java.util.regex.Pattern;

/**
 * Text checks that also run off the Android framework.
 */
public class TextUtils
{
    private static final Pattern EMAIL = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    private TextUtils()
    {
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(CharSequence text)
    {
        return text == null || text.length() == 0;
    }

    /**
     * True when the text is a whole e-mail address such as "name@example.org".
     */
    public static boolean isValidEmail(CharSequence text)
    {
        return !isEmpty(text) && EMAIL.matcher(text).matches();
    }
}
