package nl.teltevex.topogps.plot.data;

/**
 * Quantity along the x axis: distance travelled, time since the first sample, or clock time.
 */
public enum PlotHorizontalData {
    DISTANCE, DURATION, TIME
}
