package nl.teltevex.topogps.plot.data;

import android.graphics.PointF;

/**
 * Maps data bounds onto a pixel area whose origin is the top-left corner, y growing downward.
 */
public class PlotWindow {
    private final PlotBounds bounds;
    private final CanvasSize size;

    /**
     * @throws IllegalArgumentException when the area or a range has no positive extent, so that
     *                                  no point could be mapped.
     */
    public PlotWindow(PlotBounds bounds, CanvasSize size) {
        if (!(size.width > 0) || !(size.height > 0)) {
            throw new IllegalArgumentException("Plot area must have a positive size");
        }
        if (!(bounds.getX().getWidth() > 0) || !(bounds.getY().getWidth() > 0)) {
            throw new IllegalArgumentException("Plot bounds must have a positive width");
        }
        this.bounds = bounds;
        this.size = size;
    }

    public PlotBounds getBounds() {
        return bounds;
    }

    public CanvasSize getSize() {
        return size;
    }

    public PointF xy(PlotPoint point) {
        return new PointF(x(point.x), y(point.y));
    }

    float x(double valueX) {
        Bounds b = bounds.getX();
        return (float) ((valueX - b.min) / b.getWidth() * size.width);
    }

    float y(double valueY) {
        Bounds b = bounds.getY();
        return (float) (size.height - (valueY - b.min) / b.getWidth() * size.height);
    }
}
