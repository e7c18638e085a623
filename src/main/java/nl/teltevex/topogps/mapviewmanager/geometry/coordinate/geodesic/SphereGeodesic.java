/*
 * Interpolates along the great circle between two WGS84 points by spherical linear interpolation
 * of their unit vectors. The constructor stores both vectors and the angle between them, and
 * computePoint weights the vectors and turns the sum back into degrees.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.geodesic;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * The great circle between two WGS84 points (x = latitude, y = longitude) on a sphere.
 */
public class SphereGeodesic {
    private final double[] a;
    private final double[] b;
    private final double omega;

    public SphereGeodesic(DBPoint from, DBPoint to) {
        this.a = unit(from);
        this.b = unit(to);
        double dot = a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
        // Rounding can put the dot product just outside [-1, 1], where acos gives NaN.
        this.omega = Math.acos(Math.max(-1.0, Math.min(1.0, dot)));
    }

    /**
     * The point at fraction t (0 = from, 1 = to) of the way along the great circle.
     */
    public DBPoint computePoint(double t) {
        double fa, fb;
        // For (almost) equal points sin(omega) is near zero, so linear weights avoid dividing by
        // it.
        if (omega < 1e-12) {
            fa = 1 - t;
            fb = t;
        } else {
            double s = Math.sin(omega);
            fa = Math.sin((1 - t) * omega) / s;
            fb = Math.sin(t * omega) / s;
        }
        double x = fa * a[0] + fb * b[0];
        double y = fa * a[1] + fb * b[1];
        double z = fa * a[2] + fb * b[2];
        double lat = Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y)));
        double lon = Math.toDegrees(Math.atan2(y, x));
        return new DBPoint(lat, lon);
    }

    private static double[] unit(DBPoint wgs) {
        double phi = Math.toRadians(wgs.x);
        double lam = Math.toRadians(wgs.y);
        return new double[]{Math.cos(phi) * Math.cos(lam), Math.cos(phi) * Math.sin(lam), Math.sin(phi)};
    }
}
