/*
 * Lists the photo downscaling sizes with the int codes they are stored under. Each size maps to a
 * largest side in pixels and a title that shows that number. Codes are read back by a lookup that
 * can fall back to a default.
 */
package nl.teltevex.topogps.images;

import android.content.res.Resources;
import nl.teltevex.topo.gps.R;

/**
 * Largest side in pixels that photos are scaled down to. The raw value is stored in the
 * preferences, and a missing value reads as 0, NORMAL.
 */
public enum PhotoSize {
    /**
     * The codes do not follow size order: SMALL (1) is smaller than NORMAL (0).
     */
    NORMAL(0),
    SMALL(1),
    LARGE(2);

    private final int rawValue;

    PhotoSize(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Returns null for a code no constant has.
     */
    public static PhotoSize createWithRawValue(int rawValue) {
        for (PhotoSize value : values()) {
            if (value.rawValue == rawValue) {
                return value;
            }
        }
        return null;
    }

    /**
     * For example, a stored code of 5 matches nothing and returns defaultValue.
     */
    public static PhotoSize createWithRawValue(int rawValue, PhotoSize defaultValue) {
        PhotoSize value = createWithRawValue(rawValue);
        return value != null ? value : defaultValue;
    }

    /**
     * NORMAL reaches the default branch, giving 1024 for SMALL, 2048 for NORMAL and 4096 for
     * LARGE.
     */
    public int getMaxDimensionInPixels() {
        switch (this) {
            case SMALL: return 1024;
            case LARGE: return 4096;
            default:    return 2048;
        }
    }

    /**
     * Each string resource is formatted with the size's pixel count, so a SMALL title carries
     * 1024.
     */
    public String getTitle(Resources resources) {
        switch (this) {
            case SMALL: return resources.getString(R.string.photoSize_small, getMaxDimensionInPixels());
            case LARGE: return resources.getString(R.string.photoSize_large, getMaxDimensionInPixels());
            default:    return resources.getString(R.string.photoSize_normal, getMaxDimensionInPixels());
        }
    }
}
