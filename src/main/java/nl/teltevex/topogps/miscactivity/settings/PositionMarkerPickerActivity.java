/*
 * One marker row is built per PositionMarkerColor, with the colour's raw value as the row id. A
 * tap converts that id back to a colour, stores it in the preferences and closes.
 */
package nl.teltevex.topogps.miscactivity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.marker.PositionMarkerColor;
import nl.teltevex.topogps.table.old.TableRowActivity;
import nl.teltevex.topogps.table.old.TitlePositionMarkerRow;

/**
 * Shows the position marker colours as markers; tapping one stores it and closes.
 */
public class PositionMarkerPickerActivity extends TableRowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(gs(R.string.settings_Position));
        for (PositionMarkerColor color : PositionMarkerColor.values()) {
            // The title is empty because the row shows the marker itself.
            TitlePositionMarkerRow row = new TitlePositionMarkerRow(displayProperties, "", 10, color.getRawValue());
            row.setPositionMarkerColor(color);
            rows.add(row);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // An id that matches no colour stores NORMAL.
        TopoGPSApp.getInstance(this).getPreferences()
                .setPositionMarkerColor(PositionMarkerColor.createWithRawValue((int) id, PositionMarkerColor.NORMAL));
        finish();
    }
}
