/*
 * Hosts a SettingsFragment in a plain FragmentActivity, calls onListItemClick directly with list
 * positions, and reads which activity the host was asked to start.
 */
package nl.teltevex.topogps.miscactivity.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** The unit row opens the unit screen; the volume-down row opens the volume screen in mode 1. */
    @Test
    public void rowsOpenTheirSettingScreens() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        SettingsFragment fragment = new SettingsFragment();
        // commitNow attaches the fragment synchronously, so its list view exists for the calls
        // below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The row view is passed as null, so the handler must work from the position alone;
        // position 13 is the unit row.
        fragment.onListItemClick(fragment.getListView(), null, 0, 13);
        assertEquals(UnitSettingsActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        fragment.onListItemClick(fragment.getListView(), null, 0, 23);
        Intent volume = shadowOf(host).getNextStartedActivity();
        assertEquals(VolumeButtonSettingsActivity.class.getName(), volume.getComponent().getClassName());
        // The default of 0 in getIntExtra means a missing extra fails this check.
        assertEquals(1, volume.getIntExtra("mode", 0));
    }
}
