package nl.teltevex.topogps.mapviewmanager.mapelement;

/**
 * The kind of item a MapElement refers to. The raw value is what parcels and selections store.
 */
public enum MapElementType {
    ROUTE(0), NORMAL_WAYPOINT(1), ROUTE_WAYPOINT(2), SEARCH_WAYPOINT(3), MAP(4), WAYPOINT_STYLE(5);

    private final int rawValue;

    MapElementType(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Returns defaultValue for an unknown raw value.
     */
    public static MapElementType createWithRawValue(int rawValue, MapElementType defaultValue) {
        for (MapElementType type : values()) {
            if (type.rawValue == rawValue) {
                return type;
            }
        }
        return defaultValue;
    }
}
