/*
 * Maps each drawing style to a stored integer and a localized name; loading a style scans the
 * constants for a matching raw value, giving null or a chosen default when none matches.
 */
package nl.teltevex.topogps.mapviewmanager;

import android.content.res.Resources;
import nl.teltevex.topo.gps.R;

/**
 * How the map is drawn. The raw value is stored in the preferences, so it must not change.
 */
public enum MapStyle {
    NORMAL(0),
    DARK_MODE(1);

    private final int rawValue;

    MapStyle(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    public static MapStyle createWithRawValue(int rawValue) {
        for (MapStyle value : values()) {
            if (value.rawValue == rawValue) {
                return value;
            }
        }
        return null;
    }

    /**
     * A raw value with no style, such as 7, yields defaultValue.
     */
    public static MapStyle createWithRawValue(int rawValue, MapStyle defaultValue) {
        MapStyle value = createWithRawValue(rawValue);
        return value != null ? value : defaultValue;
    }

    public String getName(Resources resources) {
        switch (this) {
            case DARK_MODE: return resources.getString(R.string.mapStyle_dark);
            // Any constant not listed above, NORMAL included, gets the normal name.
            default:        return resources.getString(R.string.mapStyle_normal);
        }
    }
}
