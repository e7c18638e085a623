/*
 * Sets up an activity around one ListView taken from an overridable layout and list ID, and
 * forwards item taps to onListItemClick. onCreate must run before getListView or setListAdapter,
 * because listView is still null until then.
 */
package nl.teltevex.topogps.table.old;

import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import nl.teltevex.topo.gps.R;

/**
 * An activity around one ListView that can show fragments and dialogs. Taps on the list come to
 * onListItemClick.
 */
public class FragmentListActivity extends AppCompatActivity {

    private ListView listView;

    /**
     * A subclass may return another layout, but it must contain a ListView with the ID from
     * getListID.
     */
    protected int getLayoutResourceID() {
        return R.layout.table_list_activity;
    }

    protected int getListID() {
        return R.id.table_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceID());
        listView = findViewById(getListID());
        listView.setOnItemClickListener((parent, view, position, id) -> onListItemClick(listView, view, position, id));
    }

    /**
     * Empty by default; subclasses override it to react to taps.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    public ListView getListView() {
        return listView;
    }

    public void setListAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
