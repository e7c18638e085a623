/*
 * Names the two image formats a map screenshot can be saved as, each with the int code it is
 * stored under and the file extension it is written with.
 */
package nl.teltevex.topogps.dataimpexp.mapscreenshot;

/**
 * Image file type of a map screenshot. The raw value is stored in the preferences.
 */
public enum MapScreenshotImageType {
    JPG(0),
    PNG(1);

    private final int rawValue;

    MapScreenshotImageType(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Scans every constant for a matching code and returns null when none matches, so a caller
     * must handle an unknown code itself.
     */
    public static MapScreenshotImageType createWithRawValue(int rawValue) {
        for (MapScreenshotImageType value : values()) {
            if (value.rawValue == rawValue) {
                return value;
            }
        }
        return null;
    }

    /**
     * For example, a code of 7 matches neither constant and yields defaultValue.
     */
    public static MapScreenshotImageType createWithRawValue(int rawValue, MapScreenshotImageType defaultValue) {
        MapScreenshotImageType value = createWithRawValue(rawValue);
        return value != null ? value : defaultValue;
    }

    public String getFilenameExtension() {
        // Only PNG has its own case; JPG falls to the default branch and gets "jpg".
        switch (this) {
            case PNG: return "png";
            default:  return "jpg";
        }
    }
}
