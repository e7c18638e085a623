package nl.teltevex.topogps.dataimpexp.dataformats.kml;

/**
 * The KML altitudeMode (or gx:altitudeMode) of a geometry.
 */
public enum KMLAltitudeMode {
    CLAMP_TO_GROUND("clampToGround"),
    RELATIVE_TO_GROUND("relativeToGround"),
    ABSOLUTE("absolute"),
    CLAMP_TO_SEA_FLOOR("clampToSeaFloor"),
    RELATIVE_TO_SEA_FLOOR("relativeToSeaFloor");

    private final String rawValue;

    KMLAltitudeMode(String rawValue) {
        this.rawValue = rawValue;
    }

    /** @return the mode with this KML name, or null for an unknown name */
    public static KMLAltitudeMode createWithRawValue(String rawValue) {
        for (KMLAltitudeMode mode : values()) {
            if (mode.rawValue.equals(rawValue)) return mode;
        }
        return null;
    }
}
