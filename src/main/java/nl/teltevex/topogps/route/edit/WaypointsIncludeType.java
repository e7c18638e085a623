package nl.teltevex.topogps.route.edit;

/**
 * Which waypoints are added to a planned or recorded route. The raw value is stored in the
 * preferences.
 */
public enum WaypointsIncludeType {
    LOADED_WITHIN_DISTANCE(0),
    CREATED_DURING_RECORDING(1);

    private final int rawValue;

    WaypointsIncludeType(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Returns null when no constant has this raw value.
     */
    public static WaypointsIncludeType createWithRawValue(int rawValue) {
        for (WaypointsIncludeType value : values()) {
            if (value.rawValue == rawValue) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns defaultValue instead of null for an unknown raw value.
     */
    public static WaypointsIncludeType createWithRawValue(int rawValue, WaypointsIncludeType defaultValue) {
        WaypointsIncludeType value = createWithRawValue(rawValue);
        return value != null ? value : defaultValue;
    }
}
