package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * A rectangle in projected or pixel coordinates.
 */
public class DBRect {
    public final double left;
    public final double top;
    public final double right;
    public final double bottom;

    public DBRect(double left, double top, double right, double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /** The width, whichever way left and right lie. */
    public double getWidth() {
        return Math.abs(right - left);
    }

    /** The height, whether top is the smaller y (screen) or the larger y (north up). */
    public double getHeight() {
        return Math.abs(bottom - top);
    }

    public DBPoint getCenter()      { return new DBPoint((left + right) / 2, (top + bottom) / 2); }
    public DBPoint getTopLeft()     { return new DBPoint(left, top); }
    public DBPoint getTopRight()    { return new DBPoint(right, top); }
    public DBPoint getBottomLeft()  { return new DBPoint(left, bottom); }
    public DBPoint getBottomRight() { return new DBPoint(right, bottom); }
}
