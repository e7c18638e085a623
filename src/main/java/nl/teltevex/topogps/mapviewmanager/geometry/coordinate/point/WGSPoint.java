package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

/**
 * Checks for WGS84 points held in a DBPoint (x = latitude, y = longitude).
 */
public class WGSPoint {
    /**
     * A valid WGS84 point is non-null, finite, with latitude in [-90, 90] and longitude in [-180, 180].
     */
    public static boolean isValid(DBPoint wgs) {
        if (!DBPoint.isValid(wgs)) return false;
        return Math.abs(wgs.x) <= 90.0 && Math.abs(wgs.y) <= 180.0;
    }
}
