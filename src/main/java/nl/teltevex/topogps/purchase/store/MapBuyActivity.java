/*
 * Shows a purchase screen for one map. The first table row is a live preview of that map, and the
 * purchase rows follow below it. The user can step through a list of maps with previous and next
 * buttons in a bottom bar. Parameters are read from the launching intent. onCreate builds the
 * preview and the rows, draws the passed waypoints and routes, then hands off to setupWithIndex.
 * That call picks a MapID, rebuilds the rows, positions the preview and reloads the list. Between
 * onStart and onStop the screen listens to the product provider and the store details manager.
 * When the shown map or its subscription is provided, it switches the main map's base layer and
 * returns to MainActivity. The static start helpers pack positions, scale, order, waypoints or
 * route ids into parameters and launch the screen.
 */
package nl.teltevex.topogps.purchase.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.core.util.Pair;

import com.google.android.material.bottomappbar.BottomAppBar;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaryType;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.purchase.inapp.provider.AppProductProviderListener;
import nl.teltevex.topogps.purchase.inapp.storedetails.StoreDetails;
import nl.teltevex.topogps.purchase.inapp.storedetails.StoreDetailsListener;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.table.old.TableRowActivity;
import nl.teltevex.topogps.tools.MenuItemTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnection;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Purchase callbacks (didProvideMap, didProvideSubscription) and store detail updates arrive
 * through the two listener interfaces. They are registered in onStart and removed in onStop.
 */
public class MapBuyActivity extends TableRowActivity implements AppProductProviderListener, StoreDetailsListener {

    /**
     * Null only when createFromIntent could not read the intent; onCreate then finishes at once
     * and leaves the other fields null, which the null checks in the helpers guard against.
     */
    private MapBuyActivityParameters parameters;
    private MapBuyMapView mapBuyMapView;
    private MapBuyRows mapBuyRows;
    /**
     * Makes the store details request happen at most once per activity instance, even when the
     * user steps to other maps with next and previous.
     */
    private boolean didRequestStoreDetails = false;
    /**
     * Position in parameters.getAllMapIDs() of the map being shown; it changes only when
     * setupWithIndex finds a MapID at the requested index.
     */
    private int mapIDindex = 0;

    private BottomAppBar getBottomAppBar(){
        return findViewById(R.id.map_buy_bottom_bar);
    }

    @Override
    protected int getLayoutResourceID() {
        return R.layout.map_buy_activity;
    }

    @Override
    protected int getListID() {
        return R.id.map_buy_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // We lay out the live map view above the table, and then add all the rows in the table below.
        final TopoGPSApp app = TopoGPSApp.getInstance(this);

        // Everything below depends on the parameters, so a missing or unreadable intent ends the
        // activity before any view or row is built.
        parameters = MapBuyActivityParameters.createFromIntent(getIntent());
        if(parameters == null){
            finish();
            return;
        }

        // Create MapView
        mapBuyMapView = new MapBuyMapView(this, parameters.getMapID());

        // Create rows
        mapBuyRows = new MapBuyRows(parameters.getMapID(), app.getMapAccess(), app.getPurchaseManager(), getResources());
        // These rows are for the initial map only; setupWithMapID replaces them each time a map is
        // selected.
        mapBuyRows.setParentActivity(this);

        // The order matters: the bottom bar menu must exist before setupWithIndex enables or
        // disables its previous and next items, and routes and waypoints must be on the map before
        // setupWithMapID decides whether to zoom to them.
        setupAppBar();
        setupBottomBar();
        addRoutesAndWaypoints();
        setupWithIndex(parameters.getInitialIndex());
    }

    /**
     * Draws the waypoints and routes carried in the parameters on the preview map; routes are
     * resolved against the app's user data.
     */
    private void addRoutesAndWaypoints(){

        if(parameters == null){
            return;
        }

        if(mapBuyMapView == null){
            return;
        }

        final TopoGPSApp app = TopoGPSApp.getInstance(this);

        // Show waypoints and route
        final ArrayList<Waypoint> waypoints = parameters.getWaypoints();
        mapBuyMapView.getMapViewManager().getWaypointManager().addWaypoints(waypoints, false);
        TL.v(this, "ADD WAYPOINTS:" + waypoints);

        final List<Route> routes = parameters.getRoutes(app.getUserData());
        for(final Route route : routes){
            mapBuyMapView.getMapViewManager().getRouteManager().addRoute(route, false);
        }
        mapBuyMapView.getMapViewManager().getWaypointManager().updateMarkerManagerMinimumScales();

    }

    /**
     * Selects the map at the given index. If getSafe yields no MapID, nothing changes: not the
     * index, not the buttons, not the map. Example with three map IDs and index 2: previous is
     * enabled (2 > 0) and next is disabled (2 < 3 - 1 is false).
     */
    private void setupWithIndex(final int mIndex){

        if(parameters == null){
            return;
        }

        final MapID mapID = parameters.getAllMapIDs().getSafe(mIndex);

        if(mapID == null){
            return;
        }

        mapIDindex = mIndex;
        setEnabledPreviousButton(mIndex > 0);
        setEnabledNextButton(mIndex < parameters.getAllMapIDs().size() - 1);
        setupWithMapID(mapID);
    }

    /**
     * Rebuilds the table from scratch: the preview row comes first, then the purchase rows in the
     * order given by the parameters. It silently does nothing until the view, rows, adapter and
     * parameters all exist.
     */
    private void reloadRows(){

        if(mapBuyMapView == null){
            return;
        }

        if(mapBuyRows == null){
            return;
        }

        if(adapter == null){
            return;
        }

        if(parameters == null){
            return;
        }

        rows.clear();
        rows.add(mapBuyMapView.getTableRow());
        rows.addAll(mapBuyRows.createRows(parameters.getOrder()));
        adapter.notifyDataSetChanged();

    }

    /**
     * Switches the whole screen to a map: new rows, new preview map, a new view position, title
     * and table. Views are picked in this order: loaded routes, then waypoints (both only when the
     * preview is not restricted), then a preferred position and scale, and last the map's own
     * bounds.
     */
    private void setupWithMapID(final @NonNull MapID mapID){

        if(mapBuyMapView == null){
            return;
        }

        if(parameters == null){
            return;
        }

        // Refresh rows
        final TopoGPSApp app = TopoGPSApp.getInstance(this);

        mapBuyRows = new MapBuyRows(mapID, app.getMapAccess(), app.getPurchaseManager(), getResources());
        mapBuyRows.setParentActivity(this);

        // Refresh map
        mapBuyMapView.setMapID(mapID);

        // Zoom to Routes / Waypoints / Preferred
        boolean didZoomToEntity = false;

        // In a restricted preview, routes and waypoints are not zoomed to, so control falls
        // through to the preferred position or the bounds.
        if(!mapBuyMapView.isRestricted()){
            if((! didZoomToEntity) && (mapBuyMapView.getMapViewManager().getRouteManager().getRoutes().size() > 0)){
                mapBuyMapView.getMapViewManager().getRouteManager().zoomToLoadedRoutes();
                didZoomToEntity = true;
            }
            if((! didZoomToEntity) && (mapBuyMapView.getMapViewManager().getWaypointManager().getCount() > 0)){
                mapBuyMapView.getMapViewManager().getBaseLayerManager().getMapView().zoomToWaypoints(new FList<>(mapBuyMapView.getMapViewManager().getWaypointManager().getWaypoints()), 1.0d);
                didZoomToEntity = true;
            }
        }

        // Preferred position / scale / map bounds
        if(! didZoomToEntity){
            final Pair<DBPoint, Double> preferredPositionAndScale = getPreferredInitialPositionAndScale();

            if((preferredPositionAndScale != null) && (preferredPositionAndScale.first != null) && (preferredPositionAndScale.second != null)){
                mapBuyMapView.getMapViewManager().getBaseLayerManager().getMapView().setWGSCenter(preferredPositionAndScale.first, preferredPositionAndScale.second);
            } else {
                // Used when getPreferredInitialPositionAndScale gives no position, e.g. a
                // restricted preview whose map has no default screenshot position.
                mapBuyMapView.getMapViewManager().getBaseLayerManager().zoomToBounds();
            }
        }

        // Refresh title
        setAppBarTitle(mapBuyRows.getTitle());
        reloadRows();

        // The answer comes back through didUpdateStoreDetails, which reloads the rows.
        if(mapBuyRows.getShouldRequestStoreDetails() && (! didRequestStoreDetails)){
            app.getPurchaseManager().getStoreDetailsManager().resetLastUpdateDate();
            app.getPurchaseManager().getStoreDetailsManager().requestDetails();
            didRequestStoreDetails = true;
        }

    }

    /**
     * Starts from the map's default screenshot position and scale. When the preview is not
     * restricted, a candidate position replaces that default only if it lies inside the base layer
     * map's true boundary. The candidate is the live last-known position, or, if there is none,
     * the position passed in the parameters. If the candidate fails, the last map center is tried.
     * An accepted candidate also raises the scale to the larger of the default and the last-known
     * map scale, e.g. 25000 and 50000 give 50000. The result is null only when no position was
     * found.
     */
    @Nullable
    private Pair<DBPoint, Double> getPreferredInitialPositionAndScale(){

        if(mapBuyMapView == null){
            return null;
        }

        DBPoint preferredPosition = null;
        double preferredScale = mapBuyMapView.getMapViewManager().getBaseLayerManager().getMap().defaultScreenshotScale;

        preferredPosition = mapBuyMapView.getMapViewManager().getBaseLayerManager().getMap().defaultScreenshotPosition;

        if((! mapBuyMapView.isRestricted()) && (parameters != null)){

            // Use last known position (if exists) only if allowed and valid
            DBPoint candidatePosition = mapBuyMapView.getLocationServiceConnector().getLastKnownPositionWGS();
            // The passed-in position is tried only when the live connector has none; a live
            // position outside the boundary skips it and goes straight to the map center.
            if(candidatePosition == null){
                candidatePosition = parameters.getLastKnownPositionWGS();
            }

            if(isValidInitialPosition(candidatePosition)){
                preferredScale = Math.max(preferredScale, parameters.getLastKnownMapScale());
                preferredPosition = candidatePosition;
            } else {
                // Else check if the current map center (if exists) is valid
                candidatePosition = parameters.getLastKnownMapCenterWGS();
                if(isValidInitialPosition(candidatePosition)){
                    preferredScale = Math.max(preferredScale, parameters.getLastKnownMapScale());
                    preferredPosition = candidatePosition;
                }
            }

        }

        return preferredPosition != null ? new Pair<>(preferredPosition, preferredScale) : null;

    }

    /**
     * A position counts as valid only when it is non-null and falls within the TRUE_BOUNDARY of
     * the preview's current base layer map.
     */
    private boolean isValidInitialPosition(final DBPoint position){

        if(position == null){
            return false;
        }

        if(mapBuyMapView == null){
            return false;
        }

        return mapBuyMapView.getMapViewManager().getBaseLayerManager().getMapSuggestor().getMapBoundaries().contains(mapBuyMapView.getMapViewManager().getBaseLayerManager().getBaseLayerMapID(), position, MapBoundaryType.TRUE_BOUNDARY);
    }

    private void setupAppBar(){
        ActionBar actionBar = getDelegate().getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.show();
        }
    }

    /**
     * Bottom bar clicks go through the same didPressMenuItem as the options menu, and the click is
     * always reported as handled.
     */
    private void setupBottomBar(){
        getBottomAppBar().replaceMenu(R.menu.map_buy_bottom);
        getBottomAppBar().setOnMenuItemClickListener(menuItem -> {
            didPressMenuItem(menuItem);
            return true;
        });
    }

    private void setAppBarTitle(final String text){
        final ActionBar actionBar = getDelegate().getSupportActionBar();
        if(actionBar == null){
            return;
        }
        actionBar.setTitle(text);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share entry is inflated only when MapURLSharePopup.canShow accepts the map of the
        // current rows; otherwise the default menu is used.
        if(mapBuyRows != null && MapURLSharePopup.canShow(mapBuyRows.getMapID())){
            // Add 'Share' option to the options menu if the feature is available
            final MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.map_buy, menu);
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each registration here has a matching removal in onStop, so callbacks reach this activity
     * only while it is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(mapBuyMapView != null){
            mapBuyMapView.getLocationServiceConnector().activate(this);
            mapBuyMapView.getMapViewManager().setParentActivity(this);
        }
        TopoGPSApp.getInstance(this).getPurchaseManager().getAppProductProvider().addListener(this);
        TopoGPSApp.getInstance(this).getPurchaseManager().getStoreDetailsManager().addListener(this);
        // The base layer manager of the preview listens for network changes while the activity is
        // started.
        NetworkConnection.getInstance(this).addNetworkConnectionListener(mapBuyMapView.getMapViewManager().getBaseLayerManager());
    }

    @Override
    protected void onStop() {
        clearAppProductProviderListener();
        TopoGPSApp.getInstance(this).getPurchaseManager().getStoreDetailsManager().removeListener(this);
        if(mapBuyMapView != null){
            mapBuyMapView.getLocationServiceConnector().deactivate(this);
            NetworkConnection.getInstance(this).removeNetworkConnectionListener(mapBuyMapView.getMapViewManager().getBaseLayerManager());
        }
        super.onStop();
    }

    /**
     * Also called from onBackPressed and from both provide callbacks, so removal can happen more
     * than once per session.
     */
    private void clearAppProductProviderListener(){
        TopoGPSApp.getInstance(this).getPurchaseManager().getAppProductProvider().removeListener(this);
    }

    @Override
    protected void onDestroy() {
        if(mapBuyMapView != null){
            mapBuyMapView.destroy(this);
        }
        super.onDestroy();
    }

    /**
     * Next and previous move the index by one; setupWithIndex ignores moves past either end. Home
     * acts as back. Share passes the preview's current WGS center and scale to the popup.
     */
    private void didPressMenuItem(final MenuItem menuItem){

        final int menuItemID = menuItem.getItemId();

        if(menuItemID == R.id.map_buy_next) {
            setupWithIndex(mapIDindex + 1);
        } else if(menuItemID == R.id.map_buy_previous){
            setupWithIndex(mapIDindex - 1);
        } else if(menuItemID == android.R.id.home){
            onBackPressed();
        } else if(menuItemID == R.id.map_buy_share){

            if((mapBuyMapView != null) && (mapBuyRows != null)){

                final DBPoint wgsCenter = mapBuyMapView.getMapViewManager().getBaseLayerManager().getMapView().getWGSCenter();
                final double scale = mapBuyMapView.getMapViewManager().getBaseLayerManager().getMapView().getScale();
                final MapURLSharePopup popup = new MapURLSharePopup(getResources());
                popup.show(this, mapBuyRows.getMapID(), wgsCenter, scale);

            }

        }

    }

    @Override
    public void onBackPressed() {
        // Product callbacks are stopped first, so a purchase that completes while leaving does not
        // start MainActivity.
        clearAppProductProviderListener();
        super.onBackPressed();
    }

    /**
     * If the bottom menu has no next item, nothing happens; the same holds for the previous button
     * below.
     */
    private void setEnabledNextButton(final boolean enabled){
        final MenuItem menuItem = getBottomAppBar().getMenu().findItem(R.id.map_buy_next);
        if(menuItem == null){
            return;
        }
        MenuItemTools.setEnabled(this.getResources(), menuItem, enabled);
    }

    private void setEnabledPreviousButton(final boolean enabled){
        final MenuItem menuItem = getBottomAppBar().getMenu().findItem(R.id.map_buy_previous);
        if(menuItem == null){
            return;
        }
        MenuItemTools.setEnabled(this.getResources(), menuItem, enabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        didPressMenuItem(item);
        return true;
    }

    /**
     * Only the row id is passed on; MapBuyRows decides what a tap on that row does.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if(mapBuyRows != null){
            mapBuyRows.onListItemClick(id);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Acts only when the provided map is the one shown. It sets it as the base layer of the
     * app-wide map view manager, not the preview, stops listening, and returns to the main map.
     * Other map IDs are ignored.
     */
    @Override
    public void didProvideMap(MapID mapID){

        if(mapBuyRows == null){
            return;
        }

        if(mapID == mapBuyRows.getMapID()) {

            TopoGPSApp.getInstance(this).getMapViewManager().getBaseLayerManager().setBaseLayer(mapID);

            // Return to map
            clearAppProductProviderListener();
            MainActivity.startFromSourceActivity(this);

        }

    }

    /**
     * As didProvideMap, but first removes the tile purchase layer where allowed and reloads the
     * tile access table, so the new base layer is drawn with the updated tile access.
     */
    @Override
    public void didProvideSubscription(MapID mapID){

        if(mapBuyRows == null){
            return;
        }

        if(mapID == mapBuyRows.getMapID()) {

            final TopoGPSApp app = TopoGPSApp.getInstance(this);

            // If this provides a new subscription / tile layer, clear the 'missing tiles' layer first
            app.getMapViewManager().getBaseLayerManager().removeTilePurchaseLayerIfAllowed();

            app.getMapViewManager().getBaseLayerManager().reloadTileAccessTable();

            // Refresh map
            app.getMapViewManager().getBaseLayerManager().setBaseLayer(mapID);

            // Return to map
            clearAppProductProviderListener();
            MainActivity.startFromSourceActivity(this);

        }

    }

    /**
     * App layer purchases do not affect this screen.
     */
    @Override
    public void didProvideAppLayer(AppLayerID appLayerID){
        // Not used
    }

    /**
     * The rows are rebuilt from the current mapBuyRows, which picks up the new store details.
     */
    @Override
    public void didUpdateStoreDetails(@NonNull StoreDetails storeSD){
        // Re-create rows to show the updated store details
        reloadRows();
    }

    //
    // MapBuyActivity start
    //

    public static void start(final Activity fromActivity, final MapBuyActivityParameters parameters){
        // The parameters serialize themselves into the intent; onCreate reads them back with
        // createFromIntent.
        final Intent intent = parameters.createStartIntent(fromActivity);
        fromActivity.startActivity(intent);
    }

    /**
     * Opens a single map, with an empty list of other map IDs, plus the position, map center and
     * scale used to choose the initial view.
     */
    public static void start(final Activity fromActivity, final MapID mapID, final DBPoint lastKnownPositionWGS, final DBPoint lastKnownMapCenterWGS, final double lastKnownMapScale) {
        final MapBuyActivityParameters parameters = new MapBuyActivityParameters(mapID, new FList<>());
        parameters.setLastKnownMapScale(lastKnownMapScale);
        parameters.setLastKnownPositionWGS(lastKnownPositionWGS);
        parameters.setLastKnownMapCenterWGS(lastKnownMapCenterWGS);
        MapBuyActivity.start(fromActivity, parameters);
    }

    public static void start(final Activity fromActivity, final MapID mapID, final FList<MapID> mapIDs, final DBPoint lastKnownPositionWGS, final DBPoint lastKnownMapCenterWGS, final double lastKnownMapScale) {
        final MapBuyActivityParameters parameters = new MapBuyActivityParameters(mapID, mapIDs);
        parameters.setLastKnownMapScale(lastKnownMapScale);
        parameters.setLastKnownPositionWGS(lastKnownPositionWGS);
        parameters.setLastKnownMapCenterWGS(lastKnownMapCenterWGS);
        MapBuyActivity.start(fromActivity, parameters);
    }

    /**
     * Takes the last known location (null when none), center and scale from an existing map view
     * manager, so the preview can open near where the user was looking.
     */
    public static void start(final Activity fromActivity, final MapID mapID, final FList<MapID> mapIDs, final MapViewManager mapViewManager) {
        final ExtendedLocation lastKnownLocation = mapViewManager.getPositionManager().getLastKnownLocation();
        MapBuyActivity.start(fromActivity, mapID, mapIDs, (lastKnownLocation != null) ? lastKnownLocation.getPositionWGS() : null, mapViewManager.getBaseLayerManager().getMapView().getWGSCenter(), mapViewManager.getBaseLayerManager().getMapView().getScale());
    }

    public static void start(final Activity fromActivity, final MapID mapID, final MapViewManager mapViewManager) {
        final ExtendedLocation lastKnownLocation = mapViewManager.getPositionManager().getLastKnownLocation();
        MapBuyActivity.start(fromActivity, mapID, (lastKnownLocation != null) ? lastKnownLocation.getPositionWGS() : null, mapViewManager.getBaseLayerManager().getMapView().getWGSCenter(), mapViewManager.getBaseLayerManager().getMapView().getScale());
    }

    /**
     * Sets only the row order; no positions are passed, so the preview falls back to the map's
     * defaults, routes, waypoints or bounds.
     */
    public static void start(final Activity fromActivity, final MapID mapID, final MapBuyActivityOrder order) {
        final MapBuyActivityParameters parameters = new MapBuyActivityParameters(mapID, new FList<>());
        parameters.setOrder(order);
        MapBuyActivity.start(fromActivity, parameters);
    }

    /**
     * The waypoint is drawn on the preview, and the preview zooms to it unless the preview is
     * restricted.
     */
    public static void startWithWaypoint(final Activity fromActivity, final MapID mapID, final Waypoint waypoint) {
        final MapBuyActivityParameters parameters = new MapBuyActivityParameters(mapID, new FList<>());
        parameters.addWaypoint(waypoint);
        MapBuyActivity.start(fromActivity, parameters);
    }

    public static void startWithWaypoints(final Activity fromActivity, final MapID mapID, final List<Waypoint> waypoints){
        final MapBuyActivityParameters parameters = new MapBuyActivityParameters(mapID, new FList<>());
        parameters.addWaypoints(waypoints);
        MapBuyActivity.start(fromActivity, parameters);
    }

    /**
     * Routes are stored by LID and resolved later through getRoutes with the app's user data when
     * the activity builds its map.
     */
    public static void startWithRouteLID(final Activity fromActivity, final MapID mapID, final int routeLID){
        final MapBuyActivityParameters parameters = new MapBuyActivityParameters(mapID, new FList<>());
        parameters.addRouteWithLID(routeLID);
        MapBuyActivity.start(fromActivity, parameters);
    }

    public static void startWithRouteLIDs(final Activity fromActivity, final MapID mapID, final List<Integer> routeLIDs){
        final MapBuyActivityParameters parameters = new MapBuyActivityParameters(mapID, new FList<>());
        parameters.addRoutesWithLIDs(routeLIDs);
        MapBuyActivity.start(fromActivity, parameters);
    }

    /**
     * Sets whether tile rows or subscription rows come first in the table; the int raw value is
     * its stored form.
     */
    public enum MapBuyActivityOrder {

        TILES_FIRST(0),
        SUBSCRIPTIONS_FIRST(1);

        public int getRawValue(){
            return rawValue;
        }

        /**
         * Maps a raw value back to its constant, falling back to defaultValue for unknown numbers:
         * 1 gives SUBSCRIPTIONS_FIRST, 7 gives defaultValue.
         */
        public static MapBuyActivityOrder createWithRawValue(final int rawValue, final MapBuyActivityOrder defaultValue){
            for(final MapBuyActivityOrder order : values()){
                if(order.getRawValue() == rawValue){
                    return order;
                }
            }
            return defaultValue;
        }

        private final int rawValue;
        MapBuyActivityOrder(final int rawValue){
            this.rawValue = rawValue;
        }

    }


}
