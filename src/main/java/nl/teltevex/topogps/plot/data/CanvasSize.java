package nl.teltevex.topogps.plot.data;

/**
 * Size of the plot area in pixels.
 */
public class CanvasSize {
    public final float width;
    public final float height;

    public CanvasSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
