/*
 * Builds the tab screen in code. onCreate asks the subclass for its tabs, adds one TabLayout title
 * per tab above a FrameLayout, and then selects the remembered tab. That selection fires the
 * listener, which puts the tab's view in the container and stores its index. Saving state and
 * destroying are passed on to every tab. Tabs report picks back through didSelectResults, which
 * hands the waypoints to the map manager.
 */
package nl.teltevex.topogps.positionsearch;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.tabs.TabLayout;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchTab;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * A screen of position-search tabs (address, coordinates, ...) made by the subclass. The tab last
 * shown is remembered under the subclass's preferences key. Places a tab finds are put on the map
 * (and saved as waypoints when asked), the map is centred on the first, and the screen closes.
 */
public abstract class BasePositionSearchActivity extends AppCompatActivity {

    /**
     * Replaced by createTabs in onCreate; a TabLayout position is the index of its tab in this
     * list.
     */
    private FList<PositionSearchTab> tabs = new FList<>();
    private FrameLayout container;
    private TabLayout tabLayout;

    protected abstract String getPreferencesTabKey();

    protected abstract FList<PositionSearchTab> createTabs(Bundle savedInstanceState, DisplayProperties displayProperties, TopoGPSApp topoGPSApp);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TopoGPSApp app = TopoGPSApp.getInstance(this);
        // The tabs must exist before the TabLayout is filled. savedInstanceState is passed so each
        // tab can restore its own state.
        tabs = createTabs(savedInstanceState, new DisplayProperties(getResources()), app);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        tabLayout = new TabLayout(this);
        container = new FrameLayout(this);
        layout.addView(tabLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 gives the container all the height left under the tab strip.
        layout.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        for (PositionSearchTab tab : tabs) {
            // Added with setSelected false so that no tab becomes selected before the remembered
            // one is chosen below.
            tabLayout.addTab(tabLayout.newTab().setText(tab.getTitle()), false);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        // Selection happens after the listener is attached, so showTab runs for it. An index that
        // isValidIndex rejects, such as 3 when only 2 tabs exist, falls back to tab 0.
        if (!tabs.isEmpty()) {
            int index = app.getPreferences().getSelectedTabIndex(getPreferencesTabKey());
            TabLayout.Tab tab = tabLayout.getTabAt(tabs.isValidIndex(index) ? index : 0);
            if (tab != null) tab.select();
        }
    }

    private void showTab(int index) {
        // The previous tab's view is removed first because the container holds one view at a time.
        // An unknown index leaves the container empty and stores nothing.
        container.removeAllViews();
        PositionSearchTab tab = tabs.getSafe(index);
        if (tab == null) return;
        container.addView(tab.getView());
        // Every switch is stored at once, so the next screen using the same key opens on this tab.
        TopoGPSApp.getInstance(this).getPreferences().setSelectedTabIndex(getPreferencesTabKey(), index);
    }

    /** The index of the tab shown, or -1. */
    public int getSelectedTabIndex() {
        // Reads the TabLayout, so it can only be called after onCreate.
        return tabLayout.getSelectedTabPosition();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // All tabs write into the one bundle, so their keys must not clash.
        for (PositionSearchTab tab : tabs) tab.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Every tab is told to destroy itself before the activity itself is torn down.
        for (PositionSearchTab tab : tabs) tab.destroy();
        super.onDestroy();
    }

    /**
     * Shows the waypoints of the found items on the map, saving them first when saveAsWaypoints is
     * set, centres the map on the first and closes. Items without a waypoint are skipped.
     */
    public void didSelectResults(FList<PositionSearchResultItem> items, boolean saveAsWaypoints) {
        TopoGPSApp app = TopoGPSApp.getInstance(this);
        // compactMap drops items whose getWaypoint is null. With none left, nothing happens and
        // the screen stays open.
        FList<Waypoint> waypoints = items.compactMap(PositionSearchResultItem::getWaypoint);
        if (waypoints.isEmpty()) return;
        if (saveAsWaypoints) {
            // try-with-resources closes the cache even when saveItem throws. Any failure shows a
            // general error and returns before the map is touched, so the screen stays open.
            try (WaypointCache waypointCache = app.getUserData().createWaypointCache()) {
                for (Waypoint waypoint : waypoints) waypointCache.getMetadataCache().saveItem(waypoint);
            } catch (Exception e) {
                Toast.makeText(this, R.string.general_UnknownError, Toast.LENGTH_LONG).show();
                return;
            }
        }
        MapViewManager mapViewManager = app.getMapViewManager();
        // Without a map manager nothing is shown on the map, but the screen still closes.
        if (mapViewManager != null) {
            // Only the first waypoint, matched by identity with getFirst, gets true as the second
            // argument. The map is then centred on that same waypoint.
            for (Waypoint waypoint : waypoints) mapViewManager.getWaypointManager().addWaypoint(waypoint, waypoint == waypoints.getFirst(), true);
            mapViewManager.getBaseLayerManager().getMapView().setWGSCenter(waypoints.getFirst().getPositionWGS());
        }
        finish();
    }
}
