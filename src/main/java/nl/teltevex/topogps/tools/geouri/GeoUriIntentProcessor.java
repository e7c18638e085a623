package nl.teltevex.topogps.tools.geouri;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Opens "geo:" URIs (RFC 5870 and the Android forms "geo:lat,lon", "geo:lat,lon?z=..",
 * "geo:0,0?q=lat,lon(label)"): the map is centred on the point, and a labelled point is saved as a
 * waypoint and shown on the map. Address searches ("geo:0,0?q=street") are not handled.
 */
public class GeoUriIntentProcessor {

    private static final Pattern COORDINATES = Pattern.compile("^\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)(?:,[^;?(]*)?(?:;[^?(]*)?\\s*(?:\\((.*)\\))?\\s*$");

    private UserData userData;
    private MapViewManager mapViewManager;

    public GeoUriIntentProcessor(Activity activity, UserData userData, MapViewManager mapViewManager) {
        this.userData = userData;
        this.mapViewManager = mapViewManager;
    }

    public static boolean canHandleIntent(Intent intent) {
        Uri uri = intent.getData();
        return Intent.ACTION_VIEW.equals(intent.getAction()) && uri != null && "geo".equalsIgnoreCase(uri.getScheme());
    }

    /** A parsed geo URI: the WGS point (x = latitude, y = longitude) and an optional label. */
    public static class GeoPoint {
        public final DBPoint pointWGS;
        public final String label;

        GeoPoint(DBPoint pointWGS, String label) {
            this.pointWGS = pointWGS;
            this.label = label;
        }
    }

    /**
     * The point of a geo URI, or null when it names no valid position. The query "q=lat,lon(label)"
     * wins over the path; a path of 0,0 with a query that is no position is an address search.
     */
    public static GeoPoint parse(String geoUri) {
        if (geoUri == null || !geoUri.regionMatches(true, 0, "geo:", 0, 4)) {
            return null;
        }
        String rest = geoUri.substring(4);
        String path = rest;
        String query = null;
        int questionMark = rest.indexOf('?');
        if (questionMark >= 0) {
            path = rest.substring(0, questionMark);
            query = rest.substring(questionMark + 1);
        }
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("q=")) {
                    GeoPoint point = parseCoordinates(Uri.decode(parameter.substring(2).replace('+', ' ')));
                    if (point != null) {
                        return point;
                    }
                    if (path.startsWith("0,0")) {
                        return null;
                    }
                }
            }
        }
        return parseCoordinates(Uri.decode(path));
    }

    private static GeoPoint parseCoordinates(String text) {
        Matcher matcher = COORDINATES.matcher(text);
        if (!matcher.matches()) {
            return null;
        }
        double latitude = Double.parseDouble(matcher.group(1));
        double longitude = Double.parseDouble(matcher.group(2));
        if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
            return null;
        }
        String label = matcher.group(3);
        if (label != null && label.trim().isEmpty()) {
            label = null;
        }
        return new GeoPoint(new DBPoint(latitude, longitude), label == null ? null : label.trim());
    }

    /** Returns false when the URI names no position, so that the next processor may try it. */
    public boolean processIntent(Intent intent, Activity activity) {
        if (mapViewManager == null) {
            return false;
        }
        GeoPoint geoPoint = parse(intent.getDataString());
        if (geoPoint == null) {
            return false;
        }
        if (geoPoint.label != null && userData != null) {
            Waypoint waypoint = new Waypoint(geoPoint.pointWGS, geoPoint.label);
            waypoint.setCreationDate(new Date());
            waypoint.setUpdatedDate(waypoint.getCreationDate());
            try (WaypointCache waypointCache = userData.createWaypointCache()) {
                waypointCache.getMetadataCache().saveItem(waypoint);
                mapViewManager.getWaypointManager().addWaypoint(waypoint, true, true);
            } catch (Exception ignored) {}
        }
        mapViewManager.getBaseLayerManager().getMapView().setWGSCenter(geoPoint.pointWGS, mapViewManager.getBaseLayerManager().getMapView().getScale());
        return true;
    }

    public void destroy() {
        userData = null;
        mapViewManager = null;
    }
}
