package nl.teltevex.topogps.mapviewmanager.geometry.database.entities;

/**
 * The kinds of network points (column ZTYPE). Raw values are stored in downloaded databases.
 */
public enum NetworkPointType {
    NODE(0),
    FERRY(1);

    private final int rawValue;

    NetworkPointType(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    public static NetworkPointType createWithRawValue(int rawValue) {
        for (NetworkPointType type : values()) {
            if (type.rawValue == rawValue) return type;
        }
        return null;
    }
}
