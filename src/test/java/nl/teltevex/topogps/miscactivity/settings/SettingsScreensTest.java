/*
 * Opens settings screens directly, taps list rows, and checks what the app's Preferences hold
 * afterwards. The click helper goes through the adapter and the list's item-click path rather than
 * through touch events.
 */
package nl.teltevex.topogps.miscactivity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.keys.MapViewManagerKeyProfile;
import nl.teltevex.topogps.mapviewmanager.keys.VolumeButtonAction;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Builds the row view from the adapter and passes it, with its position and id, to
     * performItemClick. That calls the list's item-click listener as a tap would, though the view
     * is never attached to the list.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Tapping "imperial" stores the unit system and closes the screen. */
    @Test
    public void unitScreenStoresTheChosenSystem() {
        UnitSettingsActivity activity = Robolectric.setupActivity(UnitSettingsActivity.class);
        // Position 1 is the imperial row.
        click(activity.getListView(), 1);
        assertEquals(FormatSystemOfMeasurement.IMPERIAL, TopoGPSApp.getInstance(activity).getPreferences().getSystemOfMeasurement());
        // The screen finishes itself right after storing the choice.
        assertTrue(activity.isFinishing());
    }

    /** Mode 1 edits the volume-down action only; the volume-up action stays. */
    @Test
    public void volumeDownScreenKeepsTheUpAction() {
        Preferences preferences = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication()).getPreferences();
        MapViewManagerKeyProfile profile = preferences.getMapViewManagerKeyProfile();
        profile.upVolumeButtonAction = VolumeButtonAction.OPEN_CAMERA;
        // The up action is stored first so the test can show that editing the down action leaves
        // it unchanged.
        preferences.setMapViewManagerKeyProfile(profile);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VolumeButtonSettingsActivity.class).putExtra("mode", 1);
        VolumeButtonSettingsActivity activity = Robolectric.buildActivity(VolumeButtonSettingsActivity.class, intent).setup().get();
        // Rows follow the VolumeButtonAction declaration order, so the ordinal picks the row.
        click(activity.getListView(), VolumeButtonAction.SAVE_CURRENT_LOCATION.ordinal());

        // Read back from preferences after the screen has written the profile.
        MapViewManagerKeyProfile stored = preferences.getMapViewManagerKeyProfile();
        assertEquals(VolumeButtonAction.SAVE_CURRENT_LOCATION, stored.downVolumeButtonAction);
        assertEquals(VolumeButtonAction.OPEN_CAMERA, stored.upVolumeButtonAction);
    }
}
