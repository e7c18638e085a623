package nl.teltevex.topogps.misc;

/**
 * A corner of a view.
 */
public enum Corner {
    TOP_LEFT,
    BOTTOM_LEFT
}
