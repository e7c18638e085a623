package nl.teltevex.topogps.plot.data;

/**
 * The x- and y-ranges of a plot, in data units.
 */
public class PlotBounds {
    private final Bounds x;
    private final Bounds y;

    public PlotBounds(Bounds x, Bounds y) {
        this.x = x;
        this.y = y;
    }

    public Bounds getX() {
        return x;
    }

    public Bounds getY() {
        return y;
    }
}
