/*
 * Opens the legend for a map ID and zoom level passed as intent extras. It picks a
 * LocalizedLegendFragment when the map has a Legend at that zoom level, and otherwise a
 * LegendFragment showing the picture. Both fragments expose a scroll view, whose position is saved
 * with the map ID on pause and restored on create when the saved map ID is this one.
 */
package nl.teltevex.topogps.mapinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapinfo.legend.LegendScrollState;
import nl.teltevex.topogps.mapinfo.legend.LocalizedLegendFragment;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.misc.Preferences;

/**
 * The legend of one map at one zoom level: the map's Legend when it has one, else its legend
 * picture. The scroll position is kept in the preferences and restored for the same map.
 */
public class MapLegendActivity extends AppCompatActivity {

    private MapID mapID;
    private Fragment fragment;

    /**
     * Uses LegendFragment's extra keys, because LegendFragment reads the same extras from this
     * activity's intent.
     */
    public static void startFromActivity(Activity activity, MapID mapID, int zoomLevel) {
        Intent intent = new Intent(activity, MapLegendActivity.class);
        intent.putExtra(LegendFragment.EXTRA_MAP_ID, mapID.getRawValue());
        intent.putExtra(LegendFragment.EXTRA_ZOOM_LEVEL, zoomLevel);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mapLegend_title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mapID = MapID.createWithInt(getIntent().getIntExtra(LegendFragment.EXTRA_MAP_ID, -1));
        BaseMap map = mapID == null ? null : MapSelector.getMapWithID(mapID);
        // An unknown or invalid map closes the screen before any content is set.
        if (map == null) {
            finish();
            return;
        }
        FrameLayout container = new FrameLayout(this);
        // The fixed container ID lets findFragmentById find the fragment the system restores after
        // recreation, so no second fragment is added.
        container.setId(R.id.map_legend_container);
        setContentView(container);

        fragment = getSupportFragmentManager().findFragmentById(R.id.map_legend_container);
        if (fragment == null) {
            int zoomLevel = getIntent().getIntExtra(LegendFragment.EXTRA_ZOOM_LEVEL, 0);
            fragment = map.getLegend(zoomLevel) != null ? new LocalizedLegendFragment() : new LegendFragment();
            // commitNow adds the fragment at once instead of queuing the transaction.
            getSupportFragmentManager().beginTransaction().add(R.id.map_legend_container, fragment).commitNow();
        }
        LegendScrollState state = new Preferences(this).getLegendScrollState();
        ScrollView scrollView = scrollView();
        if (scrollView != null && state.getMapID() == mapID) {
            // The scroll is posted to run later on the UI thread rather than now, before the
            // content is laid out.
            scrollView.post(() -> scrollView.scrollTo(0, state.getScrollPosition()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScrollView scrollView = scrollView();
        if (scrollView != null) {
            // Saves the map together with the scroll Y, so the position is restored only for the
            // same map.
            new Preferences(this).setLegendScrollState(new LegendScrollState(mapID, scrollView.getScrollY()));
        }
    }

    private ScrollView scrollView() {
        if (fragment instanceof LocalizedLegendFragment) {
            return ((LocalizedLegendFragment) fragment).getScrollView();
        }
        if (fragment instanceof LegendFragment) {
            return ((LegendFragment) fragment).getScrollView();
        }
        // Null for any other fragment, in which case no position is saved or restored.
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
