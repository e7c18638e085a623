package nl.teltevex.topogps.location.service;

import android.content.Context;

import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.compass.MagneticAccelerationCompass;
import nl.teltevex.topogps.location.manager.LocationServiceManager;
import nl.teltevex.topogps.location.provider.LocationProvider;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A screen's connection to location fixes and the compass. Fixes (and, if asked for, compass
 * headings) flow while the screen has activated it; deactivate stops them, e.g. when the screen
 * is no longer visible. A fix that could not be requested yet (no permission) is requested again on
 * the next activate.
 */
public class LocationServiceConnector implements LocationServiceManager, ExtendedLocationListener {

    private final LocationProvider locationProvider;
    private final MagneticAccelerationCompass compass;
    private final FList<ExtendedLocationListener> listeners = new FList<>();
    private boolean activateCompass = false;
    private boolean isActive = false;
    private ExtendedLocation lastKnownLocation = null;

    public LocationServiceConnector(Context context) {
        locationProvider = new LocationProvider(context, true);
        locationProvider.setListener(this);
        compass = new MagneticAccelerationCompass(context);
        compass.setActive(false);
    }

    public void setActivateCompass(boolean activateCompass) {
        this.activateCompass = activateCompass;
        compass.setActive(activateCompass && isActive);
    }

    public void activate(Context context) {
        isActive = true;
        locationProvider.start();
        compass.setActive(activateCompass);
        if (lastKnownLocation == null) {
            ExtendedLocation location = locationProvider.getLastKnownLocation();
            if (location != null) {
                onLocationChanged(location);
            }
        }
    }

    public void deactivate(Context context) {
        isActive = false;
        locationProvider.stop();
        compass.setActive(false);
    }

    /** Deactivates and drops all listeners. */
    public void destroy(Context context) {
        deactivate(context);
        listeners.clear();
        locationProvider.setListener(null);
    }

    @Override
    public void addLocationListener(ExtendedLocationListener listener, boolean sendLastKnownLocation) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (sendLastKnownLocation && lastKnownLocation != null) {
            listener.onLocationChanged(lastKnownLocation);
        }
    }

    @Override
    public void removeLocationListener(ExtendedLocationListener listener) {
        listeners.remove(listener);
    }

    @Override
    public MagneticAccelerationCompass getCompass() {
        return compass;
    }

    @Override
    public ExtendedLocation getLastKnownLocation() {
        return lastKnownLocation;
    }

    @Override
    public DBPoint getLastKnownPositionWGS() {
        return lastKnownLocation == null ? null : lastKnownLocation.getPositionWGS();
    }

    @Override
    public void onLocationChanged(ExtendedLocation extendedLocation) {
        lastKnownLocation = extendedLocation;
        compass.updateLocation(extendedLocation.getLocation());
        // A copy, so listeners may remove themselves while being told.
        new FList<>(listeners).performEach(listener -> listener.onLocationChanged(extendedLocation));
    }
}
