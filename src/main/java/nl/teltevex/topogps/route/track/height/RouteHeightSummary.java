package nl.teltevex.topogps.route.track.height;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * Height figures of a route's tracks from one height source. Fields stay null when they can't be
 * computed.
 */
public class RouteHeightSummary {
    public final RouteHeightSource source;
    public HeightMovement ascent;
    public HeightMovement descent;
    public Double averageHeightInMeters;
    public Double highestHeightInMeters;
    public DBPoint highestPositionWGS;
    public Double lowestHeightInMeters;
    public DBPoint lowestPositionWGS;

    public RouteHeightSummary(RouteHeightSource source) {
        this.source = source;
    }

    /**
     * The first point of a given height is kept as highest or lowest point.
     */
    public void updateMinMaxHeight(double height, DBPoint positionWGS) {
        if (highestHeightInMeters == null || height > highestHeightInMeters) {
            highestHeightInMeters = height;
            highestPositionWGS = positionWGS;
        }
        if (lowestHeightInMeters == null || height < lowestHeightInMeters) {
            lowestHeightInMeters = height;
            lowestPositionWGS = positionWGS;
        }
    }
}
