/*
 * Converts the position-marker colour scheme to and from the int kept in the preferences; a raw
 * value is turned back by scanning the constants, with an optional default for values that match
 * none.
 */
package nl.teltevex.topogps.marker;

/**
 * Colour scheme of the current-position marker. The raw value is stored in the preferences.
 */
public enum PositionMarkerColor {
    NORMAL(0);

    private final int rawValue;

    PositionMarkerColor(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Returns null when no constant has the raw value; for example, 5 gives null because only
     * NORMAL, with 0, exists.
     */
    public static PositionMarkerColor createWithRawValue(int rawValue) {
        for (PositionMarkerColor value : values()) {
            if (value.rawValue == rawValue) {
                return value;
            }
        }
        return null;
    }

    public static PositionMarkerColor createWithRawValue(int rawValue, PositionMarkerColor defaultValue) {
        PositionMarkerColor value = createWithRawValue(rawValue);
        return value != null ? value : defaultValue;
    }
}
