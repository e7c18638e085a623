/*
 * Parses the typed text into result places and lists them. The text comes from the saved state or
 * from parse, and onSaveInstanceState writes it back under STATE_TEXT so a recreated tab refills
 * its field. parse fills results and then mirrors them into the adapter row for row, so a tapped
 * row's position in resultList finds its result. saveAsWaypoint is passed through to the activity
 * with the tapped one.
 */
package nl.teltevex.topogps.positionsearch.tab;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.BasePositionSearchActivity;
import nl.teltevex.topogps.positionsearch.CoordinatesParser;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Reads coordinates typed in: WGS84 in decimal degrees, degrees and minutes, or degrees, minutes
 * and seconds, UTM, MGRS or British grid references, or the projected coordinates of the national
 * systems (RD, LV95, ...). Each reading is a result; a tap shows it.
 */
public class PositionSearchCoordinatesTab extends PositionSearchTab {

    private static final String STATE_TEXT = "psCoordinatesText";

    private final boolean saveAsWaypoint;
    /**
     * Filled only by parse, in the same order the adapter rows are added.
     */
    private final FList<PositionSearchResultItem> results = new FList<>();
    private String text;
    private ArrayAdapter<String> adapter;

    public PositionSearchCoordinatesTab(BasePositionSearchActivity activity, DisplayProperties displayProperties, Bundle savedInstanceState, boolean saveAsWaypoint) {
        super(activity, displayProperties);
        this.saveAsWaypoint = saveAsWaypoint;
        // Without saved state, or without the key in it, the field starts empty.
        this.text = savedInstanceState != null ? savedInstanceState.getString(STATE_TEXT, "") : "";
    }

    @Override
    public String getTitle() {
        return activity.getString(R.string.positionSearch_tabCoordinates);
    }

    @Override
    protected View createView() {
        LinearLayout layout = verticalLayout();
        EditText input = editText(R.string.positionSearch_coordinatesHint, InputType.TYPE_CLASS_TEXT);
        input.setText(text);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The keyboard's search key parses the text, and returning true marks the action handled.
        input.setOnEditorActionListener((v, actionId, event) -> {
            parse(v.getText().toString());
            return true;
        });
        layout.addView(input);
        layout.addView(button(R.string.positionSearch_search, v -> parse(input.getText().toString())));
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        // Height 0 with weight 1 lets the list take the space left below the field and the button.
        layout.addView(resultList(results, adapter, saveAsWaypoint), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    /** Fills the list with every reading of the text, WGS84 forms first. */
    public void parse(String input) {
        text = input;
        String prepared = CoordinatesParser.prepareForParsing(input);
        FList<DBPoint> points = new FList<>();
        points.addAll(CoordinatesParser.parseWGSdec(prepared));
        // Each format is tried only while no earlier one found a point, so text read as decimal
        // degrees is never also read as UTM or a grid reference.
        if (points.isEmpty()) points.addAll(CoordinatesParser.parseWGSdm(prepared));
        if (points.isEmpty()) points.addAll(CoordinatesParser.parseWGSdms(prepared));
        if (points.isEmpty()) points.addAll(CoordinatesParser.parseUTM(prepared));
        if (points.isEmpty()) points.addAll(CoordinatesParser.parseMGRS(prepared, false));
        if (points.isEmpty()) points.addAll(CoordinatesParser.parseOSNG(prepared, false));
        results.clear();
        // All readings share the trimmed input as their title.
        for (DBPoint point : points) results.add(new PositionSearchResultItem(new Waypoint(point, input.trim())));
        if (points.isEmpty()) {
            // Projected coordinates (RD, LV95, ...): the system named in the text first, then those around the map's centre.
            DisplayCoordinates displayCoordinates = DisplayCoordinates.getInstance();
            FList<Object> userInputs = new FList<>();
            // A projection named in the text, when there is one, is put before the map centre, so
            // it leads the preferred order.
            userInputs.addIfNotNull(displayCoordinates.projectionID(input.trim()));
            userInputs.add(TopoGPSApp.getInstance(activity).getMapViewManager().getBaseLayerManager().getMapView().getWGSCenter());
            for (Waypoint waypoint : CoordinatesParser.parseRD(prepared, displayCoordinates.preferredRDProjectionIDs(userInputs), displayCoordinates)) {
                results.add(new PositionSearchResultItem(waypoint));
            }
        }
        // Before createView there is no adapter, but results and text are still updated.
        if (adapter == null) return;
        adapter.clear();
        if (results.isEmpty()) {
            // While results is empty the no-results row is the only row, and no result sits at its
            // position.
            adapter.add(activity.getString(R.string.positionSearch_noResults));
        } else {
            for (PositionSearchResultItem item : results) adapter.add(titleOf(item));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(STATE_TEXT, text);
    }
}
