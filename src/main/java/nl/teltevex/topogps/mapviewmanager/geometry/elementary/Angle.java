package nl.teltevex.topogps.mapviewmanager.geometry.elementary;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

public class Angle {
    /**
     * Angle in radians, clockwise from north, of the segment a to b in map xy (x to the right,
     * y downwards, as Coordinate.xyFromWGS gives). In [0, 2 pi); NaN when a equals b.
     */
    public static double euclideanBetweenNorthAndLineSegment(DBPoint a, DBPoint b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        if (dx == 0 && dy == 0) return Double.NaN;
        double angle = Math.atan2(dx, -dy);
        return angle < 0 ? angle + 2 * Math.PI : angle;
    }
}
