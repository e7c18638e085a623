package nl.teltevex.topogps.mapinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;

/**
 * Shows the map title and the full copyright of the map in view, with its licence.
 */
public class CopyrightActivity extends AppCompatActivity {

    /**
     * Keys shared by startFromActivity and onCreate.
     */
    private static final String INTENT_KEY_TITLE = "title";
    private static final String INTENT_KEY_COPYRIGHT = "copyright";

    /** Takes the copyright of the visible part of the base map at its current zoom level. */
    public static void startFromActivity(Activity activity, MapViewManager mapViewManager) {
        BaseLayerManager baseLayerManager = mapViewManager.getBaseLayerManager();
        BaseMap map = baseLayerManager.getMap();
        int zoomLevel = baseLayerManager.getMapView().getZoomLevel();
        String copyright;
        if (map.hasSubMaps()) {
            copyright = map.getCopyright(baseLayerManager.getMapView().getXYBounds(), zoomLevel,
                    baseLayerManager.getSubMapRegionTables(), true);
        } else {
            copyright = map.getCopyright(zoomLevel, true);
        }
        // The strings travel as intent extras, so the text shown stays as computed at this moment.
        Intent intent = new Intent(activity, CopyrightActivity.class);
        intent.putExtra(INTENT_KEY_TITLE, map.getTitle(activity.getResources()));
        intent.putExtra(INTENT_KEY_COPYRIGHT, copyright);
        activity.startActivity(intent);
    }

    /**
     * Fills the layout's title and text views from the two extras written by startFromActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copyright_activity);
        setTitle(R.string.general_Copyright);
        ((TextView) findViewById(R.id.copyright_map_title)).setText(getIntent().getStringExtra(INTENT_KEY_TITLE));
        ((TextView) findViewById(R.id.copyright_text)).setText(getIntent().getStringExtra(INTENT_KEY_COPYRIGHT));
    }
}
