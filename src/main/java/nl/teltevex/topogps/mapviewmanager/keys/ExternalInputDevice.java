package nl.teltevex.topogps.mapviewmanager.keys;

/**
 * External key device whose keys the main screen handles. The raw value is stored in the preferences.
 */
public enum ExternalInputDevice {
    NONE(0),
    WUNDERLINQ(1);

    private final int rawValue;

    ExternalInputDevice(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Returns null when no constant has this raw value.
     */
    public static ExternalInputDevice createWithRawValue(int rawValue) {
        for (ExternalInputDevice value : values()) {
            if (value.rawValue == rawValue) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns defaultValue instead of null for an unknown raw value.
     */
    public static ExternalInputDevice createWithRawValue(int rawValue, ExternalInputDevice defaultValue) {
        ExternalInputDevice value = createWithRawValue(rawValue);
        return value != null ? value : defaultValue;
    }
}
