package nl.teltevex.topogps.mapviewmanager.geometry.network;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * A place to route from or to: a WGS84 point, the radius (km) in which network line strings are
 * searched, and the largest distance (km) the point may lie from the line string it snaps to.
 */
public class PointLocation {
    private final DBPoint wgs;
    public final double searchRadiusInKM;
    public final double maximumDistanceInKM;

    public PointLocation(DBPoint wgs, double searchRadiusInKM, double maximumDistanceInKM) {
        this.wgs = wgs;
        this.searchRadiusInKM = searchRadiusInKM;
        this.maximumDistanceInKM = maximumDistanceInKM;
    }

    public DBPoint getWGS() {
        return wgs;
    }
}
