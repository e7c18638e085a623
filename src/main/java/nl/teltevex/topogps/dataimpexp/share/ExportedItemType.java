package nl.teltevex.topogps.dataimpexp.share;

/**
 * The kinds of items an export holds. The raw value travels in intents (ExportSettingsActivity).
 */
public enum ExportedItemType {
    ROUTE(0),
    WAYPOINT(1);

    private final int rawValue;

    ExportedItemType(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /** Null for an unknown raw value. */
    public static ExportedItemType createWithRawValue(int rawValue) {
        for (ExportedItemType type : values()) {
            if (type.rawValue == rawValue) {
                return type;
            }
        }
        return null;
    }
}
