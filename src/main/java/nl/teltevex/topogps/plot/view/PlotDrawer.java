/*
 * Wraps one PlotData with a persistent horizontal range and turns the visible x and y bounds into
 * a PlotWindow sized to the canvas minus margins. The constructor builds the axes style from
 * resources and densities, starts the range at the full ultimate bounds, and computes the margins
 * once from the window bounds at that moment. The zoom setters change only horizontalBounds, which
 * getWindowBounds reads on every getPlotWindow, so the next draw shows the new range while the
 * margins stay as computed. drawInCanvas shifts the canvas by the margins and draws the curve,
 * then the axes on top.
 */
package nl.teltevex.topogps.plot.view;

import android.content.res.Resources;
import android.graphics.Canvas;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.misc.PointsPixels;
import nl.teltevex.topogps.plot.data.Bounds;
import nl.teltevex.topogps.plot.data.CanvasSize;
import nl.teltevex.topogps.plot.data.PlotBounds;
import nl.teltevex.topogps.plot.data.PlotCurveStyle;
import nl.teltevex.topogps.plot.data.PlotData;
import nl.teltevex.topogps.plot.data.PlotHorizontalData;
import nl.teltevex.topogps.plot.data.PlotValueType;
import nl.teltevex.topogps.plot.data.PlotVerticalData;
import nl.teltevex.topogps.plot.data.PlotWindow;
import nl.teltevex.topogps.tools.ResourcesTools;

/**
 * In order for the plot-data to be drawable we need an actual window (on screen).
 * For zooming and panning and screen-rotating we need to persist that window. PlotDrawer provides that persistence.
 * First we call create(...) with a plot data-object and pixel density. Then:
 * - use getPlotWindow(...)
 * - draw the plot per canvas with drawInCanvas(...)
 * - zoom and pan with setRelativeHorizontalBounds(...).
 */
public class PlotDrawer {
    private final PlotData plotData;
    private final PlotBounds dataBounds;
    private final Resources resources;
    private final PointsPixels pointsPixels;
    private final PointsPixels scaledPointPixels;
    private final PlotAxesStyle axesStyle;
    /**
     * When true, every colour lookup takes the light-mode resource id instead of the normal one.
     */
    private final boolean forceUseLightModeColors;

    // The bounds on the x-axis.
    private Bounds horizontalBounds;

    /**
     * Pixel margins around the plot area: drawInCanvas translates by left and top, and
     * getPlotWindow subtracts all four from the canvas size.
     */
    private int topMargin, bottomMargin, leftMargin, rightMargin;

    private PlotDrawer(Resources resources, PlotData plotData, PlotBounds dataBounds, float pixelDensity, float scaledPixelDensity, boolean forceUseLightModeColors) {
        this.forceUseLightModeColors = forceUseLightModeColors;
        this.plotData = plotData;
        this.dataBounds = dataBounds;

        this.resources = resources;
        this.pointsPixels = new PointsPixels(pixelDensity); // for margins, line widths, etc
        this.scaledPointPixels = new PointsPixels(scaledPixelDensity); // for fonts

        // Needs resources, forceUseLightModeColors, plotData and both density converters, all
        // assigned above; it must run before setMargins, which measures labels with this style's
        // fonts and units.
        axesStyle =  getDefaultAxesStyle();

        // Starts at the ultimate minimum: the first sample for time data, 0 otherwise.
        this.horizontalBounds = getUltimateHorizontalBounds();
        // Must follow the horizontalBounds assignment, because the margins are measured from
        // getWindowBounds, which reads it.
        setMargins();
    }

    public PlotData getPlotData() {
        return plotData;
    }

    /**
     * Stores the range as given, without the clamping the other setters do; getWindowBounds still
     * clips it to the data when drawing.
     */
    public void setHorizontalBounds(Bounds horizontalBounds) { this.horizontalBounds = horizontalBounds; }

    public Bounds getHorizontalBounds() {
        return horizontalBounds;
    }

    /**
     * Clamps both fractions to 0..1 and maps them onto the ultimate range; a request with min >=
     * max after clamping is ignored and keeps the current bounds. Example: ultimate 0..1000 with
     * 0.25 and 0.5 gives 250..500.
     */
    public void setRelativeHorizontalBounds(double min0to1, double max0to1) {
        if (min0to1 < 0) {
            min0to1 = 0;
        }
        if (min0to1 > 1) {
            min0to1 = 1;
        }
        if (max0to1 < 0) {
            max0to1 = 0;
        }
        if (max0to1 > 1) {
            max0to1 = 1;
        }
        if (min0to1 >= max0to1) {
            return;
        }

        Bounds ultimateHorizontalBounds = getUltimateHorizontalBounds();
        double ultimateWidth = ultimateHorizontalBounds.getWidth();

        horizontalBounds = new Bounds(
                ultimateHorizontalBounds.min + min0to1 * ultimateWidth,
                ultimateHorizontalBounds.min + ultimateWidth * max0to1);
    }

    /**
     * @return Ultimate bounds the user can pan and zoom to.
     */
    public Bounds getUltimateHorizontalBounds() {
        // Time data starts at its minimum x; other data starts at 0, so the plot begins at the
        // origin even when the smallest x is larger.
        double minx = (plotData.getDataType().horizontalData == PlotHorizontalData.TIME) ? dataBounds.getX().min : 0;
        double maxx = dataBounds.getX().max;
        return new Bounds(minx, maxx);
    }
    /**
     * @param center absolute horizontal value of the center
     * @param width in 0.0 - 1.0 range, relative to ultimateHorizontalBounds
     *
     */
    public void setHorizontalBoundWithAbsoluteCenterAndRelativeWidth(double center, double width) {

        Bounds ultimateHorizontalBounds = getUltimateHorizontalBounds();

        double absoluteWidth = width * ultimateHorizontalBounds.getWidth();

        // Clamps on the side nearer to the centre: left of the middle the min is pinned to the
        // ultimate min and the window extends right, otherwise the max is pinned and it extends
        // left. The width is kept unless it exceeds the full range. Example: ultimate 0..100,
        // centre 10 and width 0.4 give min -10, raised to 0, and max 40.
        if (center < ultimateHorizontalBounds.getCenter()) {

            double min = center - (absoluteWidth/2);
            min = Math.max(min, ultimateHorizontalBounds.min);
            double max = min + absoluteWidth;
            max = Math.min(max, ultimateHorizontalBounds.max);
            setHorizontalBounds(new Bounds(min, max));

        }else{
            double max = center + (absoluteWidth/2);
            max = Math.min(max, ultimateHorizontalBounds.max);
            double min = max - absoluteWidth;
            min = Math.max(min, ultimateHorizontalBounds.min);
            setHorizontalBounds(new Bounds(min, max));
        }
    }


    public void setRelativeHorizontalBoundsWithCenterAndWidth(double center0to1, double width0to1) {
        // The same side-based clamping in 0..1 fractions, then setRelativeHorizontalBounds
        // converts them. Example: centre 0.9 and width 0.3 give max 1.0 and min 0.7; a width of 0
        // is ignored there because min equals max.
        if (center0to1 < 0.5) {
            double min = Math.max(center0to1 - width0to1/2, 0.0);
            double max = Math.min(min + width0to1, 1.0);
            setRelativeHorizontalBounds(min, max);

        }else{
            double max = Math.min(center0to1 + width0to1/2, 1.0);
            double min = Math.max(max - width0to1, 0.0);
            setRelativeHorizontalBounds(min, max);
        }
    }

    /**
     * getRelativeHorizontalCenter gives the relative position of the center off the
     * current horizontal bounds inside the bounds of the plotdata. Thus when the whole range of the plot data
     * is shown (no zoom at all), the horizontal center is 0.5.
     *
     * @return a relative horizontal center of the pan/zoom-window (a value between 0 and 1)
     */
    public double getRelativeHorizontalCenter() {
        Bounds ultimateHorizontalBounds = getUltimateHorizontalBounds();
        double ultimateWidth = ultimateHorizontalBounds.getWidth();
        // A zero or negative ultimate width, e.g. all x values equal, returns the middle instead
        // of dividing by it.
        if (ultimateWidth <= 0) {
            return 0.5;
        }
        return (horizontalBounds.getCenter() - ultimateHorizontalBounds.min) / ultimateWidth;
    }

    public static PlotDrawer create(Resources resources, PlotData plotData, float pixelDensity, float scaledPixelDensity, boolean forceUseLightModeColors) {
        PlotBounds bounds = plotData.getBounds();
        // Without data bounds nothing can be scaled, so no drawer is created and the caller gets
        // null.
        if (bounds == null) {
            return null;
        }
        return new PlotDrawer(resources, plotData, bounds, pixelDensity, scaledPixelDensity, forceUseLightModeColors);
    }

    public int getBottomMargin() {
        return bottomMargin;
    }
    public int getLeftMargin() {
        return leftMargin;
    }
    public int getRightMargin() {
        return rightMargin;
    }
    public int getTopMargin() {
        return topMargin;
    }



    /**
     * The right margin is a fixed 2 points; left and top depend on the y labels for the current
     * window bounds, bottom only on fonts, units and tick type.
     */
    private void setMargins() {
        PlotBounds windowBounds = getWindowBounds();
        this.leftMargin   = PlotAxesDrawer.suggestedLeftMargin(windowBounds, axesStyle);
        this.rightMargin  = pointsPixels.pixels(2.0f);
        this.bottomMargin = PlotAxesDrawer.suggestedBottomMargin(axesStyle);
        this.topMargin    = PlotAxesDrawer.suggestedTopMargin(windowBounds, axesStyle);
    }



    public PlotWindow getPlotWindow(float canvasWidth, float canvasHeight) {
        PlotBounds windowBounds = getWindowBounds();
        // The plot area is the canvas minus all margins, so on a small canvas its size can be zero
        // or negative.
        CanvasSize size = new CanvasSize(canvasWidth - (float) leftMargin - rightMargin,
                canvasHeight - (float) topMargin - bottomMargin);
        PlotWindow plotWindow;
        try {
            // When the PlotWindow constructor rejects the bounds or size, null is returned, and
            // drawInCanvas then draws nothing.
            plotWindow = new PlotWindow(windowBounds, size);
        } catch (IllegalArgumentException e) {
            plotWindow = null;
        }
        return plotWindow;
    }

    public void drawInCanvas(Canvas canvas, float canvasWidth, float canvasHeight) {
        // The save/restore pair undoes the margin translation, leaving the caller's canvas state
        // unchanged even when nothing is drawn.
        canvas.save();

        PlotWindow plotWindow = getPlotWindow(canvasWidth, canvasHeight);
        if (plotWindow != null) {
            canvas.translate((float) leftMargin, topMargin);
            // The curve is drawn before the axes, so borders, grid lines and labels appear over
            // it.
            plotData.draw(canvas, plotWindow, getCurveStyle());
            // A fresh axes drawer per frame; drawAxes resets its label registry in any case.
            PlotAxesDrawer axesDrawer = new PlotAxesDrawer();
            axesDrawer.drawAxes(canvas, plotWindow, axesStyle );
        }

        canvas.restore();
    }

    private int getColor(int normalColorId, int lightColorId) {
        int colorId = (forceUseLightModeColors) ? lightColorId : normalColorId;
        return ResourcesTools.getColor(resources, colorId);
    }

    private PlotAxesStyle getDefaultAxesStyle() {
        PlotAxesStyle axesStyle;
        axesStyle = new PlotAxesStyle();
        // Labels are kept at least 5 points apart when checked for overlap.
        axesStyle.overDrawProtectorMargin = pointsPixels.pixelsF(5.0f);
        // horizontal axis style
        axesStyle.xAxisStyle.showOppositeBorder = true;
        axesStyle.xAxisStyle.showGuidanceLine = true;
        axesStyle.xAxisStyle.textColor = getColor(R.color.description, R.color.description_light);
        axesStyle.xAxisStyle.borderColor = getColor(R.color.plotBorder, R.color.plotBorder_light);
        axesStyle.xAxisStyle.tickColor = getColor(R.color.plotTick, R.color.plotTick_light);
        axesStyle.xAxisStyle.tickWidth =  pointsPixels.pixelsF(0.5f);
        // A tick length of 0 with guidance lines on means each tick is just a grid line starting
        // at the border.
        axesStyle.xAxisStyle.tickLength =  0;
        axesStyle.xAxisStyle.axisWidth =  pointsPixels.pixelsF(1f);
        axesStyle.xAxisStyle.fontSize = scaledPointPixels.pixelsF(15);
        axesStyle.xAxisStyle.labelAxisMargin = pointsPixels.pixelsF(2);
        axesStyle.xAxisStyle.minimalAverageTickDistance = pointsPixels.pixels(20.0f);
        // vertical axis style
        axesStyle.yAxisStyle.showOppositeBorder = true;
        axesStyle.yAxisStyle.showGuidanceLine = true;
        axesStyle.yAxisStyle.textColor = getColor(R.color.description, R.color.description_light);
        axesStyle.yAxisStyle.borderColor = getColor(R.color.plotBorder, R.color.plotBorder_light);
        axesStyle.yAxisStyle.tickColor = getColor(R.color.plotTick, R.color.plotTick_light);
        axesStyle.yAxisStyle.tickWidth =  pointsPixels.pixelsF(0.5f);
        axesStyle.yAxisStyle.tickLength =  0;
        axesStyle.yAxisStyle.axisWidth =  pointsPixels.pixelsF(1f);
        axesStyle.yAxisStyle.fontSize = scaledPointPixels.pixelsF(15);
        // The y labels get a wider gap (5 points) than the x labels (2 points), because they sit
        // beside the left border.
        axesStyle.yAxisStyle.labelAxisMargin = pointsPixels.pixelsF(5);
        axesStyle.yAxisStyle.minimalAverageTickDistance = pointsPixels.pixelsF(20.0f);
        // miscellaneous
        if (plotData.getDataType().horizontalData == PlotHorizontalData.TIME) {
            axesStyle.xAxisStyle.tickType = PlotValueType.TIME;
        }
        else {
            axesStyle.xAxisStyle.tickType = PlotValueType.NUMBER;
        }
        if (plotData.getDataType().verticalData == PlotVerticalData.GRADE) {
            // Grade values can be negative, so the x style asks drawAxes to emphasize the zero
            // line.
            axesStyle.xAxisStyle.accentuateZeroLine = true;
        }
        axesStyle.xAxisStyle.unit = plotData.getXAxisUnit();
        axesStyle.yAxisStyle.unit = plotData.getYAxisUnit();
        return axesStyle;
    }

    public PlotCurveStyle getCurveStyle() {
        PlotCurveStyle style = new PlotCurveStyle();
        style.stroke = true;
        style.drawBackground = true;
        style.lineWidth = pointsPixels.pixelsF(2);

        // Data types not listed here keep the stroke and background colours of a new
        // PlotCurveStyle.
        switch (plotData.getDataType().verticalData) {
            case MEASURED_SPEED:
            case COMPUTED_SPEED:
                style.strokeColor = getColor(R.color.plotSpeedStroke, R.color.plotSpeedStroke_light);
                style.backgroundColor = getColor(R.color.plotSpeedBackground, R.color.plotSpeedBackground_light);
                break;
            case ALTITUDE:
            case ELEVATION:
                style.strokeColor = getColor(R.color.plotHeightProfileStroke, R.color.plotHeightProfileStroke_light);
                style.backgroundColor = getColor(R.color.plotHeightProfileBackground, R.color.plotHeightProfileBackground_light);
                break;
            case DISTANCE:
                style.strokeColor = getColor(R.color.plotDistanceProfileStroke, R.color.plotDistanceProfileStroke_light);
                style.backgroundColor = getColor(R.color.plotDistanceProfileBackground, R.color.plotDistanceProfileBackground_light);
                break;
            case GRADE:
                // Grade is drawn as a line only, without a filled area underneath.
                style.drawBackground = false;
                style.strokeColor = getColor(R.color.plotGradeProfileStroke, R.color.plotGradeProfileStroke_light);
                style.backgroundColor = getColor(R.color.plotGradeProfileStroke, R.color.plotGradeProfileStroke_light);
                break;
        }
        return style;
    }


    /**
     * @return the x- and y-bounds of the visible part of the plot
     */
    private PlotBounds getWindowBounds() {
        // The x range is clipped to 0..data max; the y range runs from 0 to the maximum rounded
        // up, except for the data types adjusted below.
        Bounds windowXBounds = new Bounds(
                Math.max(0, horizontalBounds.min),
                Math.min(dataBounds.getX().max, horizontalBounds.max)
        );

        // y-bounds start at zero, or for elevation data at a multiple of a power of ten.
        Bounds windowYBounds = new Bounds(
                0,
                Math.ceil(dataBounds.getY().max)
        );
        if (plotData.getDataType().verticalData == PlotVerticalData.ELEVATION || plotData.getDataType().verticalData == PlotVerticalData.ALTITUDE ) { // set multiple of 10 in base as end-bounds.
            // Example: elevation 123..987 has width 864, log10 2.94, floor 2, so the base is 100
            // and the bounds become 100..1000. A width under 10, including 0 where log10 gives
            // negative infinity and the power gives 0, is raised to a base of 10.
            double baseNumber = Math.pow(10, Math.floor(Math.log10(dataBounds.getY().getWidth())));
            baseNumber = Math.max(baseNumber, 10 );

            double maxY = Math.ceil(dataBounds.getY().max / baseNumber) * baseNumber;
            double minY = Math.floor(dataBounds.getY().min / baseNumber) * baseNumber;
            windowYBounds = new Bounds(minY, maxY);
        }
        if (plotData.getDataType().verticalData == PlotVerticalData.GRADE) {
            // Pads by 1 either side and rounds outward; e.g. grade -3.2..7.5 gives -5..9.
            windowYBounds = new Bounds(
                    Math.floor(dataBounds.getY().min - 1),
                    Math.ceil(dataBounds.getY().max + 1));
        }
        if (plotData.getDataType().horizontalData == PlotHorizontalData.TIME) {
            // Time data replaces the 0 lower clip with the data's own minimum, matching
            // getUltimateHorizontalBounds.
            windowXBounds = new Bounds(
                    Math.max(dataBounds.getX().min, horizontalBounds.min),
                    Math.min(dataBounds.getX().max, horizontalBounds.max));
        }

        return new PlotBounds(windowXBounds, windowYBounds);
    }

}
