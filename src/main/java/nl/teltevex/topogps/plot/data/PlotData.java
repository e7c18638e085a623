package nl.teltevex.topogps.plot.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

/**
 * The points of a plot, in axis units, as separate segments (one per track). Made by
 * PlotDataFactory.
 */
public class PlotData {
    private final PlotDataType dataType;
    private final List<List<PlotPoint>> segments;
    private final String xAxisUnit;
    private final String yAxisUnit;

    PlotData(PlotDataType dataType, List<List<PlotPoint>> segments, String xAxisUnit, String yAxisUnit) {
        this.dataType = dataType;
        this.segments = segments;
        this.xAxisUnit = xAxisUnit;
        this.yAxisUnit = yAxisUnit;
    }

    public PlotDataType getDataType() {
        return dataType;
    }

    public String getXAxisUnit() {
        return xAxisUnit;
    }

    public String getYAxisUnit() {
        return yAxisUnit;
    }

    /**
     * @return the smallest and largest x and y of all points, or null when there are none.
     */
    public PlotBounds getBounds() {
        double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        boolean found = false;
        for (List<PlotPoint> segment : segments) {
            for (PlotPoint p : segment) {
                found = true;
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minY = Math.min(minY, p.y);
                maxY = Math.max(maxY, p.y);
            }
        }
        return found ? new PlotBounds(new Bounds(minX, maxX), new Bounds(minY, maxY)) : null;
    }

    /**
     * Worth showing: some segment has a line (two points) and the x values span a range.
     */
    public boolean isPresentable() {
        boolean hasLine = false;
        for (List<PlotPoint> segment : segments) {
            hasLine |= segment.size() >= 2;
        }
        PlotBounds bounds = getBounds();
        return hasLine && bounds != null && bounds.getX().getWidth() > 0;
    }

    /**
     * @return y at x on the first line piece that spans x (linear between its points), or null
     * when no piece does.
     */
    public Double getFirstY(double x) {
        for (List<PlotPoint> segment : segments) {
            for (int i = 1; i < segment.size(); i++) {
                PlotPoint a = segment.get(i - 1);
                PlotPoint b = segment.get(i);
                if (Math.min(a.x, b.x) <= x && x <= Math.max(a.x, b.x)) {
                    if (b.x == a.x) {
                        return a.y;
                    }
                    return a.y + (b.y - a.y) * (x - a.x) / (b.x - a.x);
                }
            }
            if (segment.size() == 1 && segment.get(0).x == x) {
                return segment.get(0).y;
            }
        }
        return null;
    }

    /**
     * Draws each segment as a line, with the area below it filled when the style asks for a
     * background. Nothing is drawn outside the window.
     */
    public void draw(Canvas canvas, PlotWindow window, PlotCurveStyle style) {
        canvas.save();
        canvas.clipRect(0, 0, window.getSize().width, window.getSize().height);

        Paint fill = new Paint();
        fill.setStyle(Paint.Style.FILL);
        fill.setAntiAlias(true);
        fill.setColor(style.backgroundColor);

        Paint stroke = new Paint();
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setAntiAlias(true);
        stroke.setStrokeWidth(style.lineWidth);
        stroke.setStrokeJoin(Paint.Join.ROUND);
        stroke.setStrokeCap(Paint.Cap.ROUND);
        stroke.setColor(style.strokeColor);

        float bottom = window.getSize().height;
        for (List<PlotPoint> segment : segments) {
            if (segment.size() < 2) {
                continue;
            }
            Path line = new Path();
            Path area = new Path();
            PointF first = window.xy(segment.get(0));
            PointF last = first;
            line.moveTo(first.x, first.y);
            area.moveTo(first.x, bottom);
            area.lineTo(first.x, first.y);
            for (int i = 1; i < segment.size(); i++) {
                last = window.xy(segment.get(i));
                line.lineTo(last.x, last.y);
                area.lineTo(last.x, last.y);
            }
            area.lineTo(last.x, bottom);
            area.close();
            if (style.drawBackground) {
                canvas.drawPath(area, fill);
            }
            if (style.stroke) {
                canvas.drawPath(line, stroke);
            }
        }
        canvas.restore();
    }
}
