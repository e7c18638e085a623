package nl.teltevex.topogps.plot.data;

/**
 * A point in data units.
 */
public class PlotPoint {
    public final double x;
    public final double y;

    public PlotPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
