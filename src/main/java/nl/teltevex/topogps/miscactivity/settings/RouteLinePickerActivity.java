/*
 * onCreate adds one row per route colour slot, titled slot+1 with the slot as id. onStart fills in
 * each row's stored colour and width every time the screen becomes visible. That way the edits
 * RouteLineActivity stores, including the width it saves in onPause, appear when the user comes
 * back.
 */
package nl.teltevex.topogps.miscactivity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.table.old.TableRowActivity;
import nl.teltevex.topogps.table.old.TitleLineViewHorizontalRow;

/**
 * Lists the route line styles (one per route colour slot); tapping one edits it in
 * RouteLineActivity.
 */
public class RouteLinePickerActivity extends TableRowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(gs(R.string.lineSetter_route));
        Preferences preferences = TopoGPSApp.getInstance(this).getPreferences();
        for (int i = 0; i < preferences.numberOfRouteLineProperties(); i++) {
            rows.add(new TitleLineViewHorizontalRow(displayProperties, String.valueOf(i + 1), i));
        }
    }

    /** Shows the stored styles again after an edit. */
    @Override
    protected void onStart() {
        super.onStart();
        Preferences preferences = TopoGPSApp.getInstance(this).getPreferences();
        // This relies on onCreate's layout: every row is a line row, and row i is slot i.
        for (int i = 0; i < rows.size(); i++) {
            TitleLineViewHorizontalRow row = (TitleLineViewHorizontalRow) rows.get(i);
            row.setColor(preferences.getRouteLineColor(i));
            // The stored width is in points and is scaled to pixels for drawing.
            row.setWidth(preferences.getRouteLineWidth(i) * displayProperties.getPixelDensity());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, RouteLineActivity.class);
        // The slot index becomes a lineIndex of 0 or more, which RouteLineActivity reads as a
        // route slot.
        intent.putExtra(RouteLineActivity.INTENT_KEY_LINE_INDEX, (int) id);
        startActivity(intent);
    }
}
