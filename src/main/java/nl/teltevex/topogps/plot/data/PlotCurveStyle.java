package nl.teltevex.topogps.plot.data;

/**
 * Mutable style of a plotted curve; callers set the fields directly.
 */
public class PlotCurveStyle {
    public boolean stroke = true;
    public boolean drawBackground = false;
    public float lineWidth = 1.0f;
    public int strokeColor = 0xff000000;
    public int backgroundColor = 0x40000000;
}
