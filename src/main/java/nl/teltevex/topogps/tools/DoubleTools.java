package nl.teltevex.topogps.tools;

import java.util.Locale;

public class DoubleTools {

    /** The number in the (trimmed) string, or null when there is none. */
    public static Double parseNullableDouble(String s) {
        if (s == null) return null;
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** value rounded to numberOfDecimals decimals, with a '.' as decimal separator. */
    public static String roundToString(double value, int numberOfDecimals) {
        return roundToString(value, numberOfDecimals, Locale.US);
    }

    /** value rounded to numberOfDecimals decimals, formatted for locale. A rounded zero has no minus sign. */
    public static String roundToString(double value, int numberOfDecimals, Locale locale) {
        int decimals = Math.max(0, numberOfDecimals);
        String s = String.format(locale, "%." + decimals + "f", value);
        if (s.startsWith("-") && Double.parseDouble(String.format(Locale.US, "%." + decimals + "f", value)) == 0.0) {
            s = s.substring(1);
        }
        return s;
    }
}
