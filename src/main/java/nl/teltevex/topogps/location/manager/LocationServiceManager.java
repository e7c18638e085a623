package nl.teltevex.topogps.location.manager;

import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.compass.MagneticAccelerationCompass;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * What screens need from the source of location fixes and compass headings.
 */
public interface LocationServiceManager {
    void addLocationListener(ExtendedLocationListener listener, boolean sendLastKnownLocation);

    void removeLocationListener(ExtendedLocationListener listener);

    MagneticAccelerationCompass getCompass();

    /** The last fix, or null when there is none yet. */
    ExtendedLocation getLastKnownLocation();

    /** The WGS position of the last fix, or null. */
    DBPoint getLastKnownPositionWGS();
}
