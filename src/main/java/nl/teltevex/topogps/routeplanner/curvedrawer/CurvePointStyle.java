package nl.teltevex.topogps.routeplanner.curvedrawer;

import nl.teltevex.topogps.marker.MarkerIconKind;

/** Look of a curve point of the route planner: title, icon kind and icon size in points. */
public class CurvePointStyle {
    public String title;
    public MarkerIconKind iconKind = new MarkerIconKind();
    public float iconWidthInPoints = 24;
    public float iconHeightInPoints = 24;
    /** When set, the icon returns to the plain kind once the point is moved. */
    public boolean resetIconTypeIfMoved = false;

    public CurvePointStyle() {
    }

    public CurvePointStyle(MarkerIconKind iconKind) {
        this.iconKind = iconKind;
    }
}
