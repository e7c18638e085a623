package nl.teltevex.topogps.mapviewmanager.map;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The website page of each map sold in the store (the host is the app's placeholder website).
 */
public class TopoGPSWebsiteMapURLs {

    private static final String BASE_URL = "https://www.mapapp.example/maps/";

    /** The map's page, or null for a map that is not sold. */
    public static URL getURL(MapID mapID) {
        if (mapID == null) return null;
        if (!mapID.hasFullBuyPossibility() && !mapID.hasTileBuyPossibility() && !mapID.hasSubscriptionBuyPossibility()) return null;
        try {
            return new URL(BASE_URL + mapID.getRawValue());
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
