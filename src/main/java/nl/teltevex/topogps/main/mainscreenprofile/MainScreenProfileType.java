package nl.teltevex.topogps.main.mainscreenprofile;

/**
 * The kinds of staged main screens MainScreenProfiles knows. The raw value is the name that
 * travels in the "PROFILE_TYPE" intent extra.
 */
public enum MainScreenProfileType {
    GPS, ROUTE, RECORD, PLAN, WAYPOINT, PAY, LAYER_BNN, LAYER_HNN, LAYER_MTB, LAYER_LDC, LAYER_COG;

    public String getRawValue() {
        return name();
    }

    /**
     * Returns null for null or an unknown raw value.
     */
    public static MainScreenProfileType createWithRawValue(String rawValue) {
        for (MainScreenProfileType type : values()) {
            if (type.getRawValue().equals(rawValue)) {
                return type;
            }
        }
        return null;
    }
}
