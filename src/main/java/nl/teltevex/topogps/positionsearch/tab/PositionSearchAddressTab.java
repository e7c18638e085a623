/*
 * Builds its view in createView. The view has a query field and a search button, plus either a
 * single-pick list from resultList or, with multiple selection, a checkable list with a show
 * button. search saves the query and runs the geocoder on one background thread. Each Address is
 * converted with AddressProcessor, and the items are posted to showResults, which refills results
 * and the adapter rows together so positions line up. Picks go to the activity's didSelectResults
 * with the saveAsWaypoint flag. The multiple-selection setter only has an effect before createView
 * runs.
 */
package nl.teltevex.topogps.positionsearch.tab;

import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.AddressProcessor;
import nl.teltevex.topogps.positionsearch.BasePositionSearchActivity;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Finds addresses and place names with the system geocoder. The query is remembered in the
 * preferences. With multiple selection, places are ticked and shown together with a button.
 */
public class PositionSearchAddressTab extends PositionSearchTab {

    /**
     * All tabs write into one bundle, so this key must not clash with theirs.
     */
    private static final String STATE_QUERY = "psAddressQuery";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Kept in the same order as the adapter rows and changed only on the main thread. showSelected
     * reads it, and resultList receives this same list object.
     */
    private final FList<PositionSearchResultItem> results = new FList<>();
    private String query;
    private boolean allowMultipleSelection = false;
    private boolean saveAsWaypoint = false;
    private ArrayAdapter<String> adapter;
    private ListView listView;

    public PositionSearchAddressTab(BasePositionSearchActivity activity, DisplayProperties displayProperties, Bundle savedInstanceState, String query) {
        super(activity, displayProperties);
        // A saved query wins over the one passed in, so a recreated screen shows what was last
        // searched.
        this.query = savedInstanceState != null ? savedInstanceState.getString(STATE_QUERY, query) : query;
    }

    public void setAllowMultipleSelection(boolean allowMultipleSelection) {
        this.allowMultipleSelection = allowMultipleSelection;
    }

    public void setSaveAsWaypoint(boolean saveAsWaypoint) {
        this.saveAsWaypoint = saveAsWaypoint;
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.positionSearch_tabAddress);
    }

    @Override
    protected View createView() {
        LinearLayout layout = verticalLayout();
        EditText queryText = editText(R.string.positionSearch_tabAddress, InputType.TYPE_CLASS_TEXT);
        queryText.setText(query);
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        queryText.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        layout.addView(queryText);
        layout.addView(button(R.string.positionSearch_search, v -> search(queryText.getText().toString())));
        // The row layout matches the choice mode; multiple-choice rows show check marks.
        adapter = new ArrayAdapter<>(activity, allowMultipleSelection ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1);
        if (allowMultipleSelection) {
            listView = new ListView(activity);
            listView.setAdapter(adapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            layout.addView(button(R.string.positionSearch_show, v -> showSelected()));
        } else {
            // resultList receives the live results list, which showResults refills in place rather
            // than replacing.
            listView = resultList(results, adapter, saveAsWaypoint);
        }
        // Height 0 with weight 1 gives the list the remaining height.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    private void showSelected() {
        FList<PositionSearchResultItem> selected = new FList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // The loop runs over results, not over the checked rows. The "nothing found" placeholder
        // row (index 0 while results is empty) can therefore never be picked.
        for (int i = 0; i < results.size(); i++) {
            if (checked != null && checked.get(i)) selected.add(results.get(i));
        }
        activity.didSelectResults(selected, saveAsWaypoint);
    }

    /** Looks the query up in the background; the list then shows the places found (or "nothing found"). */
    public void search(String text) {
        // Stored trimmed even when empty, so clearing the field also clears the saved query.
        query = text.trim();
        TopoGPSApp.getInstance(activity).getPreferences().setPositionSearchQuery(query);
        if (query.isEmpty()) return;
        Handler handler = new Handler(Looper.getMainLooper());
        // The worker captures searched, since query can change before the geocoder returns.
        final String searched = query;
        executor.execute(() -> {
            FList<PositionSearchResultItem> found = new FList<>();
            try {
                // Without a geocoder, found stays empty and the "no results" row is shown.
                if (Geocoder.isPresent()) {
                    List<Address> addresses = new Geocoder(activity).getFromLocationName(searched, 10);
                    if (addresses != null) {
                        for (Address address : addresses) {
                            Waypoint waypoint = AddressProcessor.getWaypoint(address);
                            if (waypoint != null) found.add(new PositionSearchResultItem(waypoint));
                        }
                    }
                }
            } catch (Exception ignored) {
                // nothing found
            }
            // After an error the empty list is still posted, so the "no results" row replaces any
            // old rows.
            handler.post(() -> showResults(found));
        });
    }

    private void showResults(FList<PositionSearchResultItem> found) {
        results.clear();
        results.addAll(found);
        // Before createView the adapter is null; results are still stored, but no rows are added.
        if (adapter == null) return;
        // Clears the checked positions so old ticks do not carry over to new rows at the same
        // positions.
        if (listView != null) listView.clearChoices();
        adapter.clear();
        if (found.isEmpty()) {
            // A single placeholder row while results stays empty.
            adapter.add(activity.getString(R.string.positionSearch_noResults));
        } else {
            for (PositionSearchResultItem item : found) adapter.add(titleOf(item));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_QUERY, query);
    }

    @Override
    public void destroy() {
        // Interrupts a running lookup and drops queued ones; the activity calls this from its
        // onDestroy.
        executor.shutdownNow();
    }
}
