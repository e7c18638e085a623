/*
 * Drives a RecordManager on the Robolectric application with fine location granted, feeding it GPS
 * locations through the shadow LocationManager. One test records three points and compares the
 * track, its length, time and top speed with what was fed, and with what the record files give
 * back. Another pauses, restarts and pauses again, then builds a second RecordManager that
 * recovers the paused recording from the files. The last toggles the application between active
 * and inactive to show a stalled recording is reported once.
 */
package nl.teltevex.topogps.location.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;

@RunWith(RobolectricTestRunner.class)
public class RecordManagerTest {

    private Application app;
    private LocationManager locationManager;
    private RecordManager recordManager;
    /**
     * Wall-clock time of the next location; each feed adds 10 s before using it.
     */
    private long time = 1_700_000_000_000L;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        recordManager = new RecordManager(app, new Preferences(app));
        // Each test begins with the manager active, which the stall test depends on when it
        // toggles activity.
        recordManager.applicationDidBecomeActive();
    }

    private void feed(double lat, double lon, double altitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(altitude);
        location.setSpeed(2.5f);
        // Fixes come 10 s apart, as the provider is asked for one a second at most.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        location.setTime(time += 10_000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // The simulated location is delivered on the main looper, so idling lets the manager
        // record it before feed returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordsFedFixesIntoTheTrackAndItsFiles() {
        recordManager.start();
        assertEquals(RecordingState.RECORDING, recordManager.getState());
        feed(52.0, 6.0, 10);
        feed(52.0, 6.01, 12);
        feed(52.01, 6.01, 15);
        recordManager.stop();
        assertEquals(RecordingState.STOPPED, recordManager.getState());

        // Two legs at latitude 52: 0.01 degree of longitude is roughly 0.69 km and 0.01 degree of
        // latitude roughly 1.11 km, about 1.80 km in all.
        double expected = Distance.wgs(new DBPoint(52.0, 6.0), new DBPoint(52.0, 6.01))
                + Distance.wgs(new DBPoint(52.0, 6.01), new DBPoint(52.01, 6.01));
        Route route = recordManager.getRoute();
        assertEquals(1, route.getTracks().getTracks().size());
        RouteTrack track = route.getTracks().getTracks().get(0);
        assertEquals(3, track.getTrackPoints().size());
        assertEquals(15.0, track.getTrackPoints().get(2).getAltitude(), 0);
        assertEquals(expected, route.getLength(), 1e-9);
        // Three locations 10 s apart span 20 s from first to last.
        assertEquals(20.0, route.getTime(), 1e-9);
        assertEquals(expected, recordManager.getLengthInKM(), 1e-9);
        // Every location reported 2.5 m/s, so that is also the maximum.
        assertEquals(2.5, recordManager.getMaxSpeed(), 1e-6);

        // The same track is in the record files, for recovery after the process ended.
        Route recovered = new RecordDataIO(app).recoverRoute(0);
        assertEquals(3, recovered.getTracks().getTracks().get(0).getTrackPoints().size());
        assertEquals(expected, recovered.getLength(), 1e-9);
    }

    @Test
    public void aPausedRecordingIsRecoveredFromItsFilesInANewProcess() {
        recordManager.start();
        feed(52.0, 6.0, 10);
        feed(52.0, 6.01, 10);
        recordManager.pause();
        // Restarting after a pause begins a second track, so the distance between 6.01 and the new
        // start at 52.1, 6.1 is not counted.
        recordManager.restart();
        feed(52.1, 6.1, 10);
        feed(52.1, 6.11, 10);
        recordManager.pause();
        double expected = Distance.wgs(new DBPoint(52.0, 6.0), new DBPoint(52.0, 6.01))
                + Distance.wgs(new DBPoint(52.1, 6.1), new DBPoint(52.1, 6.11));
        assertEquals(expected, recordManager.getLengthInKM(), 1e-9);

        // A new process: the app's first activation recovers the paused recording.
        RecordManager recovered = new RecordManager(app, new Preferences(app));
        recovered.applicationDidBecomeActive();
        shadowOf(Looper.getMainLooper()).idle();
        // The state is polled for up to about 1 s, 50 rounds of 20 ms with the looper idled each
        // round, because recovery may not be done when applicationDidBecomeActive returns.
        for (int i = 0; i < 50 && recovered.getState() != RecordingState.PAUSED; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(RecordingState.PAUSED, recovered.getState());
        // Both tracks come back, one per recording stretch around the pause.
        assertEquals(2, recovered.getTracks().getTracks().size());
        assertEquals(expected, recovered.getLengthInKM(), 1e-9);

        // Starting again begins an empty recording: the old files are gone.
        recovered.start();
        recovered.stop();
        // After start and stop no track in the files has points left.
        assertFalse(new RecordDataIO(app).recoverRoute(0).getTracks().containsNonEmptyTracks());
    }

    @Test
    public void reportsARecordingThatStalledInTheBackgroundOnce() {
        // A one-element array lets the lambda change the count.
        int[] reports = {0};
        recordManager.addListener(() -> reports[0]++);
        recordManager.start();
        feed(52.0, 6.0, 10);
        recordManager.applicationDidBecomeInActive();
        feed(52.0, 6.01, 10);
        recordManager.applicationDidBecomeActive();
        // A short inactive stretch during which a location still arrives is not reported.
        assertEquals(0, reports[0]);

        recordManager.applicationDidBecomeInActive();
        // Six minutes inactive with no new location is long enough to count as a stall.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        recordManager.applicationDidBecomeActive();
        // The stall is reported once on becoming active again.
        assertEquals(1, reports[0]);
        recordManager.applicationDidBecomeInActive();
        recordManager.applicationDidBecomeActive();
        // Toggling again with no time passing adds no second report.
        assertEquals(1, reports[0]);
        recordManager.stop();
    }
}
