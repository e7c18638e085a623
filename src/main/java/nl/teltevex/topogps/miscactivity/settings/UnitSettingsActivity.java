/*
 * Shows a one-choice list of the metric, imperial and nautical systems of measurement with the
 * stored one flagged; a tap stores the chosen system, applies it to the map view and closes the
 * screen.
 */
package nl.teltevex.topogps.miscactivity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;
import nl.teltevex.topogps.table.newtable.NTitleRow;
import nl.teltevex.topogps.tools.functional.FList;

public class UnitSettingsActivity extends NTableRowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getResources().getString(R.string.som_title));

        Preferences preferences = TopoGPSApp.getInstance(this).getPreferences();
        FormatSystemOfMeasurement value = preferences.getSystemOfMeasurement();

        adapter.setItems(getRows(value));
    }

    private FList<NTableRow> getRows(FormatSystemOfMeasurement value){

        FList<NTableRow> rows = new FList<NTableRow>();

        rows.add(createRow(FormatSystemOfMeasurement.METRIC, value));
        rows.add(createRow(FormatSystemOfMeasurement.IMPERIAL, value));
        rows.add(createRow(FormatSystemOfMeasurement.NAUTICAL, value));

        return rows;
    }
    /**
     * Uses the system's raw value as the row id so onListItemClick can turn the tapped id back
     * into a system; the fourth argument is true only for the row equal to the stored value.
     */
    private NTitleRow createRow(FormatSystemOfMeasurement systemOfMeasurement, FormatSystemOfMeasurement value){
        String title = systemOfMeasurement.getNameWithUnitDescription(getResources());
        return new NTitleRow(this, title, true, systemOfMeasurement == value, systemOfMeasurement.getRawValue());
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The id is turned back into a system, which both the preference and the map view manager
        // get before finish returns to the settings list, whose onStart then shows the new choice.
        FormatSystemOfMeasurement newMeasurement = FormatSystemOfMeasurement.createWithRawValue((int)id, FormatSystemOfMeasurement.METRIC);
        TopoGPSApp app = TopoGPSApp.getInstance(this);
        app.getPreferences().setFormatSystemOfMeasurement(newMeasurement);
        app.getMapViewManager().setSystemOfMeasurement(newMeasurement);
        finish();
    }
}
