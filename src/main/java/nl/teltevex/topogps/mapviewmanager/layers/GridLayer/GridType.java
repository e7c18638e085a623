package nl.teltevex.topogps.mapviewmanager.layers.GridLayer;

/**
 * Kinds of grid drawn over the map: the projection's standard grid lines, or squares of a fixed
 * size in the projection's metres.
 */
public enum GridType {
    STANDARD(0),
    SQUARES_100M(1),
    SQUARES_1KM(2),
    SQUARES_5KM(3),
    SQUARES_10KM(4);

    private final int rawValue;

    GridType(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /** Null for an unknown raw value. */
    public static GridType createWithRawValue(int rawValue) {
        for (GridType t : values()) if (t.rawValue == rawValue) return t;
        return null;
    }
}
