package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point;

import nl.teltevex.topogps.route.RouteItem;

/**
 * A WGS84 position with an altitude in metres (NaN when unknown).
 */
public class WGSPoint3D {
    public final double latitude;
    public final double longitude;
    public final double altitude;

    public WGSPoint3D(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    /** Whether latitude and longitude form a valid WGS84 point; the altitude may be NaN. */
    public boolean isValid() {
        return WGSPoint.isValid(new DBPoint(latitude, longitude));
    }

    public RouteItem getRouteItem() {
        return new RouteItem(new DBPoint(latitude, longitude), altitude);
    }
}
