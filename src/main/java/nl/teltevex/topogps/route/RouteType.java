package nl.teltevex.topogps.route;

/**
 * The activity a route is meant for. Raw values are stored in databases, files and preferences.
 */
public enum RouteType {
    UNKNOWN(0), WALKING(1), CYCLING(2), RUNNING(3), MOUNTAINBIKING(4), CAR(5), BOAT(6), HORSE_RIDING(7), SKIING(8);

    private final int rawValue;

    RouteType(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Returns defaultValue for an unknown raw value.
     */
    public static RouteType createWithRawValue(int rawValue, RouteType defaultValue) {
        for (RouteType type : values()) {
            if (type.rawValue == rawValue) {
                return type;
            }
        }
        return defaultValue;
    }
}
