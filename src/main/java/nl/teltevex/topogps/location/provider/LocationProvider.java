package nl.teltevex.topogps.location.provider;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;

/**
 * Location fixes from Android's LocationManager: GPS, and optionally the network provider while no
 * GPS fix is recent. The geoid height for heights above mean sea level is read from the GPS's NMEA
 * GGA sentences when the device reports them. Nothing is requested without a location permission.
 */
public class LocationProvider implements LocationListener {

    /** A network fix is ignored this long after a GPS fix. */
    static final long GPS_PREFERENCE_MILLIS = 10000;
    private static final long MIN_TIME_MILLIS = 1000;

    private final Context context;
    private final LocationManager locationManager;
    private final boolean useNetworkProvider;
    private ExtendedLocationListener listener;
    private boolean isRunning = false;
    private double geoidHeight = 0;
    private long lastGPSFixTime = Long.MIN_VALUE;
    private OnNmeaMessageListener nmeaListener;

    public LocationProvider(Context context, boolean useNetworkProvider) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        this.useNetworkProvider = useNetworkProvider;
    }

    public void setListener(ExtendedLocationListener listener) {
        this.listener = listener;
    }

    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Returns whether updates are requested; false without permission or location manager. */
    @SuppressLint("MissingPermission")
    public boolean start() {
        if (isRunning) return true;
        if (locationManager == null || !hasLocationPermission(context)) return false;
        try {
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MILLIS, 0f, this, Looper.getMainLooper());
            }
            if (useNetworkProvider && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MILLIS, 0f, this, Looper.getMainLooper());
            }
            if (Build.VERSION.SDK_INT >= 24 && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                nmeaListener = (message, timestamp) -> readGeoidHeight(message);
                locationManager.addNmeaListener(nmeaListener, null);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            locationManager.removeUpdates(this);
            return false;
        }
        isRunning = true;
        return true;
    }

    public void stop() {
        if (!isRunning) return;
        locationManager.removeUpdates(this);
        if (Build.VERSION.SDK_INT >= 24 && nmeaListener != null) {
            locationManager.removeNmeaListener(nmeaListener);
            nmeaListener = null;
        }
        isRunning = false;
    }

    /** The newest last-known fix of the GPS and network providers, or null. */
    @SuppressLint("MissingPermission")
    public ExtendedLocation getLastKnownLocation() {
        if (locationManager == null || !hasLocationPermission(context)) return null;
        Location newest = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // provider not present
            }
        }
        return newest == null ? null : new ExtendedLocation(newest, geoidHeight);
    }

    /**
     * GGA sentences ($GPGGA, $GNGGA, ...) hold the geoid height in metres as field 11; an empty or
     * unreadable field leaves the last value.
     */
    void readGeoidHeight(String message) {
        if (message == null || message.length() < 6 || !message.startsWith("GGA", 3)) return;
        String[] fields = message.split(",", -1);
        if (fields.length < 12 || fields[11].isEmpty()) return;
        try {
            geoidHeight = Double.parseDouble(fields[11]);
        } catch (NumberFormatException e) {
            // keep the last value
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if (LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            lastGPSFixTime = location.getTime();
        } else if (lastGPSFixTime != Long.MIN_VALUE && location.getTime() - lastGPSFixTime < GPS_PREFERENCE_MILLIS) {
            return;
        }
        if (listener != null) {
            listener.onLocationChanged(new ExtendedLocation(location, geoidHeight));
        }
    }

    // Abstract before API 30.
    @Override public void onStatusChanged(String provider, int status, Bundle extras) { }
    @Override public void onProviderEnabled(String provider) { }
    @Override public void onProviderDisabled(String provider) { }
}
