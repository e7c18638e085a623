/*
 * Lists the ways tracks can be joined, each with a fixed integer raw value; createWithRawValue
 * maps a raw value back to its constant, giving null or the supplied default when no constant
 * matches.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.gpx;

public enum TracksJoinMethod {

    NONE(0),
    JOIN_CONSECUTIVE(1);

    TracksJoinMethod(int i) {
        rawValue = i;
    }

    private final int rawValue;

    public int getRawValue() {
        return rawValue;
    }

    public static TracksJoinMethod createWithRawValue(final int rawValue) {
        for (TracksJoinMethod enumValue : TracksJoinMethod.values()) {
            if (enumValue.getRawValue() == rawValue) {
                return enumValue;
            }
        }
        return null;
    }

    public static TracksJoinMethod createWithRawValue(final int rawValue, TracksJoinMethod defaultValue) {
        TracksJoinMethod enumValue = createWithRawValue(rawValue);
        return enumValue != null ? enumValue : defaultValue;
    }
}
