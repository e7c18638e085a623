/*
 * Shows a plot through a PlotDrawer and draws a vertical ruler line and an optional marker dot on
 * top, placing them inside the drawer's margins. setPlotData builds the drawer and keeps or
 * recentres the ruler. Touches and the public ruler setters all go through moveRuler, which clamps
 * the value, redraws and notifies the listener. The ruler is stored as a horizontal data value,
 * not a pixel, so it stays correct when the view is resized. Until plot data is set the bounds are
 * null, so touches, ruler moves and the overlays do nothing.
 */
package nl.teltevex.topogps.plot.scrollable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.plot.data.Bounds;
import nl.teltevex.topogps.plot.data.PlotData;
import nl.teltevex.topogps.plot.view.PlotDrawer;

/**
 * A plot with a ruler: a vertical line the user drags along the horizontal axis. Each ruler move
 * is reported with its horizontal value; the last argument is false when the user moved it and
 * true when code did (setPlotRulerPositionWithHorizontalAxisValue), so a listener that moved it
 * need not act on its own change. Optionally a position marker (a dot at a plot point) is shown.
 */
public class ScrollablePlot extends View {

    public interface Listener {
        void didUpdateRulerPosition(double plotPositionX, PlotData plotData, boolean movedByCode);
    }

    private PlotDrawer plotDrawer;
    private PlotData plotData;
    private Listener listener;
    /**
     * NaN means no ruler yet; onDraw skips the line while it is NaN, and setPlotData replaces it
     * with the centre of the first plot.
     */
    private double rulerX = Double.NaN;
    private boolean showPositionMarker = false;
    /**
     * Holds data values, not pixels: x on the horizontal axis and y on the plot's vertical axis,
     * converted in onDraw.
     */
    private DBPoint positionMarker;
    private final Paint rulerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScrollablePlot(Context context) {
        this(context, null);
    }

    public ScrollablePlot(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The density turns dp into pixels, so on a screen with density 3 the ruler is 6 px wide.
        float density = getResources().getDisplayMetrics().density;
        rulerPaint.setColor(0xFFD32F2F);
        rulerPaint.setStrokeWidth(2 * density);
        markerPaint.setColor(0xFF1565C0);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public PlotData getPlotData() {
        return plotData;
    }

    /** A new plot keeps the ruler where it was when that value is inside it. */
    public void setPlotData(PlotData plotData) {
        this.plotData = plotData;
        // Rebuilt on every call; with null data the drawer, and therefore the bounds, become null.
        plotDrawer = plotData == null ? null : PlotDrawer.create(getResources(), plotData,
                getResources().getDisplayMetrics().density, getResources().getDisplayMetrics().scaledDensity, false);
        Bounds bounds = getHorizontalBounds();
        // For example, with a new range of 0 to 10 a ruler at 12 moves to 5, while one at 4 stays.
        // The listener is not told of this change.
        if (bounds != null && (Double.isNaN(rulerX) || rulerX < bounds.min || rulerX > bounds.max)) {
            rulerX = bounds.getCenter();
        }
        invalidate();
    }

    /** The colour under the curve, for markers that belong to this plot. */
    public int getPlotFillColor() {
        // Falls back to the marker colour when no plot is set.
        return plotDrawer != null ? plotDrawer.getCurveStyle().backgroundColor : markerPaint.getColor();
    }

    public void centerPlotRulerPosition() {
        Bounds bounds = getHorizontalBounds();
        if (bounds != null) {
            moveRuler(bounds.getCenter(), true);
        }
    }

    public void setPlotRulerPositionWithHorizontalAxisValue(double value) {
        moveRuler(value, true);
    }

    public void setPositionMarkerVisibility(boolean visible) {
        showPositionMarker = visible;
        invalidate();
    }

    public void setPositionMarkerPlotDataPosition(DBPoint plotPosition) {
        positionMarker = plotPosition;
        invalidate();
    }

    private Bounds getHorizontalBounds() {
        if (plotDrawer == null) {
            return null;
        }
        Bounds bounds = plotDrawer.getHorizontalBounds();
        // Uses the drawer's current horizontal bounds, or getUltimateHorizontalBounds when those
        // are null.
        return bounds != null ? bounds : plotDrawer.getUltimateHorizontalBounds();
    }

    /** The value is kept inside the plot's horizontal range. */
    private void moveRuler(double value, boolean byCode) {
        Bounds bounds = getHorizontalBounds();
        if (bounds == null || Double.isNaN(value)) {
            return;
        }
        // With bounds 0 to 10, a value of -3 becomes 0. The listener is called even when the
        // clamped value equals the old one.
        rulerX = Math.max(bounds.min, Math.min(bounds.max, value));
        invalidate();
        if (listener != null) {
            listener.didUpdateRulerPosition(rulerX, plotData, byCode);
        }
    }

    private float plotLeft() {
        return plotDrawer.getLeftMargin();
    }

    private float plotWidth() {
        // Can be zero or negative on a narrow view; onTouchEvent checks this before valueOfPixel
        // divides by it.
        return getWidth() - plotDrawer.getLeftMargin() - plotDrawer.getRightMargin();
    }

    private float pixelOfValue(double value) {
        Bounds bounds = getHorizontalBounds();
        // With bounds 0 to 10, a left margin of 40 and a width of 200, value 5 maps to 40 + 0.5 *
        // 200 = 140.
        return (float) (plotLeft() + (value - bounds.min) / bounds.getWidth() * plotWidth());
    }

    private double valueOfPixel(float x) {
        Bounds bounds = getHorizontalBounds();
        // A touch in the margins gives a value outside the bounds; moveRuler clamps it.
        return bounds.min + (x - plotLeft()) / plotWidth() * bounds.getWidth();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Bounds bounds = getHorizontalBounds();
        // Returning false here also avoids dividing by a zero width in valueOfPixel.
        if (bounds == null || bounds.getWidth() <= 0 || plotWidth() <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent from taking over the gesture, so a drag moves the ruler instead
                // of scrolling.
                getParent().requestDisallowInterceptTouchEvent(true);
                moveRuler(valueOfPixel(event.getX()), false);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveRuler(valueOfPixel(event.getX()), false);
                return true;
            case MotionEvent.ACTION_UP:
                // Only the release counts as a click; every other action is consumed without
                // moving the ruler.
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (plotDrawer == null) {
            return;
        }
        plotDrawer.drawInCanvas(canvas, getWidth(), getHeight());
        Bounds bounds = getHorizontalBounds();
        if (bounds == null || bounds.getWidth() <= 0) {
            return;
        }
        float top = plotDrawer.getTopMargin();
        float bottom = getHeight() - plotDrawer.getBottomMargin();
        if (!Double.isNaN(rulerX)) {
            float x = pixelOfValue(rulerX);
            canvas.drawLine(x, top, x, bottom, rulerPaint);
        }
        if (showPositionMarker && positionMarker != null && plotData != null && plotData.getBounds() != null) {
            Bounds yBounds = plotData.getBounds().getY();
            float x = pixelOfValue(positionMarker.x);
            // The y range comes from the data's own bounds, and y grows downward; flat data puts
            // the dot halfway between top and bottom.
            float y = yBounds.getWidth() <= 0 ? (top + bottom) / 2
                    : (float) (bottom - (positionMarker.y - yBounds.min) / yBounds.getWidth() * (bottom - top));
            canvas.drawCircle(x, y, 5 * getResources().getDisplayMetrics().density, markerPaint);
        }
    }
}
