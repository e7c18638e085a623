/*
 * Feeds LocationProvider NMEA sentences and locations directly and collects what it passes on
 * through its listener, to check GPS preference and geoid correction of altitude. A second test
 * checks that starting depends on holding a location permission.
 */
package nl.teltevex.topogps.location.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.location.ExtendedLocation;

@RunWith(RobolectricTestRunner.class)
public class LocationProviderTest {

    /**
     * Every location sits at the same position; only provider, time and altitude differ.
     */
    private static Location fix(String provider, long time, double altitude) {
        Location location = new Location(provider);
        location.setLatitude(52.0);
        location.setLongitude(6.0);
        location.setAltitude(altitude);
        location.setTime(time);
        return location;
    }

    @Test
    public void prefersRecentGPSFixesAndGivesHeightsAboveTheGeoid() {
        Application app = RuntimeEnvironment.getApplication();
        LocationProvider provider = new LocationProvider(app, true);
        List<ExtendedLocation> received = new ArrayList<>();
        provider.setListener(received::add);

        // The GGA sentence gives a geoid separation of 46.9 m, so a GPS altitude of 100 m becomes
        // 100 - 46.9 = 53.1 m above mean sea level.
        provider.readGeoidHeight("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47");
        // This GSA sentence has no geoid field; the 53.1 result shows the GGA value is still in
        // use after it.
        provider.readGeoidHeight("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39");
        provider.onLocationChanged(fix(LocationManager.GPS_PROVIDER, 100_000, 100.0));
        // Only 5 s after the GPS location, this network location is held back; only two of three
        // calls reach the listener.
        provider.onLocationChanged(fix(LocationManager.NETWORK_PROVIDER, 105_000, 0));
        // Exactly GPS_PREFERENCE_MILLIS after the GPS location, a network location is passed on
        // again.
        provider.onLocationChanged(fix(LocationManager.NETWORK_PROVIDER, 100_000 + LocationProvider.GPS_PREFERENCE_MILLIS, 0));

        assertEquals(2, received.size());
        assertEquals(53.1, received.get(0).getAltitudeAboveMeanSeaLevel(), 1e-9);
        assertEquals(LocationManager.NETWORK_PROVIDER, received.get(1).getLocation().getProvider());
    }

    @Test
    public void requestsNothingWithoutALocationPermission() {
        Application app = RuntimeEnvironment.getApplication();
        LocationProvider provider = new LocationProvider(app, true);
        // Without any location permission start reports false and there is no last known location.
        assertEquals(false, provider.start());
        assertNull(provider.getLastKnownLocation());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Coarse location alone is enough for start to succeed.
        assertEquals(true, provider.start());
        provider.stop();
    }
}
