package nl.teltevex.topogps.misc;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the map-updates version whose tiles have been marked for update.
 */
public class MapUpdatePreferences {

    private static final String NAME = "mapUpdatePreferences";
    private static final String MAP_UPDATES_VERSION = "mapUpdatesVersion";

    private final SharedPreferences preferences;

    public MapUpdatePreferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 0 until a version has been processed. */
    public int getMapUpdatesVersion() {
        return preferences.getInt(MAP_UPDATES_VERSION, 0);
    }

    public void setMapUpdatesVersion(int version) {
        preferences.edit().putInt(MAP_UPDATES_VERSION, version).apply();
    }
}
