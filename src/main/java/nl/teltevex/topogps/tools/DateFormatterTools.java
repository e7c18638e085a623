package nl.teltevex.topogps.tools;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 date formats. Each call returns a new formatter, as SimpleDateFormat is not thread safe.
 */
public class DateFormatterTools {

    /** UTC time to the second with a literal 'Z', e.g. "2020-05-01T12:34:56Z". */
    public static SimpleDateFormat iso8601_secondsAccuracy() {
        return utc("yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    /** Time to the second with a zone offset, e.g. "2020-05-01T14:34:56+02:00" (or "Z"). */
    public static SimpleDateFormat iso8601_secondsAccuracy_withTimeZone() {
        return utc("yyyy-MM-dd'T'HH:mm:ssXXX");
    }

    /** A date in UTC, e.g. "2020-05-01". */
    public static SimpleDateFormat iso8601_dateAccuracy() {
        return utc("yyyy-MM-dd");
    }

    private static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }
}
