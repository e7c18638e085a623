/*
 * Reference ellipsoids, each holding its semi-major axis in metres and its inverse flattening;
 * Ellipsoid turns these two values into flattening, eccentricity and squared eccentricity.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid;

/**
 * Reference ellipsoids with their semi-major axis (m) and inverse flattening.
 */
public enum EllipsoidType {
    WGS84(6378137.0, 298.257223563),
    GRS80(6378137.0, 298.257222101),
    BESSEL1841(6377397.155, 299.1528128),
    AIRY1830(6377563.396, 299.3249646),
    INTERNATIONAL1924(6378388.0, 297.0),
    KRASSOWSKY1940(6378245.0, 298.3),
    /**
     * An infinite inverse flattening gives f = 1/∞ = 0 in Ellipsoid, so the eccentricity and its
     * square are also zero.
     */
    SPHERE(6378137.0, Double.POSITIVE_INFINITY);

    final double a;
    final double inverseFlattening;

    EllipsoidType(double a, double inverseFlattening) {
        this.a = a;
        this.inverseFlattening = inverseFlattening;
    }
}
