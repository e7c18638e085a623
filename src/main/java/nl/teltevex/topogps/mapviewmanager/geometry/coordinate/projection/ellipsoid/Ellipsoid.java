package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid;

/**
 * The constants of an ellipsoid: semi-major axis a, flattening f, eccentricity and its square.
 */
public class Ellipsoid {
    public final double a;
    public final double f;
    public final double eps;
    public final double epssq;

    public Ellipsoid(EllipsoidType type) {
        this.a = type.a;
        this.f = 1.0 / type.inverseFlattening;
        this.epssq = f * (2.0 - f);
        this.eps = Math.sqrt(epssq);
    }
}
