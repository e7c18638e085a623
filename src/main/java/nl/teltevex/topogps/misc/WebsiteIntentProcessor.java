package nl.teltevex.topogps.misc;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.TopoGPSWebsiteMapURLs;
import nl.teltevex.topogps.userdata.UserData;

/**
 * Opens links to the map pages of the app's website (the links that MapURLSharePopup shares): the
 * main map switches to that map.
 */
public class WebsiteIntentProcessor {

    private final MapViewManager mapViewManager;
    private final UserData userData;

    public WebsiteIntentProcessor(MapViewManager mapViewManager, UserData userData) {
        this.mapViewManager = mapViewManager;
        this.userData = userData;
    }

    public static boolean canHandleIntent(Intent intent) {
        return Intent.ACTION_VIEW.equals(intent.getAction()) && mapIDOfLink(intent.getData()) != null;
    }

    /** The map whose website page the link opens, or null. Scheme, letter case and a final "/" do not count. */
    public static MapID mapIDOfLink(Uri uri) {
        if (uri == null || uri.getScheme() == null || !uri.getScheme().toLowerCase().startsWith("http")) {
            return null;
        }
        String link = normalized(uri.toString());
        for (MapID mapID : MapID.values()) {
            URL url = TopoGPSWebsiteMapURLs.getURL(mapID);
            if (url != null && normalized(url.toString()).equals(link)) {
                return mapID;
            }
        }
        return null;
    }

    private static String normalized(String link) {
        String s = link.toLowerCase().replaceFirst("^https?://", "");
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    /** Returns false when the link is no map page. */
    public boolean processIntent(Intent intent, Activity activity) {
        MapID mapID = mapIDOfLink(intent.getData());
        if (mapID == null) {
            return false;
        }
        mapViewManager.getBaseLayerManager().setBaseLayer(mapID);
        return true;
    }
}
