/*
 * Lets the user choose what the volume-up or volume-down button does. The launch intent's "mode"
 * extra picks the button, where 0 means up and any other value means down. The list shows one
 * checkable row per VolumeButtonAction, with the current choice checked. A tap stores the chosen
 * action in the shared key profile in Preferences and closes the screen.
 */
package nl.teltevex.topogps.miscactivity.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.keys.MapViewManagerKeyProfile;
import nl.teltevex.topogps.mapviewmanager.keys.VolumeButtonAction;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;
import nl.teltevex.topogps.table.newtable.NTitleRow;
import nl.teltevex.topogps.tools.functional.FList;

public class VolumeButtonSettingsActivity extends NTableRowActivity  {
    /**
     * Intent extra holding the button mode; when it is missing, getIntExtra falls back to 0, so
     * the screen edits the volume-up button.
     */
    private final static String INTENT_KEY_MODE = "mode";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int mode = intent.getIntExtra(INTENT_KEY_MODE, 0);
        setActionBarTitle(getResources().getString(mode == 0 ? R.string.settings_volumeUp : R.string.settings_volumeDown));
        Preferences preferences = TopoGPSApp.getInstance(this).getPreferences();
        MapViewManagerKeyProfile keyProfile = preferences.getMapViewManagerKeyProfile();
        // The same mode test as the title, so the title and the checked row always refer to the
        // same button.
        VolumeButtonAction volumeButtonAction = mode == 0 ? keyProfile.upVolumeButtonAction : keyProfile.downVolumeButtonAction;
        adapter.setItems(getRows(volumeButtonAction));
    }

    /**
     * Builds one title row per enum value in declaration order and checks only the row equal to
     * the given action. Each row gets the action's raw value, which onListItemClick reads back as
     * the item id.
     */
    private FList<NTableRow> getRows(VolumeButtonAction selectedVolumeButtonAction) {
        FList<NTableRow> rows = new FList<>();
        for (VolumeButtonAction volumeButtonAction : VolumeButtonAction.values()) {
            NTitleRow row = new NTitleRow(this, volumeButtonAction.getName(getResources()), true, volumeButtonAction == selectedVolumeButtonAction, volumeButtonAction.getRawValue());
            rows.add(row);
        }
        return rows;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The clicked id is turned back into an action, with NORMAL passed as the fallback for an
        // id that matches no raw value.
        VolumeButtonAction selectedVolumeButtonAction = VolumeButtonAction.createWithRawValue((int) id, VolumeButtonAction.NORMAL);
        // Rebuilds the rows so the new check mark is shown before the screen closes.
        adapter.setItems(getRows(selectedVolumeButtonAction));
        Preferences preferences = TopoGPSApp.getInstance(this).getPreferences();
        MapViewManagerKeyProfile keyProfile = preferences.getMapViewManagerKeyProfile();
        Intent intent = getIntent();
        int mode = intent.getIntExtra(INTENT_KEY_MODE, 0);
        // The whole profile is read, one field is changed and the profile is written back, so the
        // other button's action is kept.
        if (mode == 0) {
            keyProfile.upVolumeButtonAction = selectedVolumeButtonAction;
        } else {
            keyProfile.downVolumeButtonAction = selectedVolumeButtonAction;
        }
        preferences.setMapViewManagerKeyProfile(keyProfile);
        finish();
    }

    public static void startVolumeUpFromActivity(Activity activity) {
        startFromActivity(activity, 0);
    }

    public static void startVolumeDownFromActivity(Activity activity) {
        startFromActivity(activity, 1);
    }

    /**
     * Shared launcher; mode 0 is volume up and 1 is volume down, matching the test in onCreate.
     */
    private static void startFromActivity(Activity activity, int mode) {
        Intent intent = new Intent(activity, VolumeButtonSettingsActivity.class);
        intent.putExtra(INTENT_KEY_MODE, mode);
        activity.startActivity(intent);
    }
}
