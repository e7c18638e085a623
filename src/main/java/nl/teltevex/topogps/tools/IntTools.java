package nl.teltevex.topogps.tools;

public class IntTools {

    /** Whether min <= value <= max. */
    public static boolean inClosedRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    /** Clamps value to [min, max]. */
    public static int bound(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** The integer in the (trimmed) string, or null when there is none. */
    public static Integer parseNullableInteger(String s) {
        if (s == null) return null;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
