package nl.teltevex.topogps;

import android.content.Intent;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * Helps stage the app for screenshots (see MainActivity.setScreenshotProfile): picks the map of
 * the region named in the intent extra "REGION".
 */
public class AppScreenshotMaker {

    public static final String INTENT_KEY_REGION = "REGION";

    /**
     * A country code "XX" gives the map XX_TOPO (e.g. "NL" gives NL_TOPO, "uk" gives UK_TOPO);
     * "OSM" gives OSM. A missing or unknown region gives the app's default map.
     */
    public static MapID getMapIDForRegion(Intent intent) {
        String region = intent == null ? null : intent.getStringExtra(INTENT_KEY_REGION);
        if (region == null) {
            return App.getDefaultMapID();
        }
        String code = region.trim().toUpperCase(java.util.Locale.ROOT);
        for (MapID mapID : MapID.values()) {
            if (mapID.name().equals(code) || mapID.name().equals(code + "_TOPO")) {
                return mapID;
            }
        }
        return App.getDefaultMapID();
    }
}
