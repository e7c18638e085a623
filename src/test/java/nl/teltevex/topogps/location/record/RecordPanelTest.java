/*
 * Starts a fresh process state, opens MainActivity with the needed permissions, and drives
 * recording from the dashboard's Record button through its confirmation dialogs. After three GPS
 * locations the record panel's average and maximum speed cells are read as text; after stopping
 * both are expected to show a dash. Views are found by walking the window's view tree, and the
 * looper is idled after each step so clicks, dialogs and locations take effect before the next
 * check.
 */
package nl.teltevex.topogps.location.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardControllerView;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanelManager;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;

/** The dashboard's record panel, while recording from the main screen's Record button and after stopping. */
@RunWith(RobolectricTestRunner.class)
public class RecordPanelTest {

    /**
     * Wall-clock time of the next location, raised by 10 s per feed.
     */
    private long time = 1_700_000_000_000L;

    @Before
    public void startNewProcess() {
        // Each test runs against newly created process-wide instances.
        TestProcess.startNew();
    }

    /**
     * Depth-first, parent before children, returning the first match; a null text matches any view
     * of the type, while a text match requires the type to be a TextView.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String recordValue(MainActivity activity, int cell) {
        // The panel manager comes from the first DashboardControllerView in the window.
        DashboardPanelManager manager = find(activity.getWindow().getDecorView(), DashboardControllerView.class, null).getDashboardPanelManager();
        ViewGroup panel = (ViewGroup) ((ViewGroup) manager.getView()).getChildAt(DashboardPanelManager.RECORD_PANEL);
        // A cell's second child (index 1) holds the value text.
        return ((TextView) ((ViewGroup) panel.getChildAt(cell)).getChildAt(1)).getText().toString();
    }

    private void pressRecordAndConfirm(MainActivity activity, String tag) {
        // The Record button is found by its label text.
        find(activity.getWindow().getDecorView(), Button.class, activity.getString(R.string.dashboard_record)).performClick();
        // Idling lets the confirmation dialog fragment be added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void feed(Context context, double lat, double lon, float speed) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        // The looper clock moves 10 s first so elapsed realtime and wall-clock time stay in step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        location.setTime(time += 10_000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordPanelShowsAverageAndMaximumSpeedUntilStopped() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // Both are set before the main screen is built, so they already hold when Record is
        // pressed.
        shadowOf(context.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(context.getPackageName(), true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecordManager recordManager = TopoGPSApp.getInstance(activity).getRecordManager();

        // The "startr" dialog confirms starting a recording.
        pressRecordAndConfirm(activity, "startr");
        assertEquals(RecordingState.RECORDING, recordManager.getState());
        feed(context, 52.0, 6.0, 2.5f);
        feed(context, 52.0, 6.01, 4.0f);
        feed(context, 52.01, 6.01, 3.0f);

        // The average runs over the recording's wall-clock time, so only its presence is checked.
        SystemOfMeasurementFormatter formatter = Formatter.createSystemOfMeasureFormatter(TopoGPSApp.getInstance(activity).getPreferences().getSystemOfMeasurement());
        // Only the unit suffix is compared, taken from formatting 1 m/s with the user's unit
        // system.
        assertTrue(recordValue(activity, 2).endsWith(formatter.formatSpeed(1).unit));
        // The maximum of 2.5, 4.0 and 3.0 is 4.0, shown with the same formatter.
        assertEquals(formatter.formatSpeed(4.0).getDescription(), recordValue(activity, 3));

        // Confirming the "pause-stop" dialog stops the recording.
        pressRecordAndConfirm(activity, "pause-stop");
        assertEquals(RecordingState.STOPPED, recordManager.getState());
        assertEquals("-", recordValue(activity, 2));
        assertEquals("-", recordValue(activity, 3));
    }
}
