/*
 * Shows NTableRows in a ListView through an NTableAdapter, and sends item taps to onListItemClick
 * with the row's ID. Subclasses can swap the layout and list ID.
 */
package nl.teltevex.topogps.table.newtable;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import nl.teltevex.topo.gps.R;

/**
 * A screen that is a list of NTableRows. Subclasses fill adapter after super.onCreate and handle
 * taps in onListItemClick, where id is the row's ID.
 */
public class NTableRowActivity extends AppCompatActivity {

    protected NTableAdapter adapter;
    private ListView listView;

    protected int getLayoutResourceID() {
        return R.layout.ntable_activity;
    }

    protected int getListID() {
        return R.id.ntable_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a ListView with the ID from getListID; a subclass that overrides
        // one of these must keep the pair matching.
        setContentView(getLayoutResourceID());
        listView = findViewById(getListID());
        // The adapter starts empty on each onCreate until a subclass fills it.
        adapter = new NTableAdapter();
        listView.setAdapter(adapter);
        // The id passed on comes from NTableAdapter.getItemId, which is the row's own ID, not its
        // position.
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(listView, view, position, id));
    }

    /**
     * By default a tap does nothing.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    public ListView getListView() {
        return listView;
    }

    protected void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        // There is no action bar when the theme has none, and then the title is skipped.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    protected String gs(int stringResourceID) {
        return getResources().getString(stringResourceID);
    }
}
