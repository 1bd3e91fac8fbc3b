package org.talberia.backbone.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date and time formats the app writes and reads, and the current time as the backend wants it
 * (UTC, local, local offset). The shared formats keep state: use them on one thread at a time.
 */
public class FormatHelper
{
    public static final String DATE_FORMAT_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * ISO 8601 with milliseconds and offset, e.g. "2024-03-05T14:07:09.123+0100".
     */
    public static final SimpleDateFormat DEFAULT_FORMAT = new SimpleDateFormat(DATE_FORMAT_ISO_8601, Locale.ENGLISH);

    /**
     * "2024-03-05".
     */
    public static final SimpleDateFormat SIMPLE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

    /**
     * "14:07".
     */
    public static final SimpleDateFormat TIME_FORMAT_24_HOURS = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

    /**
     * "02:07 PM".
     */
    public static final SimpleDateFormat TIME_FORMAT_12_HOURS = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);

    /**
     * "2024-03-05 14:07".
     */
    public static final SimpleDateFormat DATE_TIME_FORMATTER_24_HOURS = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

    /**
     * "2024-03-05 02:07 PM".
     */
    public static final SimpleDateFormat DATE_TIME_FORMATTER_12_HOURS = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.ENGLISH);

    private FormatHelper()
    {
    }

    /**
     * A new "2024-03-05 14:07:09" format.
     */
    public static SimpleDateFormat SIMPLE_FORMAT_DATE_TIME()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    /**
     * A new "02:07 PM" format.
     */
    public static SimpleDateFormat SIMPLE_FORMAT_12_TIME()
    {
        return new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
    }

    /**
     * A new "14:07" format.
     */
    public static SimpleDateFormat SIMPLE_FORMAT_24_TIME()
    {
        return new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    }

    /**
     * The device locale's format for the given DateFormat styles.
     */
    public static DateFormat getFormat(int dateStyle, int timeStyle)
    {
        return DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault());
    }

    /**
     * The moment in UTC, e.g. "2024-03-05T13:07:09.123Z".
     */
    public static String getUTCTime(Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    /**
     * Now in the device's time zone, without offset, e.g. "2024-03-05T14:07:09.123".
     */
    public static String getCurrentTime()
    {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH).format(new Date());
    }

    /**
     * The device's current offset from UTC, e.g. "+01:00".
     */
    public static String getLocalTimeZone()
    {
        return new SimpleDateFormat("XXX", Locale.ENGLISH).format(new Date());
    }
}
