package nl.teltevex.topogps.tools;

/**
 * Null tools.
 */
public class NT {

    /** Returns value, or defaultValue when value is null. */
    public static <T> T nonNull(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }
}
