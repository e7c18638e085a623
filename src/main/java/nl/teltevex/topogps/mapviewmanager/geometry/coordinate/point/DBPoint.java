package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

/**
 * A pair of doubles. WGS84 points hold (x = latitude, y = longitude); projected points hold
 * (x = easting, y = northing).
 */
public class DBPoint {
    public final double x;
    public final double y;

    public DBPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** x rounded to the nearest integer, as for pixel positions. */
    public int rx() {
        return (int) Math.round(x);
    }

    /** y rounded to the nearest integer. */
    public int ry() {
        return (int) Math.round(y);
    }

    /**
     * False for null and for NaN or infinite values.
     */
    public static boolean isValid(DBPoint p) {
        return p != null && !Double.isNaN(p.x) && !Double.isNaN(p.y) && !Double.isInfinite(p.x) && !Double.isInfinite(p.y);
    }

    public static boolean equals(DBPoint a, DBPoint b) {
        if (a == b) return true;
        if (a == null || b == null) return false;
        return a.x == b.x && a.y == b.y;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DBPoint && equals(this, (DBPoint) o);
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x + 0.0) * 31 + Double.hashCode(y + 0.0);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ")";
    }
}
