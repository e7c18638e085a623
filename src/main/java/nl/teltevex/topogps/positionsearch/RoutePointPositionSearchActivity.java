/*
 * Builds a query field over a plain list in code. search first tries the three WGS84 parsers in
 * turn. Only when none yields a point does it ask the geocoder, on one background thread. results
 * and the adapter rows are kept in the same order, so a list position indexes results directly.
 * The chosen Waypoint goes back as a parcelable extra, which processResultIntent reads.
 */
package nl.teltevex.topogps.positionsearch;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Finds a place to add to a planned route: coordinates typed in (decimal degrees, degrees and
 * minutes, or degrees, minutes and seconds) or an address looked up with the system geocoder. A
 * tap on a result returns it as a waypoint (RESULT_OK, see processResultIntent).
 */
public class RoutePointPositionSearchActivity extends AppCompatActivity {

    /**
     * The same key is used by putExtra when a row is tapped and by processResultIntent.
     */
    private static final String KEY_WAYPOINT = "waypoint";

    /**
     * Positions here match the adapter rows, and both are changed only on the main thread.
     */
    private final FList<Waypoint> results = new FList<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private ArrayAdapter<String> adapter;

    /** The chosen place, or null. */
    public static Waypoint processResultIntent(Intent data) {
        // getParcelableExtra gives null when the extra is missing.
        return data == null ? null : data.getParcelableExtra(KEY_WAYPOINT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.routePlan_searchPlace);
        EditText query = new EditText(this);
        query.setSingleLine(true);
        query.setHint(R.string.routePlan_searchPlace);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // Any editor action starts a search, not only the search key; returning true consumes it.
        query.setOnEditorActionListener((v, actionId, event) -> {
            search(v.getText().toString());
            return true;
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Relies on results and the adapter rows being in the same order.
            setResult(RESULT_OK, new Intent().putExtra(KEY_WAYPOINT, results.get(position)));
            finish();
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(query);
        layout.addView(listView);
        setContentView(layout);
    }

    private void search(String text) {
        // A new search drops the earlier results before parsing.
        results.clear();
        String prepared = CoordinatesParser.prepareForParsing(text);
        FList<DBPoint> points = CoordinatesParser.parseWGSdec(prepared);
        // Decimal degrees are tried first, then degrees and minutes, then degrees, minutes and
        // seconds; the first non-empty list wins. "52.1 5.3" already matches as decimal.
        if (points.isEmpty()) points = CoordinatesParser.parseWGSdm(prepared);
        if (points.isEmpty()) points = CoordinatesParser.parseWGSdms(prepared);
        // The trimmed text as typed, not the prepared upper-case form, becomes the title.
        for (DBPoint point : points) results.add(new Waypoint(point, text.trim()));
        if (results.isEmpty() && Geocoder.isPresent()) {
            // The geocoder asks the network, so it runs off the main thread; the list shows its places after.
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(() -> {
                FList<Waypoint> found = new FList<>();
                try {
                    List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocationName(text, 10);
                    if (addresses != null) {
                        for (Address address : addresses) {
                            // The first address line is the title when there is one; otherwise the
                            // typed text is used.
                            String title = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : text.trim();
                            found.add(new Waypoint(new DBPoint(address.getLatitude(), address.getLongitude()), title));
                        }
                    }
                } catch (Exception ignored) {
                    // no results
                }
                // Posted to the main thread, where the found places are appended to results and
                // the adapter in the same order.
                handler.post(() -> {
                    results.addAll(found);
                    adapter.addAll(found.map(Waypoint::getTitle));
                });
            });
        }
        // This runs before the posted geocoder results, which wait on the main thread until this
        // method returns. They are therefore appended to the list cleared here.
        adapter.clear();
        adapter.addAll(results.map(Waypoint::getTitle));
    }
}
