/*
 * Builds the main map screen and routes the events of its collaborators to one another. The
 * constructor moves the shared map view container into a fixed layout below the on-screen
 * elements. It then registers this object as a listener with the map, route, waypoint, app-layer,
 * route-planner and purchase components, and registers three local broadcast receivers. The
 * callbacks turn those events into dashboard updates, tile fetches, access-table reloads, dialogs
 * and started activities. Anything that needs an activity goes through parentActivity, which
 * setParentActivity sets; while it is null, those callbacks return early. destroy undoes the
 * registrations, so the long-lived managers stop calling back into a discarded screen.
 */
package nl.teltevex.topogps.main.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.text.DateFormat;
import java.util.Date;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.App;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.dataimpexp.importing.ProgressBarManager;
import nl.teltevex.topogps.dataimpexp.share.SharePopup;
import nl.teltevex.topogps.dialog.CancelOkDialog;
import nl.teltevex.topogps.dialog.CancelOkDialogListener;
import nl.teltevex.topogps.dialog.OptionsDialog;
import nl.teltevex.topogps.images.CameraManager;
import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.PositionActivity;
import nl.teltevex.topogps.location.manager.LocationServiceManager;
import nl.teltevex.topogps.location.provider.LocationPermissionsManager;
import nl.teltevex.topogps.location.record.RecordManager;
import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfile;
import nl.teltevex.topogps.main.screen.addons.MapChangeSuggestor;
import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanel;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanelListener;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanelManager;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPurchaseLayerDelegate;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardSheet;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.MapViewManagerListener;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPointDetails.NetworkPointDetailsActivity;
import nl.teltevex.topogps.mapviewmanager.keys.ExternalInputDevice;
import nl.teltevex.topogps.mapviewmanager.keys.MapViewManagerKeyListener;
import nl.teltevex.topogps.mapviewmanager.keys.MapViewManagerKeyProfile;
import nl.teltevex.topogps.mapviewmanager.keys.VolumeButtonAction;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerManagerListener;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkRoute;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrackCache;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview.NetworkNodeListView;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview.NetworkNodeListViewRouteHandler;
import nl.teltevex.topogps.mapviewmanager.layers.purchase.TilePurchaseLayer;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.inapp.PurchaseManager;
import nl.teltevex.topogps.purchase.inapp.provider.AppProductProviderListener;
import nl.teltevex.topogps.purchase.inapp.provider.PurchasedPurchaseHandler;
import nl.teltevex.topogps.purchase.inapp.provider.TileProductProvider;
import nl.teltevex.topogps.purchase.inapp.synchronizer.TilePurchaseFetcher;
import nl.teltevex.topogps.purchase.inapp.synchronizer.TilesFetcher;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteIdentifier;
import nl.teltevex.topogps.route.RouteKind;
import nl.teltevex.topogps.route.RouteManagerListener;
import nl.teltevex.topogps.route.details.RouteDetailsActivity;
import nl.teltevex.topogps.route.details.RouteDetailsActivityParameters;
import nl.teltevex.topogps.routeplanner.RoutePlanner;
import nl.teltevex.topogps.routeplanner.RoutePlannerListener;
import nl.teltevex.topogps.routeplanner.RoutePlannerReplanSuggestion;
import nl.teltevex.topogps.routeplanner.RoutePlannerZoomModus;
import nl.teltevex.topogps.routeplanner.activity.RoutePlanActivity;
import nl.teltevex.topogps.routeplanner.activity.RoutePlanActivityParameters;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorError;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorType;
import nl.teltevex.topogps.routeplanner.calculator.RouteRequest;
import nl.teltevex.topogps.routeplanner.curvedrawer.CurvePointAddReason;
import nl.teltevex.topogps.routeplanner.curvedrawer.CurvePointStyle;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;
import nl.teltevex.topogps.tools.ActivityTools;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.ViewTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tourgenerator.TourGeneratorActivity;
import nl.teltevex.topogps.tourgenerator.TourGeneratorActivityParameters;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointManagerListener;
import nl.teltevex.topogps.waypoint.add.AddWaypointActivity;
import nl.teltevex.topogps.waypoint.details.WaypointDetailsActivity;

public class MainScreen implements DashboardPanelListener,
        WaypointManagerListener,
        RouteManagerListener,
        MapViewManagerListener,
        ExtendedLocationListener,
        TileProductProvider.TileProductProviderListener,
        TilesFetcher.TilesFetcherListener,
        PurchasedPurchaseHandler.PurchasedPurchaseHandlerListener,
        AppProductProviderListener,
        NetworkNodeListView.Listener,
        AppLayerManagerListener,
        DashboardSheet.TranslationListener,
        RoutePlannerListener, KeyEvent.Callback {

    /**
     * Identifier passed with the collapsed node-network route each time the route planner reports
     * a new one, so the network node list view can tell this planned track apart.
     */
    public static final String PLANNED_TRACK_UNIQUE_ID = "main_screen_planned";

    /**
     * Null until setParentActivity supplies an activity, and reset to null by destroy. Callbacks
     * that start activities, show dialogs, toasts or popups, or process the tile purchase queue
     * check it first.
     */
    private FragmentActivity parentActivity;

    /**
     * Insets stored by setOffsets; of the four, only topOffset is read back, through getTopOffset.
     */
    private int leftOffset = 0;
    private int rightOffset = 0;
    private int topOffset = 0;
    private int bottomOffset = 0;

    /**
     * Shared with the rest of the program, not created here; its map view container is taken from
     * any previous parent and added to this screen's container.
     */
    private final MapViewManager mapViewManager;

    private final LocationServiceManager locationServiceManager;
    private final RecordManager recordManager;
    private final PurchaseManager purchaseManager;
    private final Preferences preferences;
    private final UserData userData;

    private final LocationPermissionsManager locationPermissionsManager;
    private final ProgressBarManager progressBarManager;

    private final LocalBroadcastManager localBroadcastManager;
    /**
     * The three receivers are registered in the constructor under their action names and
     * unregistered in destroy; each one only forwards to a method of this screen or of the base
     * layer manager.
     */
    private final InAppBroadCastReceiver inAppBroadCastReceiver = new InAppBroadCastReceiver();
    private final SubscriptionsBroadCastReceiver subscriptionsBroadCastReceiver = new SubscriptionsBroadCastReceiver();
    private final MapUpdatesBroadCastReceiver mapUpdatesBroadCastReceiver = new MapUpdatesBroadCastReceiver();

    private final FixedLayout container;
    private final float pixelDensity;

    /**
     * Built around the dashboard's network node list view, so it can only be created after
     * elements exists; destroy calls its own destroy.
     */
    private final NetworkNodeListViewRouteHandler networkNodeListViewRouteHandler;
    /**
     * Receives tile purchase layer events and store price details for the dashboard; it is set as
     * a listener in the constructor and detached in destroy.
     */
    private final DashboardPurchaseLayerDelegate dashboardPurchaseLayerDelegate;

    private final MainScreenElements elements;
    private final MainScreenButtonListener buttonListener;
    /**
     * Supplies the text for the map-change label, which updateMapChangeSuggestor refreshes on
     * every map center change.
     */
    private final MapChangeSuggestor mapChangeSuggestor;
    /**
     * Handles the keys this screen does not consume itself; it is built with the key profile read
     * at construction time.
     */
    private final MapViewManagerKeyListener mapViewManagerKeyListener;

    /**
     * Not final because screenWillAppear reloads it from the preferences; onKeyUp reads the volume
     * actions and the external input device from it.
     */
    private MapViewManagerKeyProfile keyProfile;

    /**
     * The order matters here: elements must exist before the button listener, the route handler
     * and the purchase delegate, because each of them takes elements or its dashboard. The
     * listeners added here are removed again in destroy.
     */
    public MainScreen(FixedLayout container,
                      float pixelDensity,
                      DashboardPanel.Modus dashboardModus,
                      UserData userData,
                      Preferences preferences,
                      LocationServiceManager locationServiceManager,
                      MapViewManager mapViewManager,
                      PurchaseManager purchaseManager,
                      RecordManager recordManager,
                      CameraManager cameraManager,
                      NodeNetworkTrackCache nodeNetworkTrackCache,
                      DisplayCoordinates displayCoordinates) {

        this.mapViewManager = mapViewManager;
        this.locationServiceManager = locationServiceManager;
        this.recordManager = recordManager;
        this.purchaseManager = purchaseManager;
        this.preferences = preferences;
        this.container = container;
        this.pixelDensity = pixelDensity;
        this.userData = userData;

        // Created first because the button listener built below receives it.
        locationPermissionsManager = new LocationPermissionsManager(mapViewManager);
        elements = new MainScreenElements(this.container,
                preferences,
                pixelDensity,
                mapViewManager,
                dashboardModus,
                displayCoordinates,
                purchaseManager);

        buttonListener = new MainScreenButtonListener(mapViewManager,
                elements,
                locationServiceManager,
                purchaseManager,
                recordManager,
                cameraManager,
                locationPermissionsManager,
                preferences);
        // Reaches into the dashboard created by MainScreenElements, so it must come after
        // elements.
        networkNodeListViewRouteHandler = new NetworkNodeListViewRouteHandler(elements.getDashboard().getNetworkNodeListView(), nodeNetworkTrackCache, mapViewManager);
        dashboardPurchaseLayerDelegate = new DashboardPurchaseLayerDelegate(elements.getDashboard(),
                mapViewManager.getBaseLayerManager().getMapAccess(),
                purchaseManager.getAppProductFinder(),
                purchaseManager.getNotProvidedPurchases());

        // The delegate gets the tile purchase layer events and an initial price source here. It is
        // also added as a store-details listener below, so it hears of later changes to those
        // details.
        mapViewManager.getBaseLayerManager().getTilePurchaseLayerManager().setTilePurchaseLayerListener(dashboardPurchaseLayerDelegate);
        dashboardPurchaseLayerDelegate.setPriceSource(purchaseManager.getStoreDetailsManager().getStoreDetails());

        mapChangeSuggestor = new MapChangeSuggestor(container.getResources(), mapViewManager);

        purchaseManager.getStoreDetailsManager().addListener(
                dashboardPurchaseLayerDelegate);
        // Each of these four purchase-side registrations has a matching removeListener in destroy.
        purchaseManager.getAppProductProvider().getTileProductProvider().addListener(this);
        purchaseManager.getTilesFetcher().addListener(this);
        purchaseManager.getPurchasedPurchaseHandler().addListener(this);
        purchaseManager.getAppProductProvider().addListener(this);

        // Android refuses to add a view that already has a parent, so the shared container is
        // detached first. bringToFront afterwards keeps the screen elements drawn above the map.
        ViewTools.removeFromParent(mapViewManager.getMapViewContainer());
        container.addView(mapViewManager.getMapViewContainer());
        elements.bringToFront();

        elements.getDashboard().setTopoButtonListener(this.buttonListener);
        elements.getDashboard().getControllerView().getDashboardPanelManager().getCoordinatePanel().setBaseLayerManager(mapViewManager.getBaseLayerManager());
        elements.getPlannerCopyrightLabel().setTopoButtonListener(this.buttonListener);

        progressBarManager = new ProgressBarManager();
        progressBarManager.setProgressBar(elements.getImportProgressBar());
        // The map view asks elements for the screen heights covered by overlays.
        // mapViewManagerDidChangeBaseLayer sets this again after a base layer change.
        mapViewManager.getBaseLayerManager().getMapView().setScreenCoverHeightsProvider(elements);
        mapViewManager.getPositionManager().getToGoDistanceManager().setListener(elements.getDashboard().getControllerView().getDashboardPanelManager());
        elements.getDashboard().getControllerView().getDashboardPanelManager().setDashboardPanelListener(this);

        mapViewManager.getRouteManager().addListener(this);
        mapViewManager.getWaypointManager().setListener(this);
        mapViewManager.setListener(this);
        mapViewManager.getRoutePlanner().setDashboard(this.elements.getDashboard());
        recordManager.setDashboardPanelManager(elements.getDashboard().getControllerView().getDashboardPanelManager());
        // Called once here so the dashboard shows the total route length before any route is added
        // or removed.
        updateDashboardRouteDistance();
        mapViewManager.getRoutePlanner().setPlannerCopyrightLabel(this.elements.getPlannerCopyrightLabel());
        elements.getDashboard().getNetworkNodeListView().setListener(this);
        elements.getDashboard().setTranslationListener(this);
        mapViewManager.getAppLayerManager().addListener(this);
        mapViewManager.getRoutePlanner().setListener(this);

        // Local broadcasts stay inside the app process; the three action names must match the
        // senders exactly or the receivers never fire.
        localBroadcastManager = LocalBroadcastManager.getInstance(container.getContext());
        localBroadcastManager.registerReceiver(inAppBroadCastReceiver, new IntentFilter("broadcast.purchases_retriever.in_apps"));
        localBroadcastManager.registerReceiver(subscriptionsBroadCastReceiver, new IntentFilter("broadcast.purchases.retriever.subs"));
        localBroadcastManager.registerReceiver(mapUpdatesBroadCastReceiver, new IntentFilter("nl.teltevex.topogps.mapupdateservicecore.tobeupdated"));

        // Read before the key listener is built, because the listener takes the profile in its
        // constructor.
        keyProfile = preferences.getMapViewManagerKeyProfile();
        mapViewManagerKeyListener = new MapViewManagerKeyListener(keyProfile, mapViewManager);
    }

    public FixedLayout getContainer() {
        return container;
    }

    /**
     * Tears down what the constructor set up. Clearing the parent activity first makes every
     * collaborator drop its activity reference. The listeners and receivers are then removed and
     * the map view container is detached, so it can be added to another container. Finally the
     * remaining views are removed from this screen's container.
     */
    public void destroy() {
        setParentActivity(null);
        networkNodeListViewRouteHandler.destroy();
        this.purchaseManager.getStoreDetailsManager().removeListener(dashboardPurchaseLayerDelegate);
        this.purchaseManager.getAppProductProvider().getTileProductProvider().removeListener(this);
        this.purchaseManager.getTilesFetcher().removeListener(this);
        this.purchaseManager.getPurchasedPurchaseHandler().removeListener(this);
        this.purchaseManager.getAppProductProvider().removeListener(this);
        mapViewManager.getBaseLayerManager().getTilePurchaseLayerManager().setTilePurchaseLayerListener(null);

        elements.destroy();

        mapViewManager.getRouteManager().removeListener(this);
        mapViewManager.getWaypointManager().setListener(null);
        mapViewManager.setListener(null);
        mapViewManager.getRoutePlanner().setDashboard(null);
        recordManager.setDashboardPanelManager(null);
        mapViewManager.getRoutePlanner().setPlannerCopyrightLabel(null);
        mapViewManager.getPositionManager().getToGoDistanceManager().setListener(null);
        mapViewManager.getBaseLayerManager().getMapView().setScreenCoverHeightsProvider(null);
        recordManager.setDashboardPanelManager(null);
        mapChangeSuggestor.destroy();
        mapViewManager.getAppLayerManager().removeListener(this);
        mapViewManager.getRoutePlanner().setListener(null);

        // Each receiver registered in the constructor is unregistered here.
        localBroadcastManager.unregisterReceiver(inAppBroadCastReceiver);
        localBroadcastManager.unregisterReceiver(subscriptionsBroadCastReceiver);
        localBroadcastManager.unregisterReceiver(mapUpdatesBroadCastReceiver);

        // The map view container outlives this screen, so it is detached rather than left in a
        // container that is about to be emptied.
        ViewTools.removeFromParent(mapViewManager.getMapViewContainer());
        progressBarManager.setProgressBar(null);

        mapChangeSuggestor.destroy();
        buttonListener.destroy();
        container.removeAllViews();
        mapViewManagerKeyListener.setParentActivity(null);
    }

    // Getters

    public ProgressBarManager getProgressBarManager() {
        return progressBarManager;
    }

    public MainScreenElements getElements() {
        return elements;
    }

    // Setters

    public void setParentActivity(FragmentActivity parentActivity) {
        this.buttonListener.setParentActivity(parentActivity);
        this.mapViewManager.setParentActivity(parentActivity);
        this.mapChangeSuggestor.setParentActivity(parentActivity);
        this.elements.getFullBuyPurchaseView().setParentActivity(parentActivity);

        this.parentActivity = parentActivity;
        elements.getDashboard().getControllerView().getDashboardPanelManager().getCoordinatePanel().setParentActivity(parentActivity);
        this.mapViewManagerKeyListener.setParentActivity(parentActivity);
    }

    /**
     * The add-ons do not receive bottomOffset as their bottom inset. They get the dashboard height
     * plus 2 dp, rounded to pixels. With a pixel density of 3.0 and a dashboard of 400 px, that
     * gives 400 + round(6.0) = 406.
     */
    public void setOffsets(int leftOffset, int rightOffset, int topOffset, int bottomOffset) {
        this.leftOffset   = leftOffset;
        this.rightOffset  = rightOffset;
        this.topOffset    = topOffset;
        this.bottomOffset = bottomOffset;
        elements.setOffsets(leftOffset, rightOffset, topOffset, bottomOffset);
        mapViewManager.getMapViewAddOns().setOffsets(leftOffset, rightOffset, topOffset, elements.getDashboardHeight() + Math.round(pixelDensity * 2));
    }

    public int getTopOffset() {
        return topOffset;
    }

    /**
     * Reapplies preference-driven settings that may have changed while the screen was hidden:
     * units, angle format, spoken instructions and the key profile. It also refreshes the cache
     * label, fetches tiles if needed and resets the north arrow.
     */
    public void screenWillAppear() {
        elements.getDashboard().getControllerView().getDashboardPanelManager().layout();
        elements.getDashboard().getControllerView().setSystemOfMeasurement(preferences.getSystemOfMeasurement());
        elements.getDashboard().getControllerView().setAngleFormat(preferences.getAngleFormat());
        elements.getDashboard().getNetworkNodeListView().setEnableSpeech(preferences.getSpokenInstructions());
        mapViewManager.updateCacheLabel();
        fetchTilesIfNecessary();
        updateNorthArrowTranslation();
        this.keyProfile = preferences.getMapViewManagerKeyProfile();
        this.mapViewManagerKeyListener.setProfile(keyProfile);
    }

    // DashboardPanelListener

    @Override
    public void didSelectDashboardPanel(int dashboardPanelIndex) {
        // COORDINATE_PANEL shows the coordinates of the map center
        if (dashboardPanelIndex == DashboardPanelManager.COORDINATE_PANEL) {
            // The center indicator marks the point whose coordinates the panel shows. The panel is
            // refreshed at once so it does not show a stale value until the map next moves.
            mapViewManager.getMapViewAddOns().setMapCenterIndicatorVisibility(true);
            updateDashboardCoordinatePanel();
        } else {
            mapViewManager.getMapViewAddOns().setMapCenterIndicatorVisibility(false);
        }
    }

    // WaypointManagerListener

    @Override
    public void waypointManagerDidCreateWaypoint(DBPoint dbPoint, GPoint gpsPoint) {
        // Without an activity the created waypoint is not opened in the add screen, and this
        // callback does nothing further.
        if (parentActivity == null) {
            return;
        }
        AddWaypointActivity.start(parentActivity, dbPoint, gpsPoint);
    }

    @Override
    public void waypointManagerDidPress(Waypoint waypoint) {
        if (parentActivity == null) {
            return;
        }
        // The details screen receives the pressed waypoint together with a new FList holding the
        // manager's current waypoints.
        WaypointDetailsActivity.start(parentActivity, waypoint, new FList<>(mapViewManager.getWaypointManager().getWaypoints()));
    }

    @Override
    public void waypointManagerDidPressLong(Waypoint waypoint, MarkerIconView sender) {
        if (parentActivity == null) {
            return;
        }
        // The popup is anchored on the pressed marker view. Its listener returns true for every
        // item, so each click counts as handled even when the id matches none of the three
        // actions.
        PopupMenu popup = new PopupMenu(parentActivity, sender);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.waypoint_quick_actions, popup.getMenu());
        popup.setOnMenuItemClickListener(item -> {
            int itemId = item.getItemId();
            if (itemId == R.id.wp_qa_details) {
                WaypointDetailsActivity.start(parentActivity, waypoint, new FList<>(mapViewManager.getWaypointManager().getWaypoints()));
            } else if (itemId == R.id.wp_qa_remove_map) {
                mapViewManager.getWaypointManager().removeWaypoint(waypoint, true);
            } else if (itemId == R.id.wp_qa_share) {
                SharePopup sharePopup = new SharePopup(parentActivity);
                sharePopup.setFragmentActivity(parentActivity);
                BaseLayerManager baseLayerManager = mapViewManager.getBaseLayerManager();
                // The share popup gets the waypoint, the current base map id and the map view's
                // current scale; the other arguments are passed as null or as an empty list.
                sharePopup.showItem(waypoint, baseLayerManager.getBaseLayerMapID(), null, null, new FList<>(), baseLayerManager.getMapView().getScale(), null);
            }
            return true;
        });
        popup.show();
    }

    // RouteManagerListener

    @Override
    public void routeManagerDidPressRoute(RouteIdentifier routeIdentifierOfPressedRoute) {
        if (parentActivity == null) {
            return;
        }
        FList<Integer> lids = mapViewManager.getRouteManager().getLIDs(routeIdentifierOfPressedRoute.kind);
        if (routeIdentifierOfPressedRoute.kind == RouteKind.APP_LAYER) {
            FPair<AppLayerID, Integer> pair = routeIdentifierOfPressedRoute.extractIdentifiersOfAppLayerRoute();
            if (pair == null) {
                return;
            }
            RouteDetailsActivityParameters params = new RouteDetailsActivityParameters(
                    routeIdentifierOfPressedRoute.LID,
                    lids,
                    pair.first,
                    false);
            parentActivity.startActivity(params.createStartIntent(parentActivity));
        } else {
            RouteDetailsActivity.start(parentActivity, routeIdentifierOfPressedRoute.LID, lids);
        }
    }

    @Override
    public void routeManagerDidAdd(Route route) {
        updateDashboardRouteDistance();
    }

    @Override
    public void routeManagerDidRemoveRoute(RouteIdentifier routeIdentifier) {
        updateDashboardRouteDistance();
    }

    // MapViewManagerListener

    @Override
    public void mapViewManagerWillChangeBaseLayer() {

    }

    @Override
    public void mapViewManagerDidChangeBaseLayer() {
        mapViewManager.getBaseLayerManager().getMapView().setScreenCoverHeightsProvider(elements);
        elements.getDashboard().setModus(Dashboard.DashboardModus.NORMAL);
        fetchTilesIfTileBuyMap();
        elements.getFullBuyPurchaseView().update(mapViewManager.getBaseLayerManager().getBaseLayerMapID());
    }

    /**
     * Runs only for a tile-buy map without a valid subscription, and only when a tile purchase
     * layer exists with zero switched-on tiles. If no purchase layer exists, nothing is fetched.
     * It then asks the fetcher to fetch only if needed, unlike fetchTilesIfTileBuyMap, which
     * always calls fetchTiles.
     */
    private void fetchTilesIfNecessary() {
        // If we do not have a subscription for the selected map AND no tiles are switched on yet, fetch the tiles.
        MapID selectedBaseLayerMap = mapViewManager.getBaseLayerManager().getBaseLayerMapID();
        if (selectedBaseLayerMap.hasTileBuyPossibility()
                && !mapViewManager.getBaseLayerManager().getMapAccess().hasValidSubscription(selectedBaseLayerMap)
        ) {
            TilePurchaseLayer tilePurchaseLayer = mapViewManager.getBaseLayerManager().getTilePurchaseLayerManager().getTilePurchaseLayer();
            if (tilePurchaseLayer != null
                    && tilePurchaseLayer.getSelectedTable().numberOfSwitchedOnTiles() == 0) {
                purchaseManager.getTilesFetcher().fetchTilesIfNecessary(selectedBaseLayerMap);
            }
        }
    }

    /**
     * Has the same map and subscription test as fetchTilesIfNecessary, but skips the purchase
     * layer check and calls fetchTiles directly; it is used right after a base layer change.
     */
    private void fetchTilesIfTileBuyMap() {
        // If we do not have a subscription for the selected map, fetch the tiles.
        MapID selectedBaseLayerMap = mapViewManager.getBaseLayerManager().getBaseLayerMapID();
        if (selectedBaseLayerMap.hasTileBuyPossibility()
                && !mapViewManager.getBaseLayerManager().getMapAccess().hasValidSubscription(selectedBaseLayerMap)
        ) {
            purchaseManager.getTilesFetcher().fetchTiles(selectedBaseLayerMap);
        }
    }

    @Override
    public void mapViewManagerDidChangeCenter() {
        // COORDINATE_PANEL is recomputed only while it is visible.
        if (elements.getDashboard().getControllerView().getDashboardPanelManager().getActivePanelIndex() == DashboardPanelManager.COORDINATE_PANEL) {
            updateDashboardCoordinatePanel();
        }
        // The suggestion label is refreshed on every center change, whichever panel is active.
        updateMapChangeSuggestor();
    }

    @Override
    public void mapViewManagerDidPressPositionMarker() {
        // A press while no activity is attached is ignored.
        if (parentActivity != null) {
            ActivityTools.start(PositionActivity.class, parentActivity);
        }
    }

    /**
     * When auto-center is on and a last known GPS position exists, the panel shows that position
     * and gets null as the second point. Otherwise it shows the map center in WGS, together with
     * the true position the map's coordinate system computes from the center's XY.
     */
    private void updateDashboardCoordinatePanel() {
        DBPoint m = mapViewManager.getPositionManager().isAutoCenterOnLocation() ? locationServiceManager.getLastKnownPositionWGS() : null;
        if (m==null) {
            MapView mapView = mapViewManager.getBaseLayerManager().getMapView();
            DBPoint xyc = mapView.getXYCenter();
            m = mapView.getWGSCenter();
            GPoint g = mapView.getCoordinate().truePositionFromXY(xyc);
            elements.getDashboard().getControllerView().getDashboardPanelManager().setPositionWGS(m,g);
        } else {
            elements.getDashboard().getControllerView().getDashboardPanelManager().setPositionWGS(m,null);
        }
    }

    // State

    public MainScreenState getState() {
        MainScreenState state = new MainScreenState();
        state.isMenuOpen = elements.getDashboard().isMenuOpen();
        state.dashboardPanelIndex = elements.getDashboard().getControllerView().getDashboardPanelManager().getActivePanelIndex();
        state.coordinatePanelIndex = elements.getDashboard().getControllerView().getDashboardPanelManager().getCoordinatePanelIndex();
        return state;
    }

    public void setState(MainScreenState state) {
        Dashboard dashboard = elements.getDashboard();
        // The panel is restored before the coordinate panel index and the bottom panel. Both
        // bottom-panel branches pass false, while the menu key passes true.
        dashboard.getControllerView().getDashboardPanelManager().setPanel(state.dashboardPanelIndex, false);
        dashboard.getControllerView().getDashboardPanelManager().setCoordinatePanelIndex(state.coordinatePanelIndex);
        // An open menu is stored as BOTTOM_PANEL_MENU and a closed one as BOTTOM_PANEL_NONE. The menu key
        // also opens BOTTOM_PANEL_MENU.
        if (state.isMenuOpen) {
            dashboard.setBottomPanel(Dashboard.BOTTOM_PANEL_MENU, false);
        } else {
            dashboard.setBottomPanel(Dashboard.BOTTOM_PANEL_NONE, false);
        }
    }

    private void updateDashboardRouteDistance() {
        // Recomputed from the route manager's total length in kilometres each time, rather than
        // updated incrementally.
        elements.getDashboard().getControllerView().getDashboardPanelManager().setRouteDistance(mapViewManager.getRouteManager().totalLengthInKM());
    }

    // ExtendedLocationListener

    @Override
    public void onLocationChanged(ExtendedLocation extendedLocation) {
        // Each location update goes to both the dashboard panels and the network node list view.
        elements.getDashboard().getControllerView().getDashboardPanelManager().onLocationChanged(extendedLocation);
        elements.getDashboard().getNetworkNodeListView().didUpdateLocation(extendedLocation);
    }

    @Override
    public void didUpdateTileAccessTable(MapID forMapID, FList<Tile> tiles) {
        // Download the purchased tiles below the base level
        if (parentActivity != null) {
            Cache baseLayerCache = mapViewManager.getBaseLayerManager().getBaseLayerCache();
            TopoGPSApp
                    .getInstance(parentActivity)
                    .getPurchasedTileDownloader()
                    .downloadAllTilesBelowBaseLevel(tiles,
                            forMapID,
                            preferences.getAllowCellularTileDownload(),
                            tile -> {
                                // The cache reference is taken before the download starts and may
                                // be null, so each tile callback checks it.
                                if (baseLayerCache != null) {
                                    baseLayerCache.didDownloadTile(tile);
                                }
                            });
        }
        // Refresh the tile selections.
        if (mapViewManager.getBaseLayerManager().getBaseLayerMapID() != forMapID) {
            return;
        }
        // The base layer's access table is reloaded first; the purchase layer, when one exists,
        // reloads its own table after it.
        mapViewManager.getBaseLayerManager().reloadTileAccessTable();
        TilePurchaseLayer tilePurchaseLayer = mapViewManager.getBaseLayerManager().getTilePurchaseLayerManager().getTilePurchaseLayer();
        if (tilePurchaseLayer != null) {
            tilePurchaseLayer.reloadTileAccessTable();
        }
    }

    @Override
    public void didFailFetchingTiles(MapID mapID, TilePurchaseFetcher.TilePurchaseFetcherError error) {

    }

    @Override
    public void purchasePurchaseHandlerDidCompleteSucessfully() {
        if (parentActivity != null) {
            purchaseManager.getPurchaseInitiator().getTilePurchaseInitiator().processInternalTilePurchaseQueue(parentActivity);
        }
    }

    @Override
    public void purchasePurchaseHandlerDidCompleteWithError() {
        purchaseManager.getPurchaseInitiator().getTilePurchaseInitiator().clearInternalTilePurchaseQueue();
    }

    // AppProductProviderListener

    @Override
    public void didProvideMap(MapID mapID) {
        // Only the map currently shown as base layer updates the full-buy view; other maps are
        // compared by identity and skipped.
        if (mapID == mapViewManager.getBaseLayerManager().getBaseLayerMapID()) {
            elements.getFullBuyPurchaseView().update(mapID);
        }
    }

    @Override
    public void didProvideSubscription(MapID mapID) {
        if (mapID == mapViewManager.getBaseLayerManager().getBaseLayerMapID()) {
            // A new subscription for the shown map removes the tile purchase layer where allowed
            // and reloads the access table and the usage registerer. The dashboard then returns to
            // NORMAL mode.
            mapViewManager.getBaseLayerManager().removeTilePurchaseLayerIfAllowed();
            mapViewManager.getBaseLayerManager().reloadTileAccessTable();
            mapViewManager.getBaseLayerManager().reloadMapUsageRegisterer();
            elements.getDashboard().setModus(Dashboard.DashboardModus.NORMAL);
        }
    }

    @Override
    public void didProvideAppLayer(AppLayerID appLayerID) {
    }

    @Override
    public void didFetchTiles(MapID mapID) {
        // Fetched tiles only matter for the map currently shown; for any other map id this returns
        // before reloading anything.
        if (mapViewManager.getBaseLayerManager().getBaseLayerMapID() != mapID) {
            return;
        }
        mapViewManager.getBaseLayerManager().reloadTileAccessTable();
        TilePurchaseLayer tilePurchaseLayer = mapViewManager.getBaseLayerManager().getTilePurchaseLayerManager().getTilePurchaseLayer();
        if (tilePurchaseLayer != null) {
            tilePurchaseLayer.reloadTileAccessTable();
        }
    }

    // Purchases retrieved (from broadcast)

    public void didRetrieveInAppPurchases() {
        BaseLayerManager baseLayerManager = mapViewManager.getBaseLayerManager();
        if (baseLayerManager.isAllowedLowDetailAccessToInAccessibleMaps()) {
            // Let the tile image layer know whether we now have full access to the base layer map.
            boolean hasFullAccess = baseLayerManager.getMapAccess().hasAccess(baseLayerManager.getBaseLayerMapID());
            baseLayerManager.getMapView().getTileImageLayer().setHasFullAccess(hasFullAccess);
            baseLayerManager.getMapView().refresh();
        } else {
            if(!baseLayerManager.getMapAccess().hasAccess(baseLayerManager.getBaseLayerMapID())) {
                baseLayerManager.setBaseLayer(App.getDefaultMapID());
            }
        }
    }

    /**
     * Called by the subscriptions receiver. It acts only for a base map that can be bought by
     * subscription and has no valid subscription. In that case it reloads the access table and
     * adds a tile purchase layer if none exists.
     */
    public void didRetrieveSubscriptionPurchases() {
        MapID baseLayerMapID = mapViewManager.getBaseLayerManager().getBaseLayerMapID();
        if(!baseLayerMapID.hasSubscriptionBuyPossibility()) {
            return;
        }
        if (mapViewManager.getBaseLayerManager().getMapAccess().hasValidSubscription(baseLayerMapID)) {
            return;
        }
        // No valid subscription
        // -> Add a tile purchase layer if there is none
        mapViewManager.getBaseLayerManager().reloadTileAccessTable();
        TilePurchaseLayer tilePurchaseLayer = mapViewManager.getBaseLayerManager().getTilePurchaseLayerManager().getTilePurchaseLayer();
        if (tilePurchaseLayer == null) {
            mapViewManager.getBaseLayerManager().addTilePurchaseLayerIfNecessary();
        }
    }

    // NetworkNodeListView.Listener

    @Override
    public void networkNodeListViewDidUpdate() {
        // Lets the dashboard react to changes in the network node list view.
        elements.getDashboard().networkNodeListViewDidUpdate();
    }

    // Accessors

    public LocationPermissionsManager getLocationPermissionsManager() {
        return locationPermissionsManager;
    }

    // NorthArrow

    private void updateNorthArrowTranslation() {
        // Puts the north arrow back at zero vertical translation each time the screen appears.
        mapViewManager.getMapViewAddOns().getNorthArrow().setTranslationY(0);
    }

    // MapChangeSuggestor

    private void updateMapChangeSuggestor() {
        // The colours are set on every call. A null or empty suggestion hides the label with
        // INVISIBLE rather than GONE, so it keeps its layout space.
        SpannableString spannableString = mapChangeSuggestor.getText();
        TextView mapChangeLabel = elements.getMapChangeSuggestorView();
        mapChangeLabel.setTextColor(Color.argb(255, 230, 230, 230));
        mapChangeLabel.setLinkTextColor(Color.WHITE);
        if (spannableString != null && spannableString.length() != 0) {
            mapChangeLabel.setVisibility(View.VISIBLE);
            mapChangeLabel.setText(spannableString);
        } else {
            mapChangeLabel.setVisibility(View.INVISIBLE);
        }
    }

    // AppLayerManagerListener

    @Override
    public void appLayerManagerDidAdd(AppLayerID appLayerID) {
        // When an app layer is added, the route planner switches to that layer's preferred
        // transportation type, using the settings saved for that type. Layers with no preferred
        // type leave the method unchanged.
        TransportationType type = appLayerID.getPreferredTransportationType();
        if (type == null) {
            return;
        }
        TransportationTypeSettings settings = preferences.getTransportationTypeSettings(type);
        TransportationMethod method = new TransportationMethod(type, settings);
        mapViewManager.getRoutePlanner().setTransportationMethod(method);
    }

    @Override
    public void appLayerManagerDidRemove(AppLayerID appLayerID) {
        // The planner falls back to the layer's alternative transportation type only when its
        // current method belongs to the removed layer. The layer's planner is unloaded in every
        // case.
        if (mapViewManager.getRoutePlanner().getTransportationMethod().type.getAppLayerID() == appLayerID) {
            TransportationType type = appLayerID.getAlternativeTransportationType();
            TransportationTypeSettings settings = preferences.getTransportationTypeSettings(type);
            TransportationMethod method = new TransportationMethod(type, settings);
            mapViewManager.getRoutePlanner().setTransportationMethod(method);
        }
        mapViewManager.getRoutePlanner().getAppLayerPlannerLoader().unloadPlanner(appLayerID);
    }

    @Override
    public boolean appLayerManagerDidPress(MarkerIconView sender, NetworkPoint networkPoint, AppLayerID appLayerID) {
        TransportationType transportationType = appLayerID.getPreferredTransportationType();
        if (appLayerID != AppLayerID.HIKING_NODE_NETWORK && appLayerID != AppLayerID.BICYCLE_NODE_NETWORK) {
            return false;
        }
        if (transportationType == null) {
            return false;
        }

        // Node
        if (networkPoint.getNetworkPointType() != null) {
            if (parentActivity!=null) {
                NetworkPointDetailsActivity.startFromActivity(parentActivity, networkPoint.index, appLayerID);
            }
            return true;
        }

        // Track: offer to plan or generate a route
        if (parentActivity == null) {
            return false;
        }
        Resources res = parentActivity.getResources();
        FList<String> optionDescs = new FList<>();
        optionDescs.add(res.getString(R.string.planner_planARoute));
        optionDescs.add(res.getString(R.string.planner_generateARoute));
        OptionsDialog optionsDialog = OptionsDialog.newInstance(null, optionDescs, true, 1);
        optionsDialog.setListener((index, code) -> {
            // Index 0 is the plan option and index 1 the generate option, matching the order the
            // descriptions were added; other indices do nothing.
            switch (index) {
                case 0:
                    startRoutePlanner(transportationType, sender);
                    break;
                case 1:
                    startTourGeneratorActivity(transportationType, sender);
                    break;
            }
        });

        optionsDialog.showIfPossible(parentActivity.getSupportFragmentManager(), "planneroptions");
        return true;
    }

    @Override
    public boolean appLayerManagerDidPressRoutes(FList<Integer> routeLIDs, AppLayerID appLayerID) {
        if (parentActivity == null) {
            return false;
        }
        if (routeLIDs.size() > 0) {
            RouteDetailsActivity.start(parentActivity, routeLIDs, appLayerID);
        }
        return true;
    }

    /**
     * The tour starts at the pressed marker's position, converted from map XY to WGS, or at the
     * map center when the marker has no XY. The generator also gets the current scale, the base
     * map and the saved length and address-lookup preferences.
     */
    public void startTourGeneratorActivity(TransportationType transportationType, MarkerIconView sender) {
        if(parentActivity == null) {
            return;
        }
        DBPoint p = sender.get_xy();
        DBPoint position;
        if (p == null) {
            position = mapViewManager.getBaseLayerManager().getMapView().getWGSCenter();
        } else {
            position = mapViewManager.getBaseLayerManager().getMapView().getCoordinate().wgsFromXY(p);
        }
        double scale = mapViewManager.getBaseLayerManager().getMapView().getScale();
        MapID mapID = mapViewManager.getBaseLayerManager().getBaseLayerMapID();
        TourGeneratorActivityParameters parameters = new TourGeneratorActivityParameters(mapID, position, scale);
        parameters.initialTransportationMethod = new TransportationMethod(transportationType, preferences.getTransportationTypeSettings(transportationType));
        parameters.initialLengthInKM = preferences.getTourGeneratorLengthInKM();
        parameters.findAddressesAutomatically = preferences.getFindAddressesAutomatically();
        TourGeneratorActivity.startFromActivity(parentActivity, parameters);
    }

    /**
     * Unlike routePlannerDidTapRouteInInactiveState, this resets the main route planner and asks
     * the activity to copy the parent map view manager's contents. The pressed marker then becomes
     * the first curve point, so planning starts there. When no activity is attached, the early
     * return leaves the planner untouched.
     */
    public void startRoutePlanner(TransportationType transportationType, MarkerIconView sender) {
        final RoutePlanner routePlanner = mapViewManager.getRoutePlanner();
        if(parentActivity == null) {
            return;
        }
        TransportationMethod method = new TransportationMethod(transportationType, preferences.getTransportationTypeSettings(transportationType));
        RoutePlanActivityParameters parameters = new RoutePlanActivityParameters();
        parameters.updateParentMapViewManager = true;
        parameters.initialTransportationMethod = method;
        parameters.copyParentMapViewManagerContents = true;
        parameters.canCopyMainWaypoints = true;
        parameters.zoomToInitialState = false;           // Don't zoom; keep the original map zoom level
        parameters.resetMainRoutePlannerAfterSaving = true;
        routePlanner.reset();
        DBPoint p = sender.get_xy();
        if (p != null) {
            DBPoint pu = mapViewManager.getBaseLayerManager().getMapView().getCoordinate().wgsFromXY(p);
            CurvePointStyle style = sender.getCurvePointStyle();
            // The curve point reuses the marker's style, set so that its icon type is reset if the
            // point is moved.
            style.resetIconTypeIfMoved = true;
            routePlanner.addCurvePoint(pu, style, false, false, CurvePointAddReason.MANUAL);
        }
        RoutePlanActivity.startFromActivity(parentActivity, mapViewManager, parameters);
    }

    /**
     * Adds the marker's position as a curve point only while the planner has a map view and the
     * marker has XY. It converts through the planner's own map view, and its fourth argument to
     * addCurvePoint is true, where startRoutePlanner passes false.
     */
    private void addPointToRoutePlanner(MarkerIconView sender) {
        RoutePlanner routePlanner = mapViewManager.getRoutePlanner();
        if (routePlanner.getMapView() != null) {
            DBPoint p = sender.get_xy();
            if (p == null) {
                return;
            }
            DBPoint pu = routePlanner.getMapView().getCoordinate().wgsFromXY(p);
            CurvePointStyle style = sender.getCurvePointStyle();
            style.resetIconTypeIfMoved = true;
            routePlanner.addCurvePoint(pu, style, false, true, CurvePointAddReason.MANUAL);
        }
    }

    // MainScreenProfile

    public void applyProfile(MainScreenProfile profile) {
        // The profile is applied with the shared DisplayCoordinates instance, together with the
        // map view manager and the dashboard.
        profile.apply(mapViewManager, elements.getDashboard(), DisplayCoordinates.getInstance());
    }

    // DashboardSheet.TranslationListener

    @Override
    public void didUpdateDashboardTranslationY(float ty) {
        mapViewManager.getMapViewAddOns().getCopyrightLabel().setTranslationY(ty);
        mapViewManager.getMapViewAddOns().getMapScale().setTranslationY(ty);
    }

    @Override
    public void routePlannerDidTapRouteInInactiveState() {
        if (parentActivity == null) {
            return;
        }
        RoutePlanActivityParameters routePlanActivityParameters = new RoutePlanActivityParameters();
        routePlanActivityParameters.updateParentMapViewManager = true;
        routePlanActivityParameters.initialTransportationMethod = preferences.getTransportationMethod();
        routePlanActivityParameters.canCopyMainWaypoints = true;
        routePlanActivityParameters.zoomToInitialState = false;            // Don't zoom; keep the original map zoom level
        routePlanActivityParameters.resetMainRoutePlannerAfterSaving = true;
        RoutePlanActivity.startFromActivity(parentActivity, mapViewManager, routePlanActivityParameters);
    }

    @Override
    public void routePlannerDidUpdateUndoState() {
    }

    @Override
    public void routePlannerDidUpdateTransportationMethod() {
    }

    @Override
    public void routePlannerDidUpdateTrackState() {
    }

    @Override
    public void routePlannerDidUpdateNodeNetworkRoute(NodeNetworkRoute route) {
        // The route is collapsed before it reaches the list, tagged with this screen's
        // planned-track identifier.
        elements.getDashboard().getNetworkNodeListView().update(route.collapse(), PLANNED_TRACK_UNIQUE_ID);
    }

    @Override
    public void routePlannerDidUpdateRouteCalculator() {
    }

    @Override
    public void routePlannerDidFailPlanning(
            RouteCalculatorType routeCalculatorType,
            RouteRequest routeRequest,
            int trackIndex,
            RoutePlannerZoomModus routePlannerZoomModus,
            RouteCalculatorError error) {

        // The activity is captured once, so the null check and the resource lookup use the same
        // reference.
        FragmentActivity activity = parentActivity;
        if (activity == null) {
            return;
        }

        Resources res = activity.getResources();
        RoutePlannerReplanSuggestion replanSuggestion = RoutePlannerReplanSuggestion.createReplanSuggestion(routeCalculatorType, routeRequest.getTransportationMethod());
        if (replanSuggestion != null) {
            CancelOkDialog dialog = CancelOkDialog.newInstance(
                    error.getDescription(res),
                    String.format(res.getString(R.string.planner_replanUsing), "'" + replanSuggestion.getTransportationMethod().type.getName(res) + "'"),
                    res.getString(R.string.general_Cancel),
                    String.format(res.getString(R.string.planner_replanUse), replanSuggestion.getTransportationMethod().type.getName(res)),
                    1);

            final RoutePlanner routePlanner = mapViewManager.getRoutePlanner();
            dialog.setListener(new CancelOkDialogListener() {

                @Override
                public void didPressOk(int id) {
                    routePlanner.plan(trackIndex, replanSuggestion.getTransportationMethod(), replanSuggestion.getRouteCalculatorType(), routePlannerZoomModus);
                }

                @Override
                public void didPressCancel(int id) {
                    routePlanner.markValid(trackIndex);
                }
            });
            dialog.showIfPossible(parentActivity.getSupportFragmentManager(), "REPLAN");
        } else {
            showToast(error.getDescription(res));
        }
    }

    /**
     * Shows a short toast centred on the screen, or nothing while no activity is attached.
     */
    private void showToast(String msg) {
        FragmentActivity parentActivity = this.parentActivity;
        if (parentActivity == null) {
            return;
        }

        Toast toast= Toast.makeText(parentActivity, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
    }

    // Interacting with external devices and volume keys

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                getElements().getDashboard().setBottomPanel(Dashboard.BOTTOM_PANEL_MENU, true);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if(processVolumeAction(keyProfile.upVolumeButtonAction)) {
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if(processVolumeAction(keyProfile.downVolumeButtonAction)) {
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_ESCAPE: {
                return keyProfile.externalInputDevice == ExternalInputDevice.WUNDERLINQ;
            }
        }
        // Visible area of MapView on screen is not the same as the MapView total height
        // since the Dashboard is partially overlapping.
        // Pass the height covered by the dashboard to the mapViewManagerKeyListener.
        mapViewManagerKeyListener.setScreenBottomCoverHeight(elements.getDashboard().getHeight() - elements.getDashboard().getTranslationY());
        return mapViewManagerKeyListener.onKeyUp(keyCode, event);
    }

    /**
     * OPEN_CAMERA and SAVE_CURRENT_LOCATION both return true, even when no location or activity
     * exists or saving fails, so the key counts as handled. Every other action returns false.
     */
    private boolean processVolumeAction(VolumeButtonAction action) {
        switch (action) {
            case OPEN_CAMERA: {
                buttonListener.startCamera();
                return true;
            }
            case SAVE_CURRENT_LOCATION: {
                Waypoint waypoint = createWaypointWithCurrentLocation();
                if (waypoint != null && parentActivity!=null) {
                    // The cache is closed by try-with-resources. The waypoint is saved to the
                    // metadata cache before it is added to the map, so a failed save also skips
                    // the map add.
                    try(WaypointCache cache = userData.createWaypointCache()) {
                        cache.getMetadataCache().saveItem(waypoint);
                        mapViewManager.getWaypointManager().addWaypoint(waypoint, true, true);
                    } catch (Exception ex) {
                        // Ignored: the waypoint is not saved
                    }
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int i, KeyEvent event) {
        // Repeated, long-press and key-down events are not inspected here and go straight to the
        // key listener.
        return mapViewManagerKeyListener.onKeyMultiple(keyCode, i, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return mapViewManagerKeyListener.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mapViewManagerKeyListener.onKeyDown(keyCode, event);
    }

    // Volume button action: to save current location

    private Waypoint createWaypointWithCurrentLocation() {
        // Returns null when no location is known yet. Otherwise the waypoint gets that location's
        // WGS position and one timestamp used for both creation and update. Altitude is copied
        // only when it is above mean sea level, and the title is the short date and time in the
        // default locale.
        ExtendedLocation l = locationServiceManager.getLastKnownLocation();
        if (l == null) {
            return null;
        }
        Waypoint w = new Waypoint();
        w.setPositionWGS(l.getPositionWGS());
        Date now = new Date();
        w.setCreationDate(now);
        w.setUpdatedDate(w.getCreationDate());
        if(l.hasAltitudeAboveMeanSeaLevel()) {
           w.setAltitude(l.getAltitudeAboveMeanSeaLevel());
        }
        double accuracy = l.getLocation().getAccuracy();
        // Android's Location reports 0 when it has no horizontal accuracy, so 0 leaves both
        // accuracy fields unset. Any other value is used for both directions.
        if (accuracy != 0) {
            w.setHorizontalAccuracyParallelToDirection(accuracy);
            w.setHorizontalAccuracyPerpendicularToDirection(accuracy);
        }
        w.setTitle(DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(now));
        return w;
    }

    // Broadcast receivers

    private class InAppBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            didRetrieveInAppPurchases();
        }
    }

    private class SubscriptionsBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            didRetrieveSubscriptionPurchases();
        }
    }

    private class MapUpdatesBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A map update broadcast makes the base layer reload its cache.
            mapViewManager.getBaseLayerManager().reloadBaseLayerCache();
        }
    }
}
