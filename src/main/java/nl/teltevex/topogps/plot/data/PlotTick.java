package nl.teltevex.topogps.plot.data;

/**
 * One tick: its pixel position along the axis, and its label (null for none).
 */
public class PlotTick {
    public final float coordinateAlongAxis;
    public final String label;

    public PlotTick(float coordinateAlongAxis, String label) {
        this.coordinateAlongAxis = coordinateAlongAxis;
        this.label = label;
    }
}
