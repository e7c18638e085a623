/*
 * Turns the list activity into a screen of TableRows. onCreate fills in resources, the app
 * instance and display properties, and builds an empty row list that the adapter holds by
 * reference, so subclasses add rows after super.onCreate and call notifyDataSetChanged. All rows
 * are enabled, so every selectable row takes taps.
 */
package nl.teltevex.topogps.table.old;

import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A screen that is a list of TableRows: subclasses add to rows after super.onCreate and call
 * adapter.notifyDataSetChanged when rows change later.
 */
public class TableRowActivity extends FragmentListActivity {

    protected FList<TableRow> rows;
    protected TableAdapter adapter;
    protected DisplayProperties displayProperties;
    protected Resources r;
    protected TopoGPSApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, since it creates the ListView that setListAdapter needs.
        super.onCreate(savedInstanceState);
        r = getResources();
        app = TopoGPSApp.getInstance(this);
        displayProperties = new DisplayProperties(r);
        rows = new FList<>();
        adapter = new TableAdapter(this, rows);
        // Without this the adapter reports every row disabled and no tap reaches onListItemClick.
        adapter.setAllEnabled(true);
        setListAdapter(adapter);
    }

    protected void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        // Screens without an action bar skip the title.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    protected int v_getColor(int colorResourceID) {
        return androidx.core.content.ContextCompat.getColor(this, colorResourceID);
    }

    protected String gs(int stringResourceID) {
        return getResources().getString(stringResourceID);
    }
}
