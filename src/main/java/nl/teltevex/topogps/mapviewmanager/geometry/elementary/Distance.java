/*
 * Distance helpers on DBPoint: wgs gives great-circle kilometres for WGS84 coordinates, while
 * euclidean and euclideanSquared give straight-line distance in the points' own units, for planar
 * coordinates or for comparing distances.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.elementary;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

public class Distance {
    /** Mean earth radius in km. */
    public static final double EARTH_RADIUS_KM = 6371.0088;

    /**
     * Great-circle (haversine) distance in km between two WGS84 points (x = latitude,
     * y = longitude).
     */
    public static double wgs(DBPoint a, DBPoint b) {
        double phi1 = Math.toRadians(a.x);
        double phi2 = Math.toRadians(b.x);
        double dPhi = phi2 - phi1;
        double dLam = Math.toRadians(b.y - a.y);
        double h = Math.sin(dPhi / 2) * Math.sin(dPhi / 2)
                + Math.cos(phi1) * Math.cos(phi2) * Math.sin(dLam / 2) * Math.sin(dLam / 2);
        // Rounding can push sqrt(h) just above 1, where asin would return NaN; the clamp caps it
        // there, as can happen for nearly antipodal points.
        return 2.0 * EARTH_RADIUS_KM * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    /**
     * Skips the square root, so it is cheaper for comparisons and ranks pairs in the same order as
     * euclidean.
     */
    public static double euclideanSquared(DBPoint a, DBPoint b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        return dx * dx + dy * dy;
    }

    public static double euclidean(DBPoint a, DBPoint b) {
        return Math.sqrt(euclideanSquared(a, b));
    }
}
