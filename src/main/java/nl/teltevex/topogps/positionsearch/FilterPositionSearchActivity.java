/*
 * Fills an NTableRowActivity list with a query row followed by one row per item. Row ids are item
 * indices, so a click maps straight back into items. The first three items are fixed choices added
 * in onCreate. search runs the geocoder on one background thread and converts each Address with
 * AddressProcessor. Back on the main thread, the places found are put in behind the three choices
 * and the list is redrawn. A clicked item goes into the result intent and the screen closes.
 */
package nl.teltevex.topogps.positionsearch;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NTableRowActivity;
import nl.teltevex.topogps.table.newtable.NTitleDescriptionRow;
import nl.teltevex.topogps.table.newtable.NTitleEditRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Picks where a filter measures from: here, the map shown, everywhere, or a place found by name.
 * The choice is returned as a PositionSearchResultItem under "postabres".
 */
public class FilterPositionSearchActivity extends NTableRowActivity {
    public static final String INTENT_KEY_RESULT = "postabres";

    /**
     * Changed only on the main thread; the worker builds its own list and posts it.
     */
    private final FList<PositionSearchResultItem> items = new FList<>();
    /**
     * A single thread, so searches run one after another in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private NTitleEditRow queryRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Id -1 keeps the query row outside the item indices, which onListItemClick rejects.
        queryRow = new NTitleEditRow(this, getString(R.string.folderItem_searchPlaceholder), -1);
        queryRow.setNextButtonListener(row -> search(queryRow.getInput()));
        items.add(new PositionSearchResultItem(PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_POSITION, getResources()));
        items.add(new PositionSearchResultItem(PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_CURRENT_MAP, getResources()));
        items.add(new PositionSearchResultItem(PositionSearchResultItem.POSITION_SEARCH_RESULT_TYPE_EVERYWHERE, getResources()));
        showItems();
        adapter.setAllEnabled(true);
    }

    private void showItems() {
        FList<NTableRow> rows = new FList<>();
        rows.add(queryRow);
        for (int i = 0; i < items.size(); i++) {
            // The row id is i, the row's index in items.
            NTitleDescriptionRow row = new NTitleDescriptionRow(this, items.get(i).getTitle(), i);
            row.setDescription(items.get(i).getSubtitle());
            row.setSelectable(true);
            rows.add(row);
        }
        adapter.setItems(rows);
    }

    /** Places found by the geocoder replace earlier ones, after the three fixed choices. */
    private void search(String query) {
        // A blank query or a device without a geocoder does nothing and leaves earlier results
        // shown.
        if (query == null || query.trim().isEmpty() || !Geocoder.isPresent()) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            FList<PositionSearchResultItem> found = new FList<>();
            try {
                // Blocks this worker thread while the geocoder answers; at most 10 places are
                // asked for.
                List<Address> addresses = new Geocoder(this).getFromLocationName(query, 10);
                if (addresses != null) {
                    for (Address address : addresses) {
                        Waypoint waypoint = AddressProcessor.getWaypoint(address);
                        if (waypoint != null) {
                            found.add(new PositionSearchResultItem(waypoint));
                        }
                    }
                }
            } catch (Exception e) {
                // On failure the earlier results stay, and the toast appears only if the screen is
                // not finishing.
                handler.post(() -> {
                    if (!isFinishing()) {
                        Toast.makeText(this, R.string.general_NetworkError, Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
            handler.post(() -> {
                // A result arriving after finish has been called is dropped.
                if (isFinishing()) {
                    return;
                }
                // Trims back to the three fixed choices. For example, 3 fixed plus 5 old places
                // become 3, and 7 new places then make 10.
                while (items.size() > 3) {
                    items.remove(items.size() - 1);
                }
                items.addAll(found);
                showItems();
            });
        });
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The query row's id of -1, and any id past the end of items, are ignored.
        if (id < 0 || id >= items.size()) {
            return;
        }
        Intent result = new Intent();
        // The item is stored as an intent extra, so PositionSearchResultItem must be Parcelable or
        // Serializable.
        result.putExtra(INTENT_KEY_RESULT, items.get((int) id));
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a running search and discards any queued ones.
        executor.shutdownNow();
        super.onDestroy();
    }
}
