package nl.teltevex.topogps.route.track;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * The point of a route's tracks closest to a map point: where it lies (map point and WGS84), on
 * which track and after which point of it, and its squared distance in map pixels.
 */
public class RouteTracksClosestPoint {
    public final DBPoint xy;
    public final DBPoint wgs;
    public final int trackIndex;
    public final int pointIndex;
    public final double distanceSQ;

    public RouteTracksClosestPoint(DBPoint xy, DBPoint wgs, int trackIndex, int pointIndex, double distanceSQ) {
        this.xy = xy;
        this.wgs = wgs;
        this.trackIndex = trackIndex;
        this.pointIndex = pointIndex;
        this.distanceSQ = distanceSQ;
    }
}
