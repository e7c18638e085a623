package nl.teltevex.topogps.location;

import android.location.Location;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * An Android location fix with its height above mean sea level. Android gives the GPS altitude
 * above the WGS84 ellipsoid; subtracting the geoid height (the height of mean sea level above the
 * ellipsoid at this place, in metres) gives the height above mean sea level.
 */
public class ExtendedLocation {

    private final Location location;
    private final double geoidHeight;

    public ExtendedLocation(Location location, double geoidHeight) {
        this.location = location;
        this.geoidHeight = geoidHeight;
    }

    public Location getLocation() {
        return location;
    }

    /** WGS84 position (x = latitude, y = longitude). */
    public DBPoint getPositionWGS() {
        return new DBPoint(location.getLatitude(), location.getLongitude());
    }

    public boolean hasAltitudeAboveMeanSeaLevel() {
        return location.hasAltitude();
    }

    /** Metres above mean sea level; NaN without an altitude. */
    public double getAltitudeAboveMeanSeaLevel() {
        if (!location.hasAltitude()) {
            return Double.NaN;
        }
        return location.getAltitude() - geoidHeight;
    }
}
