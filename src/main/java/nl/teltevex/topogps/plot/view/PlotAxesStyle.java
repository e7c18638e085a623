package nl.teltevex.topogps.plot.view;

/**
 * Styles of both axes, plus the minimal gap in pixels kept between drawn labels.
 */
public class PlotAxesStyle {
    public PlotAxisStyle xAxisStyle = new PlotAxisStyle();
    public PlotAxisStyle yAxisStyle = new PlotAxisStyle();
    public float overDrawProtectorMargin = 0.0f;
}
