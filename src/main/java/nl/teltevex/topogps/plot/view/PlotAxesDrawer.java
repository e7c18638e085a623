/*
 * Draws a plot's axes in plot-window coordinates, where (0,0) is the top-left corner of the plot
 * area and labels reach outside it to negative x or below the height. The parts are ticks with
 * optional guidance lines and labels along the bottom and left borders, the border lines, and an
 * optional emphasized zero line. drawAxes runs these in a fixed order: y ticks, then x ticks, then
 * borders, so borders are painted over the ends of grid lines. Every label goes through
 * drawStringIfPossible, which shares one overDrawProtector per drawAxes call, so a label is
 * skipped when its rectangle is refused because of labels drawn earlier in that call. The static
 * suggested*Margin methods measure label text so callers can reserve space around the plot area.
 */
package nl.teltevex.topogps.plot.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import nl.teltevex.topogps.plot.data.CanvasSize;
import nl.teltevex.topogps.plot.data.PlotAnchorType;
import nl.teltevex.topogps.plot.data.PlotBounds;
import nl.teltevex.topogps.plot.data.PlotPoint;
import nl.teltevex.topogps.plot.data.PlotTick;
import nl.teltevex.topogps.plot.data.PlotTickMaker;
import nl.teltevex.topogps.plot.data.PlotTicks;
import nl.teltevex.topogps.plot.data.PlotWindow;

public class PlotAxesDrawer {
    /**
     * Collects the rectangles of labels drawn so far; drawAxes resets it first so labels from an
     * earlier frame don't block new ones.
     */
    private final OverDrawProtector overDrawProtector;
    /**
     * One stroke paint shared by ticks, grid lines, borders and the zero line; each drawing method
     * sets the width and colour it needs before drawing.
     */
    private final Paint strokePaint;
    private final Paint labelPaint;
    /**
     * Scratch rectangle reused by drawStringIfPossible for text measurement, so no Rect is
     * allocated per label.
     */
    private       Rect  bounds;

    public PlotAxesDrawer() {
        overDrawProtector = new OverDrawProtector();

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        labelPaint = getLabelPaint();
        bounds = new Rect();
        // Only an initial value; drawAxes replaces it with style.overDrawProtectorMargin on every
        // call.
        overDrawProtector.setMargin(5);
    }

    // ---------------------------------- draw axes ------------------------------------------------------------------------------------------------------------------------------------
    public static Paint getLabelPaint() {
        // The centre alignment is only a default: drawStringIfPossible sets the alignment per
        // anchor before each draw, and the static margin methods use this paint only to measure
        // text in the same typeface.
        Paint p = new Paint();
        p.setTypeface(Typeface.SANS_SERIF);
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        return p;
    }

    /**
     * Y labels are drawn before x labels, so where they collide the y label wins; showTicks has no
     * effect on a disabled axis.
     */
    public void drawAxes(Canvas canvas, PlotWindow plotWindow, PlotAxesStyle style) {
        overDrawProtector.reset( );
        overDrawProtector.setMargin(   style.overDrawProtectorMargin );
        if ( style.yAxisStyle.enabled && style.yAxisStyle.showTicks ) {
            drawYTicks( canvas, plotWindow, style.yAxisStyle );
        }
        if ( style.xAxisStyle.enabled && style.xAxisStyle.showTicks ) {
            drawXTicks( canvas, plotWindow, style.xAxisStyle );
        }
        if ( style.xAxisStyle.enabled ) {
            drawXBorders( canvas, plotWindow, style.xAxisStyle );
        }
        if ( style.yAxisStyle.enabled  ) {
            drawYBorders( canvas, plotWindow, style.yAxisStyle );
        }
        // The zero line depends only on accentuateZeroLine, not on xAxisStyle.enabled, and is
        // drawn last, on top of the borders.
        if ( style.xAxisStyle.accentuateZeroLine ) {
            drawZeroYLine( canvas, plotWindow, style.xAxisStyle );
        }
    }

    // draw ticks and labels along the bottom border (x axis)
    public void drawXTicks(Canvas canvas, PlotWindow plotWindow, PlotAxisStyle axisStyle) {
        strokePaint.setStrokeWidth(axisStyle.tickWidth);
        strokePaint.setColor(axisStyle.tickColor);

        // A null tick set means no ticks could be made for this window; nothing is drawn for the x
        // axis, not even the unit.
        PlotTicks ticks = PlotTickMaker.createHorizontalTicks(plotWindow, axisStyle.minimalAverageTickDistance, axisStyle.tickType);
        if (ticks == null) {
            return;
        }
        float labelMargin = axisStyle.labelAxisMargin;

        // The unit sits right-aligned at the bottom-right corner and is drawn before the tick
        // labels, so it takes priority and a colliding last tick label is dropped.
        if (!axisStyle.unit.isEmpty()) {
            PointF unitLocation = new PointF(plotWindow.getSize().width, plotWindow.getSize().height + labelMargin);
            drawStringIfPossible(canvas, axisStyle.unit, axisStyle.fontSize, axisStyle.textColor, unitLocation, PlotAnchorType.RIGHT_TOP);
        }

        float tickHeight = axisStyle.tickLength;

        for (int i = 0; i < ticks.getTicks().size(); i++ ) {
            PlotTick tick = ticks.getTicks().get(i);
            // The tick or grid line is drawn whether or not the tick has a label.
            drawHorizontalAxisTick(canvas, plotWindow, tick.coordinateAlongAxis, tickHeight, axisStyle.showGuidanceLine);
            if (tick.label != null) {
                // label
                PointF location = new PointF(tick.coordinateAlongAxis, plotWindow.getSize().height + labelMargin);
                // draw label with centered alignment if possible, otherwise draw the first label left-aligned
                if (!drawStringIfPossible(canvas, tick.label, axisStyle.fontSize, axisStyle.textColor, location, PlotAnchorType.CENTER_TOP) && (i == 0)) {
                    // Only the first tick gets a fallback: if its centred label is refused, it is
                    // retried starting at the tick so it extends only to the right; for i > 0 a
                    // refused label is simply skipped.
                    drawStringIfPossible(canvas, tick.label, axisStyle.fontSize, axisStyle.textColor, location, PlotAnchorType.LEFT_TOP);
                }
            }
        }
    }

    // draw ticks and labels along the left border (y axis)
    public void drawYTicks(Canvas canvas, PlotWindow plotWindow, PlotAxisStyle axisStyle) {
        strokePaint.setStrokeWidth(axisStyle.tickWidth);
        strokePaint.setColor(axisStyle.tickColor);

        // Negated so the labels end at x = -labelAxisMargin, to the left of the left border, and
        // RIGHT_CENTER aligns them against that point.
        float labelMargin = axisStyle.labelAxisMargin * -1.0f;

        // Unlike the x axis, vertical ticks are created without a tick type.
        PlotTicks ticks = PlotTickMaker.createVerticalTicks(plotWindow, axisStyle.minimalAverageTickDistance);
        if (ticks == null) {
            return;
        }
        float tickWidth = axisStyle.tickLength;

        for (int i = 0; i < ticks.getTicks().size(); i++ ) {
            PlotTick tick = ticks.getTicks().get(i);
            drawVerticalAxisTick(canvas, plotWindow, tick.coordinateAlongAxis, tickWidth, axisStyle.showGuidanceLine);
            if (tick.label != null) {
                PointF location = new PointF(labelMargin, tick.coordinateAlongAxis );
                // The unit is appended to every y label; with an empty unit the label ends in a
                // space, and suggestedLeftMargin measures the same string.
                drawStringIfPossible(canvas, tick.label + " " + axisStyle.unit, axisStyle.fontSize, axisStyle.textColor, location, PlotAnchorType.RIGHT_CENTER);
            }
        }
    }



    // draw x border lines
    public void drawXBorders( Canvas canvas, PlotWindow plotWindow, PlotAxisStyle xAxisStyle ) {
        // The x axis style owns the horizontal borders: the bottom line at y = height and,
        // optionally, the top line at y = 0. Square caps extend each end by half the stroke width
        // so the corners close with the vertical borders.
        strokePaint.setColor(xAxisStyle.borderColor);
        strokePaint.setStrokeWidth(xAxisStyle.axisWidth);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);

        canvas.drawLine(0.0f, plotWindow.getSize().height, plotWindow.getSize().width, plotWindow.getSize().height, strokePaint);
        if (xAxisStyle.showOppositeBorder) {
            canvas.drawLine(0.0f, 0.0f, plotWindow.getSize().width, 0.0f, strokePaint);
        }
    }

    // draw y border lines
    public void drawYBorders( Canvas canvas, PlotWindow plotWindow, PlotAxisStyle yAxisStyle ) {
        // The y axis style owns the vertical borders: the left line at x = 0 and, optionally, the
        // right line at x = width.
        strokePaint.setColor(yAxisStyle.borderColor);
        strokePaint.setStrokeWidth(yAxisStyle.axisWidth);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);

        canvas.drawLine(0.0f, 0.0f, 0.0f, plotWindow.getSize().height, strokePaint);
        if (yAxisStyle.showOppositeBorder) {
            canvas.drawLine(plotWindow.getSize().width, 0.0f, plotWindow.getSize().width, plotWindow.getSize().height, strokePaint);
        }
    }


    /**
     * Draws a horizontal line at data value y = 0 with twice the axis width, taking colour and
     * width from the x style.
     */
    public void drawZeroYLine(Canvas canvas, PlotWindow plotWindow, PlotAxisStyle xAxisStyle) {
        strokePaint.setColor(xAxisStyle.borderColor);
        strokePaint.setStrokeWidth(xAxisStyle.axisWidth * 2.0f);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);

        // Only the y of the converted point is used, so the x of the data origin does not matter
        // even if it lies outside the window.
        float y0 = plotWindow.xy(new PlotPoint(0.0, 0.0)).y;
        // Skipped when zero is outside the visible range, e.g. for y bounds 5..20.
        if (y0 >= 0.0f && y0 <= plotWindow.getSize().height) {
            canvas.drawLine(0.0f, y0, plotWindow.getSize().width, y0, strokePaint);
        }
    }


    // ------------------------------ helper functions ------------------------------------------------------------------------------------------------------------------------------------
    // draw a vertical tick on the x axis, and a horizontal tick on the y axis.
    private void drawHorizontalAxisTick(Canvas canvas, PlotWindow plotWindow, float xvalue, float tickHeight, boolean grid) {
        // With a guidance line the tick runs from half a tick length below the bottom border up to
        // the top edge; otherwise it is a mark of tickLength centred on the bottom border. With
        // tickLength 0 the short mark has zero length.
        if (grid) {
            canvas.drawLine(xvalue, plotWindow.getSize().height + tickHeight / 2.0f, xvalue, 0, strokePaint);
        }
        else {
            canvas.drawLine(xvalue, plotWindow.getSize().height + tickHeight / 2.0f, xvalue, plotWindow.getSize().height - tickHeight / 2.0f, strokePaint);
        }
    }

    private void drawVerticalAxisTick(Canvas canvas, PlotWindow plotWindow, float yvalue, float tickWidth, boolean grid) {
        // With a guidance line the tick runs from half a tick length left of the left border to
        // the right edge; otherwise it is a mark of tickLength centred on the left border.
        if (grid) {
            canvas.drawLine(-tickWidth / 2.0f, yvalue, plotWindow.getSize().width, yvalue, strokePaint);
        }
        else {
            canvas.drawLine(-tickWidth / 2.0f, yvalue, tickWidth / 2.0f, yvalue, strokePaint);
        }
    }


    /**
     * Positions the baseline so the anchor point lands on the requested edge of the text and
     * builds the label's rectangle. The text is drawn and the rectangle registered only if
     * overDrawProtector accepts it. Returns whether the label was drawn, which drawXTicks uses for
     * its fallback.
     */
    private boolean drawStringIfPossible(Canvas canvas, String string, float fontSize, int textColor, PointF location, PlotAnchorType anchorType) {
        labelPaint.setTextSize(fontSize);
        labelPaint.setColor(textColor);
        labelPaint.setTextAlign(getTextAlign(anchorType));

        // The width comes from the measured ink bounds, but the height comes from the font's
        // ascent and descent, so all labels of one size share the same vertical extent.
        labelPaint.getTextBounds(string, 0, string.length(), bounds);
        float labelDescent = labelPaint.descent();
        float labelAscent = labelPaint.ascent();

        PointF adjustedLocation = new PointF(location.x, location.y);
        RectF stringRect;

        switch (anchorType) {
            case CENTER_TOP:
                stringRect = new RectF(adjustedLocation.x - ((float) bounds.width() / 2.0f), 0, adjustedLocation.x + ((float) bounds.width() / 2.0f), 0);
                // Ascent is negative, so subtracting it moves the baseline down and the top of the
                // text sits at location.y; e.g. ascent -14 and y 100 give baseline 114.
                adjustedLocation.y = adjustedLocation.y - labelAscent;
                break;
            case LEFT_TOP:
                stringRect = new RectF(adjustedLocation.x, 0, adjustedLocation.x + (float) bounds.width(), 0);
                adjustedLocation.y = adjustedLocation.y - labelAscent;
                break;
            case RIGHT_TOP:
                stringRect = new RectF(adjustedLocation.x - (float) bounds.width(), 0, adjustedLocation.x, 0);
                adjustedLocation.y = adjustedLocation.y - labelAscent;
                break;
            case RIGHT_CENTER:
                stringRect = new RectF(adjustedLocation.x - (float) bounds.width(), 0, adjustedLocation.x, 0);
                // Centres the text vertically on location.y. Example: ascent -14, descent 4 and y
                // 50 give baseline 55, so the text spans 41 to 59 around 50.
                adjustedLocation.y = adjustedLocation.y - 0.5f * (labelAscent + labelDescent);
                break;
            default:
                // Other anchors get a zero-width rectangle at x 0 and use location.y unchanged as
                // the baseline.
                stringRect = new RectF(0, 0, 0, 0);
        }
        // The vertical extent is set after the switch from the final baseline, the same way for
        // every anchor.
        stringRect.top = adjustedLocation.y + labelAscent;
        stringRect.bottom = adjustedLocation.y + labelDescent;
        // Checked before it is registered, so a label is never tested against its own rectangle.
        if (overDrawProtector.canDrawInRect(stringRect)) {
            overDrawProtector.addRect(stringRect);
            canvas.drawText(string, adjustedLocation.x, adjustedLocation.y, labelPaint);
            return true;
        }
        return false;
    }

    /**
     * The alignment must match the rectangle built in drawStringIfPossible, where the x location
     * is the centre, left or right edge of the text.
     */
    private Paint.Align getTextAlign(PlotAnchorType anchorType) {
        switch (anchorType) {
            case CENTER_TOP:
                return Paint.Align.CENTER;
            case LEFT_TOP:
                return Paint.Align.LEFT;
            case RIGHT_TOP:
                return Paint.Align.RIGHT;
            case RIGHT_CENTER:
                return Paint.Align.RIGHT;
            default:
                return Paint.Align.CENTER;
        }
    }

    /**
     * Creates the y ticks for a 600x600 test window over the given bounds, measures the widest
     * label with its unit as drawYTicks formats it, and adds the label margin plus 2. The real
     * ticks depend on the real window height and can differ. Example: widest label 38 and margin 5
     * give ceil(45) = 45. Any exception gives 10.
     */
    public static int suggestedLeftMargin(PlotBounds bounds, PlotAxesStyle axesStyle) {
        try {
            PlotWindow testWindow = new PlotWindow(bounds, new CanvasSize(600.0f, 600.0f)); //test window with testsize.
            PlotAxisStyle axisStyle = axesStyle.yAxisStyle;

            Paint labelPaint = getLabelPaint();
            labelPaint.setTextSize(axesStyle.yAxisStyle.fontSize);
            double maximumLabelWidth = 0.0;
            PlotTicks ticks = PlotTickMaker.createVerticalTicks(testWindow, axisStyle.minimalAverageTickDistance);
            if (ticks != null) {
                for (PlotTick tick : ticks.getTicks()) {
                    if (tick.label != null) {
                        Rect textBounds = getTextBounds(tick.label + (" " + axisStyle.unit), labelPaint);
                        if (textBounds.width() > maximumLabelWidth) {
                            maximumLabelWidth = textBounds.width();
                        }
                    }
                }
            }
            return (int) Math.ceil(maximumLabelWidth + axesStyle.yAxisStyle.labelAxisMargin + 2.0);
        }
        catch (Exception e) {
            return 10;
        }
    }

    /**
     * Estimates the height of an x label by measuring a sample string built from 0 with the y tick
     * type and the x unit. Only its height is used: height plus label margin, rounded up, then
     * doubled. Example: height 11 and margin 2 give 26.
     */
    public static int suggestedBottomMargin(PlotAxesStyle axesStyle) {
        // measure a sample label with the unit to estimate the label height
        String longString = PlotTickMaker.format(0.0, axesStyle.yAxisStyle.tickType);
        String testString = longString + (" " + axesStyle.xAxisStyle.unit);

        Paint labelPaint = getLabelPaint();
        labelPaint.setTextSize(axesStyle.xAxisStyle.fontSize);

        Rect textBounds = getTextBounds(testString, labelPaint);

        return (int) Math.ceil(textBounds.height() + axesStyle.xAxisStyle.labelAxisMargin) * 2;
    }

    /**
     * Half the text height of the largest y value with the y unit, rounded down by integer
     * division; it leaves room for half of a y label centred on the top border.
     */
    public static int suggestedTopMargin(PlotBounds bounds, PlotAxesStyle axesStyle) {
        String longString = PlotTickMaker.format(bounds.getY().max, axesStyle.yAxisStyle.tickType);
        String testString = longString + (" " + axesStyle.yAxisStyle.unit);

        Paint labelPaint = getLabelPaint();
        labelPaint.setTextSize(axesStyle.yAxisStyle.fontSize);

        Rect textBounds = getTextBounds(testString, labelPaint);

        return textBounds.height() / 2;
    }


    /**
     * A new Rect per call, because static callers cannot use the instance's bounds field.
     */
    private static Rect getTextBounds(String string, Paint paint) {
        Rect r = new Rect();
        paint.getTextBounds(string, 0, string.length(), r);
        return r;
    }

}
