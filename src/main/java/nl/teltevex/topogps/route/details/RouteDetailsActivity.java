/*
 * Shows one route of a list of route IDs and lets the user page through the list, share the route
 * or upload it. The route for the current index is loaded either from an app layer or from the
 * user's route cache. RouteDetailsRows builds its table rows, which replace the activity's rows. A
 * cache row shows what percentage of the route's area the base layer's cache holds and can start a
 * bulk download of it; cache callbacks refresh that row on the UI thread. The cache listener is
 * set in onResume and cleared in onPause, and the fill listener is removed in onDestroy.
 */
package nl.teltevex.topogps.route.details;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.cache.CacheFilledListener;
import nl.teltevex.topogps.cache.CacheListener;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.dataimpexp.share.SharePopup;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerRouteLoader;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.profile.RouteProfileActivity;
import nl.teltevex.topogps.route.routeimport.RouteSubtitleCreator;
import nl.teltevex.topogps.route.toposhare.TopoGPSShareDialog;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.table.old.TableRowActivity;
import nl.teltevex.topogps.table.old.TitlePlotRow;
import nl.teltevex.topogps.table.old.TitleSubTitleButtonRow;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Shows the details of a route (title, photos, description, plots, map tile rows) through
 * RouteDetailsRows, pages through the given routes and shares the shown one (as files, or the
 * user's own route on the route share server).
 */
public class RouteDetailsActivity extends TableRowActivity implements CacheFilledListener, CacheListener {

    /**
     * Opens at LID within the list; routes come from the user's cache and are editable, so the
     * upload item is shown.
     */
    public static void start(Activity activity, int LID, FList<Integer> LIDs) {
        activity.startActivity(new RouteDetailsActivityParameters(LID, LIDs, null, true).createStartIntent(activity));
    }

    /**
     * Opens at the first ID, which requires a non-empty list; routes are loaded from the app layer
     * and are not editable.
     */
    public static void start(Activity activity, FList<Integer> LIDs, AppLayerID appLayerID) {
        activity.startActivity(new RouteDetailsActivityParameters(LIDs.get(0), LIDs, appLayerID, false).createStartIntent(activity));
    }

    /**
     * Position in parameters.LIDs of the shown route; kept across recreation through the saved
     * state.
     */
    private RouteDetailsActivityParameters parameters;
    private int index = 0;
    private RouteDetailsRows detailsRows;
    private SharePopup sharePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parameters = RouteDetailsActivityParameters.createFromIntent(getIntent());
        if (parameters == null) {
            finish();
            return;
        }
        // An empty list gets the initial ID, so index 0 is always valid.
        if (parameters.LIDs.isEmpty()) {
            parameters.LIDs.add(parameters.initialLID);
        }
        // indexOf returns -1 when the initial ID is not in the list, which the max turns into 0.
        index = Math.max(0, parameters.LIDs.indexOf(parameters.initialLID));
        if (savedInstanceState != null) {
            // The restored index is clamped to the last position of the list.
            index = Math.min(savedInstanceState.getInt("index", index), parameters.LIDs.size() - 1);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (!showRoute()) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
    }

    private Route loadRoute(int LID) {
        try {
            // A set appLayerID switches the source from the user's route cache to the app layer.
            if (parameters.appLayerID != null) {
                return new AppLayerRouteLoader(this).loadRoute(parameters.appLayerID, LID);
            }
            // try-with-resources closes the cache after the single load.
            try (RouteCache cache = TopoGPSApp.getInstance(this).getUserData().createRouteCache()) {
                return cache.loadItemWithLID(LID);
            }
        } catch (Exception e) {
            // Any failure reads as "no route", which showRoute reports as false.
            return null;
        }
    }

    /** False when the route cannot be loaded. */
    private boolean showRoute() {
        Route route = loadRoute(parameters.LIDs.get(index));
        if (route == null) {
            return false;
        }
        // The old rows are destroyed only after the new route has loaded, so a failed load leaves
        // the previous route on screen.
        if (detailsRows != null) {
            detailsRows.destroy();
        }
        MapViewManager mapViewManager = TopoGPSApp.getInstance(this).getMapViewManager();
        detailsRows = new RouteDetailsRows(route, mapViewManager, this, new RouteSubtitleCreator(getResources()),
                Formatter.createSystemOfMeasureFormatter(TopoGPSApp.getInstance(this).getPreferences().getSystemOfMeasurement()));
        detailsRows.setParentActivity(this);
        detailsRows.setButtonRowListener(this::didPressRowButton);
        updateCacheRow();
        setActionBarTitle(route.getTitle());
        rows.clear();
        rows.addAll(detailsRows.getRows());
        adapter.notifyDataSetChanged();
        // Rebuilds the menu, so previous, next and upload follow the new index.
        invalidateOptionsMenu();
        return true;
    }

    // ----- cache row: the share of the route's area that the base layer's cache holds, and its download

    private Cache getCache() {
        // May be null; every caller checks before using it.
        return TopoGPSApp.getInstance(this).getMapViewManager().getBaseLayerManager().getBaseLayerCache();
    }

    /** The base-layer map's pixel rectangle around the route's track points; null without any. */
    private DBRect routeXYRect() {
        // The base-layer map view's coordinate puts the rectangle in that layer's pixel space,
        // which is then handed to the cache.
        Coordinate coordinate = TopoGPSApp.getInstance(this).getMapViewManager().getBaseLayerManager().getMapView().getCoordinate();
        double left = Double.MAX_VALUE, top = Double.MAX_VALUE, right = -Double.MAX_VALUE, bottom = -Double.MAX_VALUE;
        for (RouteTrack track : detailsRows.getRoute().getTracks().getTracks()) {
            for (RouteItem item : track.getTrackPoints()) {
                // Points without a valid position add nothing to the rectangle.
                if (!WGSPoint.isValid(item.getPositionWGS())) continue;
                DBPoint xy = coordinate.xyFromWGS(item.getPositionWGS());
                left = Math.min(left, xy.x);
                top = Math.min(top, xy.y);
                right = Math.max(right, xy.x);
                bottom = Math.max(bottom, xy.y);
            }
        }
        // With no valid point the sentinels stay, left exceeds right, and the result is null.
        return left <= right ? new DBRect(left, top, right, bottom) : null;
    }

    /** Stays "Calculating…" until the cache knows its tiles; the button downloads while less than all is cached. */
    private void updateCacheRow() {
        if (detailsRows == null) return;
        TitleSubTitleButtonRow row = detailsRows.getCacheButtonRow();
        Cache cache = getCache();
        DBRect xyRect = routeXYRect();
        if (cache == null || xyRect == null) {
            row.setSubTitle(gs(R.string.mapview_cache_noCache));
            return;
        }
        // Until the cache knows its tiles, the row keeps its current subtitle and the activity
        // waits for cacheIsFilled to run this method again.
        if (!cache.hasFilledCacheTable()) {
            cache.addCacheFilledListener(this);
            return;
        }
        // The cache's value is scaled by 100 and rounded. Example: 0.456 gives 46%. Any value of
        // 0.995 or more rounds to 100 and disables the button.
        int percentage = Math.round(100 * cache.percentageCachedInXYrect(xyRect));
        row.setSubTitle(gs(R.string.routeDetails_Cached) + ": " + percentage + "%");
        row.setButtonTitle(gs(R.string.general_Download));
        row.setButtonEnabled(percentage < 100 && !cache.isPopulating());
    }

    private void didPressRowButton(int buttonID) {
        Cache cache = getCache();
        DBRect xyRect = routeXYRect();
        // Only the cache row's button acts, and only when both a cache and a rectangle exist.
        if (buttonID != RouteDetailsRows.CACHE_BUTTON_ROW_ID || cache == null || xyRect == null) return;
        // The bulk download is set up for the route rectangle at the base-layer map view's current
        // level.
        cache.setupForBulk(xyRect, TopoGPSApp.getInstance(this).getMapViewManager().getBaseLayerManager().getMapView().getLevel());
        cache.startPopulating();
        // If populating has not started, the user is told there is no internet.
        if (!cache.isPopulating()) {
            Toast.makeText(this, R.string.general_no_internet, Toast.LENGTH_LONG).show();
        }
        updateCacheRow();
    }

    @Override
    public void cacheIsFilled() {
        // The row update goes through runOnUiThread, so it runs on the UI thread whichever thread
        // calls back.
        runOnUiThread(this::updateCacheRow);
    }

    @Override
    public void didUpdateCache() {
        runOnUiThread(this::updateCacheRow);
    }

    @Override
    public void didCompleteBulkOperation() {
        runOnUiThread(this::updateCacheRow);
    }

    /** A plot opens the profile screen of the route with that plot. */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        TableRow row = rows.getSafe(position);
        // Only plot rows react; they open the profile screen for the data type of the tapped plot.
        if (row instanceof TitlePlotRow && detailsRows != null) {
            RouteProfileActivity.startFromActivity(this, detailsRows.getRoute(), parameters.appLayerID, ((TitlePlotRow) row).getPlotData().getDataType());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.route_details_activity, menu);
        menu.findItem(R.id.route_details_activity_previous).setVisible(parameters != null && index > 0);
        // Next is shown only before the last position and previous only after the first.
        menu.findItem(R.id.route_details_activity_next).setVisible(parameters != null && index < parameters.LIDs.size() - 1);
        menu.findItem(R.id.route_details_activity_upload).setVisible(parameters != null && parameters.editable);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.route_details_activity_previous && index > 0) {
            index--;
            // If the load fails, the index is stepped back, so the index and the shown route still
            // match.
            if (!showRoute()) index++;
            return true;
        } else if (id == R.id.route_details_activity_next && index < parameters.LIDs.size() - 1) {
            index++;
            if (!showRoute()) index--;
            return true;
        } else if (id == R.id.route_details_activity_upload && detailsRows != null) {
            // The upload item is visible only for editable routes.
            TopoGPSShareDialog.newInstance(detailsRows.getRoute(), index).showIfPossible(getSupportFragmentManager(), "topogpsshare");
            return true;
        } else if (id == R.id.route_details_activity_share && detailsRows != null) {
            share(detailsRows.getRoute());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void share(Route route) {
        if (sharePopup == null) {
            sharePopup = new SharePopup(this);
            sharePopup.setFragmentActivity(this);
        }
        MapViewManager mapViewManager = TopoGPSApp.getInstance(this).getMapViewManager();
        // The WGS bounds of the route's tracks and the current base-layer map ID go along with the
        // route.
        sharePopup.showItem(route, mapViewManager.getBaseLayerManager().getBaseLayerMapID(), route.getTracks().computeWGSBounds(),
                null, new FList<>(), 0.3, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Cache cache = getCache();
        // Cache updates reach this activity only while it is in the foreground.
        if (cache != null) cache.setListener(this);
        // Refreshes the row, since the cache may have changed while the activity was paused.
        updateCacheRow();
    }

    @Override
    protected void onPause() {
        Cache cache = getCache();
        if (cache != null) cache.setListener(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Cache cache = getCache();
        // The fill listener added in updateCacheRow is removed here, so the cache no longer calls
        // back into a destroyed activity.
        if (cache != null) cache.removeCacheFilledListener(this);
        if (sharePopup != null) {
            sharePopup.destroy();
        }
        if (detailsRows != null) {
            detailsRows.destroy();
        }
        super.onDestroy();
    }
}
