package nl.teltevex.topogps.plot.data;

/**
 * A closed range [min, max] along one axis.
 */
public class Bounds {
    public final double min;
    public final double max;

    public Bounds(double min, double max) {
        this.min = min;
        this.max = max;
    }

    public double getWidth() {
        return max - min;
    }

    public double getCenter() {
        return (min + max) / 2.0;
    }
}
