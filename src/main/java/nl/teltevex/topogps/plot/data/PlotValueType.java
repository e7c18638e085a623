package nl.teltevex.topogps.plot.data;

/**
 * How axis values are labelled: plain numbers, or unix times in seconds shown as clock times.
 */
public enum PlotValueType {
    NUMBER, TIME
}
