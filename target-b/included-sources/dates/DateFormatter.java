package dates;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats log timestamps as ISO 8601 with milliseconds and the device's zone offset.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * For example 2024-03-05T09:30:00.000+05:30.
     */
    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(date);
    }
}
