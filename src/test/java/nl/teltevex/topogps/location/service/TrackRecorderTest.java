/*
 * Imitates a recording process ended twice: a record file with only its header is written, the
 * main screen is launched as a new process and is expected to resume recording, three GPS
 * locations are fed, and a second launch must recover all three points. The launch helper resets
 * process-wide state and waits for the recording state to settle.
 */
package nl.teltevex.topogps.location.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.record.RecordDataIO;
import nl.teltevex.topogps.location.record.RecordManager;
import nl.teltevex.topogps.location.record.RecordingState;

@RunWith(RobolectricTestRunner.class)
public class TrackRecorderTest {

    /** A new process: the process-wide instances are dropped and the main screen starts again. */
    private RecordManager launch() {
        TestProcess.startNew();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordManager recordManager = TopoGPSApp.getInstance(activity).getRecordManager();
        // Polls up to 100 rounds of 20 ms, about 2 s, idling the looper, since resuming may finish
        // after setup returns.
        for (int i = 0; i < 100 && recordManager.getState() != RecordingState.RECORDING; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { break; }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return recordManager;
    }

    @Test
    public void aRecordingKilledTwiceKeepsEveryPoint() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Killed before the first fix: record-0.ser holds only its header.
        RecordDataIO recordDataIO = new RecordDataIO(app);
        // Opening and closing file 0 without writing points leaves a started recording with no
        // points for the next launch to pick up.
        recordDataIO.openRecordFileForWriting(0);
        recordDataIO.closeRecordFile();

        assertEquals(RecordingState.RECORDING, launch().getState());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Each location is 0.01 degree further north and 10 s later on both clocks.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(52.0 + i * 0.01);
            location.setLongitude(6.0);
            location.setTime(1_700_000_000_000L + i * 10_000);
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Killed again: the next start recovers the three points.
        RecordManager recovered = launch();
        // All three points written before the second launch are in the first recovered track.
        assertEquals(3, recovered.getRoute().getTracks().getTracks().get(0).getTrackPoints().size());
    }
}
