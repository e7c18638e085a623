package nl.teltevex.topogps.mapviewmanager.keys;

import android.content.res.Resources;
import nl.teltevex.topo.gps.R;

/**
 * What a volume button does on the main screen. NORMAL leaves the key to the map key listener. The
 * raw value is stored in the preferences.
 */
public enum VolumeButtonAction {
    NORMAL(0),
    OPEN_CAMERA(1),
    SAVE_CURRENT_LOCATION(2);

    private final int rawValue;

    VolumeButtonAction(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Returns null when no constant has this raw value.
     */
    public static VolumeButtonAction createWithRawValue(int rawValue) {
        for (VolumeButtonAction value : values()) {
            if (value.rawValue == rawValue) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns defaultValue instead of null for an unknown raw value.
     */
    public static VolumeButtonAction createWithRawValue(int rawValue, VolumeButtonAction defaultValue) {
        VolumeButtonAction value = createWithRawValue(rawValue);
        return value != null ? value : defaultValue;
    }

    public String getName(Resources resources) {
        switch (this) {
            case OPEN_CAMERA:           return resources.getString(R.string.volumeButtonAction_openCamera);
            case SAVE_CURRENT_LOCATION: return resources.getString(R.string.volumeButtonAction_saveLocation);
            default:                    return resources.getString(R.string.volumeButtonAction_normal);
        }
    }
}
