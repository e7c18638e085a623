/*
 * Shows one network point. startFromActivity packs the point index and the layer's raw value into
 * intent extras. onCreate unpacks them, opens the layer's network database, loads the point,
 * closes the database again and builds a scrolling text view in code. When the layer or the point
 * cannot be obtained, the activity finishes without showing anything.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPointDetails;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Map;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.database.NetworkDatabase;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPoint;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerDatabaseManager;

/**
 * Shows a point of an app layer's network (a node or a ferry): its title, text and tags, read
 * from the layer's database. Closes at once when the point cannot be read.
 */
public class NetworkPointDetailsActivity extends AppCompatActivity {

    /**
     * startFromActivity and onCreate must use the same keys.
     */
    private static final String KEY_INDEX = "index";
    private static final String KEY_LAYER = "appLayer";

    public static void startFromActivity(Activity activity, int networkPointIndex, AppLayerID appLayerID) {
        Intent intent = new Intent(activity, NetworkPointDetailsActivity.class);
        intent.putExtra(KEY_INDEX, networkPointIndex);
        intent.putExtra(KEY_LAYER, appLayerID.getRawValue());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as -1. If the raw value maps to no layer, no lookup happens and
        // the activity finishes.
        AppLayerID appLayerID = AppLayerID.createWithRawValue(getIntent().getIntExtra(KEY_LAYER, -1));
        NetworkPoint point = null;
        if (appLayerID != null) {
            try {
                NetworkDatabase database = new AppLayerDatabaseManager(this).getNetworkDatabase(appLayerID, "pointdetails");
                // The finally closes the database even when loading throws. The outer catch then
                // swallows the error, leaving point null.
                try {
                    point = database.getNetworkPointDAO().loadNetworkPointWithIndex(getIntent().getIntExtra(KEY_INDEX, -1));
                } finally {
                    database.close();
                }
            } catch (Exception ignored) {
                // handled below
            }
        }
        // Returning before setContentView means no empty screen is ever shown.
        if (point == null) {
            finish();
            return;
        }
        setTitle(point.title != null ? point.title : getString(R.string.networkPoint_title));
        StringBuilder text = new StringBuilder();
        // Text comes first, then a blank line, then one "key: value" line per tag, in the map's
        // iteration order.
        if (point.text != null) text.append(point.text).append("\n\n");
        for (Map.Entry<String, String> tag : point.tags.entrySet()) {
            text.append(tag.getKey()).append(": ").append(tag.getValue()).append('\n');
        }
        TextView textView = new TextView(this);
        textView.setPadding(32, 32, 32, 32);
        // trim removes the trailing newline, or the blank line when there are no tags.
        textView.setText(text.toString().trim());
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
