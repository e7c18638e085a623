package nl.teltevex.topogps.waypoint;

import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;

/**
 * NORMAL waypoints are the user's own, ROUTE waypoints belong to a route, SEARCH waypoints are
 * search results. Raw values are stored in parcels.
 */
public enum WaypointType {
    NORMAL(0), ROUTE(1), SEARCH(2);

    private final int rawValue;

    WaypointType(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    public MapElementType getMapElementType() {
        switch (this) {
            case ROUTE:
                return MapElementType.ROUTE_WAYPOINT;
            case SEARCH:
                return MapElementType.SEARCH_WAYPOINT;
            default:
                return MapElementType.NORMAL_WAYPOINT;
        }
    }

    /**
     * Returns defaultValue for an unknown raw value.
     */
    public static WaypointType createWithInt(int rawValue, WaypointType defaultValue) {
        for (WaypointType type : values()) {
            if (type.rawValue == rawValue) {
                return type;
            }
        }
        return defaultValue;
    }
}
