package nl.teltevex.topogps.marker;

/** Where new marker views go in the marker layer: above (TOP) or below (BOTTOM) the views already there. */
public enum MarkerStackPosition {
    TOP, BOTTOM
}
