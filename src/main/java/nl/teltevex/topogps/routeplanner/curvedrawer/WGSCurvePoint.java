package nl.teltevex.topogps.routeplanner.curvedrawer;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/** A curve point in WGS84 with its look, as kept in planner states. */
public class WGSCurvePoint {
    public final DBPoint wgs;
    public final CurvePointStyle style;

    public WGSCurvePoint(DBPoint wgs, CurvePointStyle style) {
        this.wgs = wgs;
        this.style = style;
    }
}
