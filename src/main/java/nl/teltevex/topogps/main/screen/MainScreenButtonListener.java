/*
 * Turns main-screen button presses into actions: centring, recording, camera, opening list,
 * settings, planner, search and store screens, and buying selected map tiles. The constructor
 * builds the CenterButtonManager and RecordManagerInterface, and it registers this object as buy
 * listener of the full-buy bar. destroy undoes that registration and drops the activity.
 * setParentActivity must be called before any button does anything, because every action starts
 * from that activity. Tile buying reads the selection on the tile purchase layer, picks products
 * through the product picker and hands them to the purchase manager's tile purchase initiator.
 */
package nl.teltevex.topogps.main.screen;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;

import nl.teltevex.topogps.images.CameraManager;
import nl.teltevex.topogps.location.CenterButtonManager;
import nl.teltevex.topogps.location.manager.LocationServiceManager;
import nl.teltevex.topogps.location.provider.LocationPermissionsManager;
import nl.teltevex.topogps.location.record.RecordManager;
import nl.teltevex.topogps.location.record.RecordManagerInterface;
import nl.teltevex.topogps.main.screen.addons.FullBuyPurchaseView;
import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.layers.purchase.TilePurchaseLayer;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.miscactivity.settings.SettingsActivity;
import nl.teltevex.topogps.positionsearch.PositionSearchActivity;
import nl.teltevex.topogps.purchase.inapp.PurchaseManager;
import nl.teltevex.topogps.purchase.inapp.products.TileProduct;
import nl.teltevex.topogps.purchase.inapp.products.tileproductpicker.OldTileProductPicker;
import nl.teltevex.topogps.purchase.inapp.products.tileproductpicker.OldTileProductPickerResult;
import nl.teltevex.topogps.purchase.store.MapBuyActivity;
import nl.teltevex.topogps.purchase.store.MapSelectorActivity;
import nl.teltevex.topogps.route.list.RouteListActivity;
import nl.teltevex.topogps.route.list.RouteListActivityParameters;
import nl.teltevex.topogps.routeplanner.activity.RoutePlanActivity;
import nl.teltevex.topogps.routeplanner.activity.RoutePlanActivityParameters;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.list.WaypointListActivity;

/**
 * Handles the main screen's buttons: centre (through the CenterButtonManager, after the location
 * permission), record, camera, the menu items and the buy buttons. Nothing happens without a
 * parent activity.
 */
public class MainScreenButtonListener implements TopoButtonListener, FullBuyPurchaseView.BuyListener {

    private final MapViewManager mapViewManager;
    private final LocationServiceManager locationServiceManager;
    private final CameraManager cameraManager;
    private final LocationPermissionsManager locationPermissionsManager;
    private final Preferences preferences;
    private final PurchaseManager purchaseManager;
    private final CenterButtonManager centerButtonManager;
    private final RecordManagerInterface recordManagerInterface;
    private final MainScreenElements elements;
    /**
     * Null until setParentActivity and again after destroy; onTopoButtonClicked and startCamera do
     * nothing while it is null.
     */
    private FragmentActivity parentActivity = null;

    public MainScreenButtonListener(MapViewManager mapViewManager,
                                    MainScreenElements elements,
                                    LocationServiceManager locationServiceManager,
                                    PurchaseManager purchaseManager,
                                    RecordManager recordManager,
                                    CameraManager cameraManager,
                                    LocationPermissionsManager locationPermissionsManager,
                                    Preferences preferences) {
        this.mapViewManager = mapViewManager;
        this.elements = elements;
        this.locationServiceManager = locationServiceManager;
        this.cameraManager = cameraManager;
        this.locationPermissionsManager = locationPermissionsManager;
        this.preferences = preferences;
        this.purchaseManager = purchaseManager;
        // Built here from the dashboard and position manager and destroyed in destroy.
        this.centerButtonManager = new CenterButtonManager(elements.getDashboard(), mapViewManager.getPositionManager());
        this.recordManagerInterface = new RecordManagerInterface(recordManager);
        // Paired with the setBuyListener(null) in destroy.
        elements.getFullBuyPurchaseView().setBuyListener(this);
    }

    public void setParentActivity(FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * Call once the screen goes away; after it, button presses are ignored because the activity is
     * null.
     */
    public void destroy() {
        centerButtonManager.destroy();
        elements.getFullBuyPurchaseView().setBuyListener(null);
        parentActivity = null;
    }

    public void startCamera() {
        // Also reached through BUTTON_CAMERA, so both paths share this null check.
        if (parentActivity != null) {
            cameraManager.start(parentActivity, null);
        }
    }

    @Override
    public void onTopoButtonClicked(View view, int buttonID) {
        // Read once into a local so every branch below uses the same activity.
        FragmentActivity activity = parentActivity;
        if (activity == null) {
            return;
        }
        // Read before the switch but used only by BUTTON_BUY.
        MapID mapID = mapViewManager.getBaseLayerManager().getBaseLayerMapID();
        switch (buttonID) {
            case Dashboard.BUTTON_CENTER:
                // Without the location permission only the permission dialog is shown, and the
                // centre manager is not called for this press.
                if (!LocationPermissionsManager.hasPermission(activity)) {
                    locationPermissionsManager.showLocationPermissionDialog(activity);
                } else {
                    centerButtonManager.centerButtonPushed();
                }
                break;
            case Dashboard.BUTTON_RECORD:
                // Recording is toggled through the interface, which needs the activity.
                recordManagerInterface.changeRecordManagerState(activity);
                break;
            case Dashboard.BUTTON_CAMERA:
                startCamera();
                break;
            case Dashboard.BUTTON_MAPS:
                // The store's map selector gets the last known position and the current map
                // centre.
                MapSelectorActivity.start(activity, mapViewManager, locationServiceManager.getLastKnownPositionWGS(),
                        mapViewManager.getBaseLayerManager().getMapView().getWGSCenter());
                break;
            case Dashboard.BUTTON_ROUTES:
                RouteListActivity.startFromActivity(activity, mapViewManager, new RouteListActivityParameters());
                break;
            case Dashboard.BUTTON_WAYPOINTS:
                activity.startActivity(new Intent(activity, WaypointListActivity.class));
                break;
            case Dashboard.BUTTON_SETTINGS:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                break;
            case Dashboard.BUTTON_PLAN: {
                // The planner updates this main map view manager, may copy the main waypoints,
                // keeps its view without zooming to its first state, and resets the main route
                // planner after saving.
                RoutePlanActivityParameters parameters = new RoutePlanActivityParameters();
                parameters.updateParentMapViewManager = true;
                parameters.initialTransportationMethod = preferences.getTransportationMethod();
                parameters.canCopyMainWaypoints = true;
                parameters.zoomToInitialState = false;
                parameters.resetMainRoutePlannerAfterSaving = true;
                RoutePlanActivity.startFromActivity(activity, mapViewManager, parameters);
                break;
            }
            case Dashboard.BUTTON_SEARCH:
                // The search screen opens with these four tabs in this order.
                PositionSearchActivity.startFromActivity(activity, new ArrayList<>(Arrays.asList(PositionSearchActivity.TAB_ADDRESS,
                        PositionSearchActivity.TAB_ENTER_COORDINATES, PositionSearchActivity.TAB_COMPASS_DIRECTION, PositionSearchActivity.TAB_SCAN_COORDINATES)));
                break;
            case Dashboard.BUTTON_BUY:
                buySelectedTiles(activity, mapID);
                break;
        }
    }

    /**
     * Buys the tiles selected on the purchase layer: the tile products that cover their number, one
     * purchase after another. The first tile purchase of a map is of the "_initial" products.
     */
    private void buySelectedTiles(FragmentActivity activity, MapID mapID) {
        // Nothing to buy when the map has no tile purchase layer.
        TilePurchaseLayer layer = mapViewManager.getBaseLayerManager().getTilePurchaseLayerManager().getTilePurchaseLayer();
        if (layer == null) return;
        OldTileProductPicker picker = new OldTileProductPicker(purchaseManager.getAppProductFinder().getAppProducts());
        picker.setMapID(mapID);
        // A null result means the picker found no products for that number of tiles, and then
        // nothing is bought.
        OldTileProductPickerResult result = picker.getTileProductsForNumberOfBaseLevelTiles(layer.getSelectedTable().numberOfSwitchedOnTiles());
        if (result == null) return;
        // A null or empty list means no earlier tile purchase for this map; then each product is
        // swapped for its initial variant, e.g. two picked products become two initial ones.
        ArrayList<String> initialTransactionIDs = purchaseManager.getInitialTransactionIdentifiers().getInitialTransactionIdentifiers(mapID);
        FList<TileProduct> products = new FList<>();
        for (TileProduct product : result.getTileProducts()) {
            products.add(initialTransactionIDs == null || initialTransactionIDs.isEmpty() ? product.getInitialProduct() : product);
        }
        // The switched-on tiles are taken for the map that MapSelector returns for the base
        // layer's ID.
        purchaseManager.getPurchaseInitiator().getTilePurchaseInitiator().initiateTilePurchase(activity, products,
                layer.getSelectedTable().getSwitchedOnTiles(MapSelector.getMapWithID(mapID)));
    }

    /**
     * Long presses on main-screen buttons do nothing.
     */
    @Override
    public void onTopoButtonLongClicked(View view, int buttonID) {
    }

    /**
     * Uses the activity handed over by the full-buy bar, not parentActivity.
     */
    @Override
    public void didPressBuy(FragmentActivity activity, MapID mapID) {
        MapBuyActivity.start(activity, mapID, mapViewManager);
    }
}
