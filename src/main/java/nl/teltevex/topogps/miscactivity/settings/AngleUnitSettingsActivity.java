/*
 * Lets the user pick an angle display format from a list with one row per AngleFormat value. The
 * format stored in preferences starts out selected. Tapping a row saves the new format, pushes it
 * to the map view manager and closes the screen.
 */
package nl.teltevex.topogps.miscactivity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;
import nl.teltevex.topogps.table.newtable.NTitleRow;
import nl.teltevex.topogps.tools.functional.FList;

public class AngleUnitSettingsActivity extends NTableRowActivity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String actionBarTitle = getResources().getString(R.string.angleFormat_title);
        setActionBarTitle(actionBarTitle);

        final TopoGPSApp app=TopoGPSApp.getInstance(this);
        adapter.setItems(getRows(app.getPreferences().getAngleFormat()));
    }

    /**
     * Builds one NTitleRow per AngleFormat constant, in enum order. The fourth argument is true
     * only for the constant equal to selectedFormat. Each format's raw value becomes the row id,
     * which onListItemClick maps back to a format.
     */
    private FList<NTableRow> getRows(final AngleFormat selectedFormat) {

        final FList<NTableRow> rows = new FList<>();

        for(AngleFormat angleFormat : AngleFormat.values()){
            final NTableRow row = new NTitleRow(this,
                    angleFormat.getLabelWithTurnDescription(getResources()), true,angleFormat==selectedFormat, angleFormat.getRawValue());
            rows.add(row);
        }
        return rows;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        final TopoGPSApp app = TopoGPSApp.getInstance(this);
        // The click id is the raw value given to the row in getRows. DEGREES is passed as the
        // fallback for an id that maps to no format.
        final AngleFormat newFormat = AngleFormat.createWithRawValue((int) id, AngleFormat.DEGREES);

        // Rebuilds the rows so the selection flag moves to the chosen format before the activity
        // finishes.
        this.adapter.setItems(getRows(newFormat));

        app.getPreferences().setAngleFormat(newFormat);
        // Preferences and the map view manager are updated separately, so both the stored setting
        // and the current map use the new format.
        app.getMapViewManager().setAngleFormat(newFormat);

        this.finish();
    }
}
