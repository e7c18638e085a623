package nl.teltevex.topogps.plot.data;

/**
 * Which point of a label's box is placed on the given location.
 */
public enum PlotAnchorType {
    CENTER_TOP, LEFT_TOP, RIGHT_TOP, RIGHT_CENTER
}
