package nl.teltevex.topogps.mapviewmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.widget.PopupMenu;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.App;
import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.cache.CacheActivity;
import nl.teltevex.topogps.cache.CacheDirectories;
import nl.teltevex.topogps.cache.CacheFilledListener;
import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.record.RecordActivity;
import nl.teltevex.topogps.location.record.RecordManager;
import nl.teltevex.topogps.location.record.RecordPathManager;
import nl.teltevex.topogps.main.screen.addons.dashboard.ToGoDistanceManager;
import nl.teltevex.topogps.mapaddons.TopoButtonListener;
import nl.teltevex.topogps.mapinfo.CopyrightActivity;
import nl.teltevex.topogps.mapinfo.MapErrorActivity;
import nl.teltevex.topogps.mapinfo.MapLegendActivity;
import nl.teltevex.topogps.mapinfo.mapfeedback.MapFeedbackSettings;
import nl.teltevex.topogps.mapviewmanager.drawing.DrawingManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerConfiguration;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerManager;
import nl.teltevex.topogps.mapviewmanager.map.MapType;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaries;
import nl.teltevex.topogps.mapviewmanager.map.mapusage.MapUsageRegisterers;
import nl.teltevex.topogps.mapviewmanager.mapview.MapScrollView;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.Corner;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.route.RouteKind;
import nl.teltevex.topogps.route.RouteManager;
import nl.teltevex.topogps.routeplanner.RoutePlanner;
import nl.teltevex.topogps.routeplanner.RoutePlannerStateListener;
import nl.teltevex.topogps.tools.network.NetworkConnectionInterface;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointManager;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * MapViewManager manages a MapView. Main activities:
 * <p>
 * -Configure MapView
 * <p>
 * -Setting base layer
 * <p>
 * -Managing position marker: auto-center and auto-rotate
 * <p>
 * -Managing add-ons: copyright, map scale and TopoButtons
 * <p>
 * -Managing recordPath in response to setRecordManager
 * <p>
 * -Managing cache label
 * <p>
 * -Managing allowWaypointCreation and allowSingleTapZoom
 * <p>
 * -Managing getting and setting of MapViewState
 * <p>
 * MapViewManager notifies MapViewManagerListener the following events:
 * - MapViewManagerWillChangeBaseLayer
 * - MapViewManagerDidChangeBaseLayer
 * - MapViewManagerDidChangeCenter
 * - MapViewManagerDidPressPositionMarker
 * <p>
 * About long-presses:
 * <p>
 * -In the map view, these are used on RoutePlanner and WaypointManager.
 * <p>
 * -WaypointManager can create a Waypoint if allowWaypointCreation is true.
 * <p>
 * About single-taps on the map.
 * <p>
 * Sequence of single-taps catches:
 * <p>
 * -If routePlanner is active,
 * catch single-tap in RoutePlanner to add a waypoint to a route or insert a waypoint into a route
 * <p>
 * -catch single-tap in WaypointManager to set one waypoint as the selected waypoint
 * <p>
 * -catch single-tap to show info on an icon
 * <p>
 * -catch single-tap on the recorded path: activate Record screen.
 * <p>
 * -if routePlanner is not active,
 * catch single-tap in RoutePlanner to show info on a route or to add a waypoint to a route
 * <p>
 * -catch single-tap on all other Routes: set this route as the single selected route
 * <p>
 * -catch single-tap on TileDownloadingLayer
 * <p>
 * -catch single-tap to zoom If allowSingleTapZoom is true
 */

public class MapViewManager implements
        BaseLayerManagerListener,
        MapScrollView.TileViewEventListener,
        CacheFilledListener,
        TopoButtonListener,
        RoutePlannerStateListener,
        View.OnClickListener
{
    // -----------------------------------------------------------------------------------------------------
    // region Members, Initialisation and Destruction
    // -----------------------------------------------------------------------------------------------------

    private FormatSystemOfMeasurement systemOfMeasurement = FormatSystemOfMeasurement.METRIC;
    private AngleFormat angleFormat = AngleFormat.DEGREES;

    private Activity parentActivity = null; // Used to start following activities:
    // -CopyrightActivity
    // -CacheActivity
    // -RecordActivity
    // -MapLegendActivity
    // -MapErrorActivity

    private RecordManager recordManager = null;
    private RecordPathManager recordPathManager = null;

    private boolean showNorthAngleIfMapIsNotRotated = false;

    private boolean allowWaypointCreation = false;
    private boolean allowSingleTapZoom = false;
    private boolean computeToGoDistances = false;
    private boolean includeLicenseDescription = false;

    private MapViewManagerListener listener;

    private final FixedLayout mapViewContainer;
    private final WaypointManager waypointManager;
    private final RouteManager routeManager;
    private final DrawingManager drawingManager;
    private final RoutePlanner routePlanner;

    private final BaseLayerManager baseLayerManager;
    private final AppLayerManager appLayerManager;
    private final MapViewPositionManager positionManager;

    private boolean showCacheLabel;

    private final MapViewAddOns addOns;

    private boolean allowAdditionalZoomingIn = false;

    private MapStyle mapStyle;


    public MapViewManager(Context context,
                          BaseLayerManagerParameters parameters,
                          InitialMapViewManagerStyle initialMapViewManagerStyle,
                          BaseMapAccess mapAccess,
                          MapBoundaries mapBoundaries,
                          CacheDirectories cacheDirectories,
                          NetworkConnectionInterface networkConnection,
                          MapUsageRegisterers mapUsageRegisterer,
                          Preferences preferences)
    {

        // MapStyle
        this.mapStyle = initialMapViewManagerStyle.mapStyle;

        // Views
        mapViewContainer = new FixedLayout(context, true);

        // Database managers
        waypointManager = new WaypointManager(initialMapViewManagerStyle.waypointStyleResolver);
        routeManager = new RouteManager(waypointManager, preferences);

        // Drawing manager
        drawingManager = new DrawingManager();

        // Route planner
        routePlanner = new RoutePlanner(context, preferences, parameters.computeAsynchronously);
        routeManager.setComputePathsAsynchronously(parameters.computeAsynchronously);

        baseLayerManager = new BaseLayerManager(   context,
                                                   parameters,
                                                   mapAccess,
                                                   mapBoundaries,
                                                   mapViewContainer,
                                                   cacheDirectories,
                                                   networkConnection,
                                                   mapUsageRegisterer);

        appLayerManager = new AppLayerManager(context, mapAccess);

        positionManager = new MapViewPositionManager(context,baseLayerManager.getMapView());
        positionManager.getPositionMarker().setOnClickListener(this);
        positionManager.setPositionMarkerColor(initialMapViewManagerStyle.positionMarkerColor);

        // Put these managers in layers (MapView) that can only act when a base layer is active (not when there is no base layer)
        waypointManager.setMapView(baseLayerManager.getMapView());
        routeManager.setMapView(baseLayerManager.getMapView());
        routePlanner.setMapView(baseLayerManager.getMapView());
        routePlanner.didChangeBaseLayer();
        routePlanner.addStateListener(this);
        drawingManager.setMapView(baseLayerManager.getMapView());
        drawingManager.didChangeBaseLayer();
        appLayerManager.setMapView(baseLayerManager.getMapView());

        baseLayerManager.setListener(this);
        baseLayerManager.getMapView().addTileViewEventListener(this);

        // Now, create addOns
        this.showCacheLabel = parameters.manageCache;

        // The add-ons are created after the map view has been placed in the container.
        // bringToFront then keeps them above the map.
        addOns  = new MapViewAddOns(context,mapViewContainer, parameters.pixelDensity,preferences.getSystemOfMeasurement());
        // Tapping the north arrow resets the rotation to the base rotation, anchored at the view
        // center.
        addOns.getNorthArrow().setOnClickListener(view -> {
            getBaseLayerManager().getMapView().setRotationAnchorAtCenter();
            getBaseLayerManager().getMapView().setRotationAngleRelativeToBaseRotation(0,true);
        });

        addOns.getMapScale().setProjectionParameters(baseLayerManager.getMap().getProjectionParameters());
        addOns.bringToFront();
        addOns.setTopoButtonListener(this);
        // now, the routePlanner is ready for action
        routePlanner.setPreferredRouteCalculatorType(baseLayerManager.getMap().getPreferredRouteCalculatorType());

        mapViewContainer.setLayoutChangedListener(this::didChangeLayout);
        baseLayerManager.getMapView().setVerticalAnchorOffsetListener(addOns::setMapCenterVerticalTranslation);

        // now, the map view is configured, immediately set some settings that are not base-layer specific:
        setSystemOfMeasurement(preferences.getSystemOfMeasurement());
        setAngleFormat(preferences.getAngleFormat());
        updateMapColorFilter();
        appLayerManager.setWorkAsynchronously(parameters.computeAsynchronously);
        setAllowAdditionalZoomingIn(preferences.getAllowAdditionalMapZooingIn());
    }

    public void setMapStyle(MapStyle mapStyle)
    {
        this.mapStyle = mapStyle;
        updateMapColorFilter();
        // The view is cleared and resumed so that tiles already drawn are rendered again with the
        // new color filter.
        baseLayerManager.getMapView().clear();
        baseLayerManager.getMapView().resume();
    }

    public MapStyle getMapStyle() {
        return mapStyle;
    }

    public void setAllowAdditionalZoomingIn(boolean allowAdditionalZoomingIn) {
        this.allowAdditionalZoomingIn = allowAdditionalZoomingIn;
        baseLayerManager.getMapView().setAllowAdditionalZoomingIn(allowAdditionalZoomingIn);
    }

    public void setMapViewCopyrightPosition(Corner corner)
    {
        addOns.setMapViewCopyrightPosition(corner);
    }

    public void setShowCacheLabel(boolean showCacheLabel) {
        this.showCacheLabel = showCacheLabel;
        // The label is refreshed before it is shown, so it never appears with a stale percentage.
        if (showCacheLabel) {
            updateCacheLabel();
            addOns.getCacheLabel().setVisibility(View.VISIBLE);
        } else {
            addOns.getCacheLabel().setVisibility(View.INVISIBLE);
        }
    }

    public void setComputeToGoDistances(boolean computeToGoDistances) {
        this.computeToGoDistances = computeToGoDistances;
        ToGoDistanceManager toGoDistanceManager = positionManager.getToGoDistanceManager();
        // The ToGoDistanceManager is registered in two places, the route manager and the route
        // planner, and both must be switched on or off together.
        if (computeToGoDistances) {
            routeManager.addListener(toGoDistanceManager);
            routePlanner.setToGoDistanceManager(toGoDistanceManager);
        } else {
            routeManager.removeListener(toGoDistanceManager);
            routePlanner.setToGoDistanceManager(null);
        }
    }

    public void setSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement) {
        this.systemOfMeasurement = systemOfMeasurement;
        addOns.getMapScale().setSystemOfMeasurement(systemOfMeasurement);
        routeManager.setSystemOfMeasurement(systemOfMeasurement);
        routePlanner.setSystemOfMeasurement(systemOfMeasurement);
        baseLayerManager.getMapView().getMapRuler().setSystemOfMeasurement(systemOfMeasurement);
        updateMapScale();
    }

    public void setAngleFormat(AngleFormat angleFormat) {
        this.angleFormat = angleFormat;
        routeManager.setAngleFormat(angleFormat);
        routePlanner.setAngleFormat(angleFormat);
        baseLayerManager.getMapView().getMapRuler().setAngleFormat(angleFormat);
    }

    public void setParentActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public void setAllowWaypointCreation(boolean allowWaypointCreation) {
        this.allowWaypointCreation = allowWaypointCreation;
        // Only the listener is refreshed here. The long-press threshold keeps its previous value.
        baseLayerManager.getMapView().setTileViewLongPressListener(getMapViewLongPressListener());
    }

    public void setAllowSingleTapZoom(boolean allowSingleTapZoom) {
        this.allowSingleTapZoom = allowSingleTapZoom;
    }

    public void setShowNorthAngleIfMapIsNotRotated(boolean showNorthAngleIfMapIsNotRotated) {
        this.showNorthAngleIfMapIsNotRotated = showNorthAngleIfMapIsNotRotated;
        updateNorthArrowDirection();
    }

    public void setIncludeLicenseDescription(boolean includeLicenseDescription)
    {
        this.includeLicenseDescription = includeLicenseDescription;
        updateMapCopyrightTitle();
    }

    public void setListener(MapViewManagerListener listener) {
        this.listener = listener;
    }

    public FixedLayout getMapViewContainer() {
        return mapViewContainer;
    }

    public void destroy()
    {
        // Remove all listeners
        baseLayerManager.getMapView().setTileViewLongPressListener(null);
        // Listeners are removed before the map view and the managers are destroyed, so no callback
        // reaches an object that has already been torn down.
        baseLayerManager.getMapView().removeTileViewEventListener(this);
        baseLayerManager.getMapView().getTileImageLayer().destroy();
        routeManager.removeListener(positionManager.getToGoDistanceManager());
        baseLayerManager.setListener(null);
        // The cache can be null. The listener can only be removed from a cache that exists.
        if (baseLayerManager.getBaseLayerCache() != null) baseLayerManager.getBaseLayerCache().removeCacheFilledListener(this);
        routePlanner.setToGoDistanceManager(null);
        addOns.setTopoButtonListener(null);
        parentActivity = null;
        // Remove RecordManager and RecordPathManager
        removeRecordPathManagerFromRecordManagerIfPossible();
        recordPathManager = null;
        recordManager = null;
        appLayerManager.destroy();
        routePlanner.removeStateListener(this);
        routePlanner.destroy();
        baseLayerManager.getMapView().destroy();
        waypointManager.destroy();
        baseLayerManager.getTilePurchaseLayerManager().destroy();
        this.listener = null;
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region Getters
    // -----------------------------------------------------------------------------------------------------

    public RouteManager getRouteManager() {
        return routeManager;
    }
    public DrawingManager getDrawingManager() {
        return drawingManager;
    }
    public WaypointManager getWaypointManager() {
        return waypointManager;
    }
    public BaseLayerManager getBaseLayerManager() {
        return baseLayerManager;
    }
    public MapViewPositionManager getPositionManager() {
        return positionManager;
    }
    public RoutePlanner getRoutePlanner() {
        return routePlanner;
    }
    public MapViewAddOns getMapViewAddOns() {
        return addOns;
    }
    public AppLayerManager getAppLayerManager() {
        return appLayerManager;
    }
    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region Manage RecordManager. Manage RecordPathManager factory
    // -----------------------------------------------------------------------------------------------------

    public void setRecordManager(RecordManager recordManager) {
        // The path manager is detached from the old RecordManager before the new one is stored.
        // Otherwise the old manager would keep drawing on this map's path layer.
        removeRecordPathManagerFromRecordManagerIfPossible();
        this.recordManager = recordManager;
        addRecordPathManagerToRecordManagerIfPossible();
    }

    public RecordPathManager getRecordPathManager() {return recordPathManager;}

    // Record a path on the chart during recording a track in RecordActivity
    private void removeRecordPathManagerFromRecordManagerIfPossible() {
        // Both must be set for there to be anything to detach. recordPathManager itself is left in
        // place.
        if (recordManager == null) return;
        if (recordPathManager == null) return;
        recordManager.removePathManager(recordPathManager);
    }

    private void addRecordPathManagerToRecordManagerIfPossible() {
        if (recordManager == null) return;
        // Each call creates a new RecordPathManager. It captures the current path layer, map ID
        // and system of measurement at this moment, so a base-layer change has to rebuild it.
        recordPathManager = new RecordPathManager(baseLayerManager.getMapView().getPathLayer(),
                baseLayerManager.getMapView().getPixelDensity(),
                baseLayerManager.getBaseLayerMapID(),
                systemOfMeasurement);
        recordManager.addPathManager(recordPathManager);
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region baseLayerManagerWillChangeBaseLayer/baseLayerManagerDidChangeBaseLayer
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void baseLayerManagerWillChangeBaseLayer() {
        // The listener hears about the change before anything is detached, so it still sees the
        // old map view.
        if (listener != null) listener.mapViewManagerWillChangeBaseLayer();
        // remove RecordPathManager from RecordManager
        removeRecordPathManagerFromRecordManagerIfPossible();
        // Remove listeners from TileViewEventListeners and sub-objects
        baseLayerManager.getMapView().removeTileViewEventListener(this);
        baseLayerManager.getMapView().setTileViewLongPressListener(null);
        waypointManager.willChangeBaseLayer();
        appLayerManager.willChangeBaseLayer();
        routeManager.removeAllPaths();
        positionManager.willChangeBaseLayer();
        routePlanner.willChangeBaseLayer();
        drawingManager.willChangeBaseLayer();
    }

    @Override
    public void baseLayerManagerDidChangeBaseLayer() {
        // Set parameters for new base layer
        MapView mapView = baseLayerManager.getMapView();
        // Each manager gets the new map view before its didChangeBaseLayer call, so that call
        // works on the new view.
        waypointManager.setMapView(mapView);
        routeManager.setMapView(mapView);
        positionManager.setMapView(mapView);
        routePlanner.setMapView(mapView);
        appLayerManager.setMapView(mapView);
        drawingManager.setMapView(mapView);
        waypointManager.didChangeBaseLayer();
        routePlanner.didChangeBaseLayer();
        appLayerManager.didChangeBaseLayer();
        drawingManager.didChangeBaseLayer();
        // These are the paths removed in baseLayerManagerWillChangeBaseLayer, now drawn on the new
        // map view.
        routeManager.addAllPaths();
        // The ruler belongs to the new map view and starts without these settings, so the stored
        // values are copied over.
        mapView.getMapRuler().setSystemOfMeasurement(systemOfMeasurement);
        mapView.getMapRuler().setAngleFormat(angleFormat);
        mapView.setAllowAdditionalZoomingIn(allowAdditionalZoomingIn);
        // Add back listeners to TileViewEventListeners and sub-objects
        baseLayerManager.getMapView().addTileViewEventListener(this);
        if (baseLayerManager.getBaseLayerCache()!=null) {
            // The cache can be null for some base layers. Only a cache that exists can notify this
            // manager when it is filled.
            baseLayerManager.getBaseLayerCache().addCacheFilledListener(this);
        }
        routePlanner.setPreferredRouteCalculatorType(baseLayerManager.getMap().getPreferredRouteCalculatorType());
        addOns.bringToFront();
        addOns.getMapScale().setProjectionParameters(baseLayerManager.getMap().getProjectionParameters());
        updateMapScale();
        updateMapCopyrightTitle();
        // A fresh RecordPathManager is built, bound to the new view's path layer, pixel density
        // and map ID.
        addRecordPathManagerToRecordManagerIfPossible();

        // update map view manager map view long press listener
        updateMapViewLongPressListener();

        // The listener is notified only after the new map view is fully wired up.
        if (listener != null) listener.mapViewManagerDidChangeBaseLayer();

        // The new map view needs its own vertical anchor listener so that the add-ons stay aligned
        // with the map center.
        baseLayerManager.getMapView().setVerticalAnchorOffsetListener(addOns::setMapCenterVerticalTranslation);

        // The map type can change with the base layer. Aerial imagery switches the add-ons to the
        // dark scheme.
        updateMapColorFilter();
    }

    /**
     * The route planner takes precedence over waypoint creation. Returning null leaves the map
     * view without a long-press listener.
     */
    private MapScrollView.TileViewLongPressListener getMapViewLongPressListener() {
        if (routePlanner.isActive()) {
            return routePlanner;
        }
        if (allowWaypointCreation) {
            return waypointManager;
        }
        return null;
    }

    /**
     * An active route planner uses half the long-press threshold of normal browsing: 200 instead
     * of 400.
     */
    private int getMapViewLongPessTimeThreshold() {
        if (routePlanner.isActive()) {
            return 200;
        } else {
            return 400;
        }
    }

    /**
     * This must run whenever the planner state, allowWaypointCreation or the map view changes,
     * because the listener and the threshold are both derived from that state.
     */
    private void updateMapViewLongPressListener() {
        baseLayerManager.getMapView().setTileViewLongPressListener(getMapViewLongPressListener());
        baseLayerManager.getMapView().setLongPressTimeThreshold(getMapViewLongPessTimeThreshold());
    }
    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region onStart: update addONs
    // -----------------------------------------------------------------------------------------------------

    public void onStart() {
        updateMapCopyrightTitle();
        updateMapScale();
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region MapScrollView.TileViewEventListener
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void onFingerUp(int x, int y) {
        updateCacheLabel();
    }

    @Override
    public void onFingerDown(int x, int y) {
    }

    @Override
    public void onDrag(int x, int y) {
        // The user has manually moved the center of the map, so set "auto-center on location" off
        positionManager.setAutoCenterOnLocation(false);
        // when autoRotateToDirection, the user must manually disable this to prevent change of map center by auto center on location.
        positionManager.setAutoRotateToDirection(false, false, 0);
        // Listener must know the user has changed the center of the map
        if (listener != null) listener.mapViewManagerDidChangeCenter();
    }

    @Override
    public void onZoomStart(double scale) {
    }

    @Override
    public void onZoomComplete(double scale) {
        updateCacheLabel(); // user might have scrolled/zoomed on the tilesDB, therefore the Cache button must be updated.
    }

    @Override
    public void onScaleChanged(double scale) {
        addOns.getMapScale().update(baseLayerManager.getMapView().getXYBounds(), scale);
        positionManager.setScale(scale);
    }

    @Override
    public void onPinchStart(int x, int y) {
    }

    @Override
    public void onPinch(int x, int y) {
    }


    @Override
    public void onPinchComplete(int x, int y) {
    }


    @Override
    public void onDetailLevelChanged() {
        updateMapCopyrightTitle(); //New copyright notice can be provided at a different detail level, for example copyright can depend on zoom level.
    }

    @Override
    public void onTap(Point screenPoint, Point touchPoint)
    {
        // convert from screen point to the raw mapView layer point
        MapView mapView = baseLayerManager.getMapView();
        double scale = mapView.getScale();
        int level = mapView.getLevel();
        DBPoint screenDBPoint = new DBPoint(screenPoint.x,screenPoint.y);
        // Every handler below gets the point in unrotated map-layer coordinates, so hit tests stay
        // correct while the map is rotated. The handlers run in a fixed priority order and the
        // first one that returns true consumes the tap.
        DBPoint mapPoint = mapView.getRotableLayer().xyFromParentCoordinates(screenDBPoint);

        // 1. catch intended single tap on a route handled through RoutePlanner to add a waypoint to a route
        // or insert a waypoint into a route
        if (routePlanner.isActive()) {
            // While planning, the route planner gets the tap before waypoints, icons and routes,
            // so a tap near an existing waypoint still edits the route.
            if (routePlanner.mapViewDidPressSingleTap(mapPoint,scale,level,parentActivity)) {
                return; // tap caught by routePlanner
            }
        }

        // 2. catch intended single tap on a waypoint: set one waypoint as the selected waypoint
        if (waypointManager.mapViewDidPressSingleTap(mapPoint, scale, level)) {
            return; // tap caught by waypointManager
        }

        // 3. catch intended single tap on an icon: show info on icon
        if (appLayerManager.mapViewDidPressSingleTapOnIcon(mapPoint,scale,level)) {
            return; // tap caught by appLayerManager
        }

        // 4. catch intended single tap on the recorded path: activate Record screen.
        if (recordPathManager!=null) {
            if (recordPathManager.mapViewDidPressSingleTap(mapPoint,scale,level)) {
                // The tap counts as handled even without a parent activity, so it never reaches
                // the routes or the zoom fallback below.
                if (parentActivity != null) {
                    Intent intent = new Intent(parentActivity, RecordActivity.class);
                    parentActivity.startActivity(intent);
                }
                return; // tap caught by recordPathManager
            }
        }

        // 5. if routePlanner is not active:
        // - catch intended single tap on a route handled through RoutePlanner to show info on a route or to add a waypoint to a route
        if (!routePlanner.isActive()) {
            // With the planner inactive it is asked again, but only after waypoints, icons and the
            // recorded path have had their chance.
            if (routePlanner.mapViewDidPressSingleTap(mapPoint,scale,level,parentActivity)) {
                return; // tap caught by routePlanner
            }
        }

        // 6. catch intended single tap on route: set this route as the single selected route
        // - catch intended single tap on all other Routes
        if (routeManager.mapViewDidPressSingleTap(mapPoint,scale,level)) {
            return; // tap caught by routeManager
        }

        // 7. catch intended single tap on a route of an app layer
        if (appLayerManager.mapViewDidPressSingleTapOnRoute(mapPoint,scale,level)) {
            return; // tap caught by appLayerManager
        }

        // 8. catch intended single tap on TileDownloadingLayer
        if (baseLayerManager.getTilePurchaseLayerManager().mapViewDidPressSingleTap(mapPoint,scale,level)) {
            return; // tap caught by downloadLayerManager
        }

        //9. if nothing is caught:
        //catch single-tap to zoom If allowSingleTapZoom is true
        if (allowSingleTapZoom && !routePlanner.isActive()) {
            // A tap zooms only when no earlier handler claimed it and the route planner is
            // inactive. The lower half of the view zooms in and the upper half zooms out: with a
            // height of 800, a tap at y = 500 gives 1000 > 800 and zooms in, while y = 400 gives
            // 800, which is not greater, and zooms out.
            if (touchPoint.y*2 > mapView.getHeight()) {
                // bottom tap
                mapView.zoomIn();
            } else {
                // top tap
                mapView.zoomOut();
            }
        }
    }

    @Override
    public void onDoubleTap(int x, int y) {
    }

    @Override
    public void onFling(int startX, int startY, int endX, int endY) {
        if (listener != null) listener.mapViewManagerDidChangeCenter();
    }

    @Override
    public void onFlingComplete(int x, int y) {
        updateCacheLabel(); // user might have scrolled/zoomed on the tilesDB, therefore the Cache button must be updated.
    }

    @Override
    public void onBoundsChanged(DBRect rect, boolean fromUserGesture) {
        addOns.getMapScale().update(rect, baseLayerManager.getMapView().getScale());
        // Auto-center and auto-rotate are turned off only for user gestures. Programmatic moves,
        // such as auto-centering itself, keep them on.
        if (fromUserGesture) {
            // The user has manually moved the center of the map, so set "auto-center on location" off
            positionManager.setAutoCenterOnLocation(false);
            // when autoRotateToDirection, the user must manually disable this to prevent change of map center by auto center on location.
            positionManager.setAutoRotateToDirection(false, false, 0);
        }
        updateCacheLabel();
        updateNorthArrowDirection();
        if (listener!= null) listener.mapViewManagerDidChangeCenter();
    }

    @Override
    public void onScrollChanged(int x, int y) {
        updateNorthArrowDirection();
        if (listener!= null) listener.mapViewManagerDidChangeCenter();
    }

    @Override
    public void onRenderStart() {
    }

    @Override
    public void onRenderComplete() {
        updateCacheLabel();
        updateMapCopyrightTitle();
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region AddState listener for RoutePlanner
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void routePlannerDidBecomeActive() {
        updateMapViewLongPressListener();
    }

    @Override
    public void routePlannerDidBecomeInActive() {
        updateMapViewLongPressListener();
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region setNorthArrowDirection
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void didRotate() {
        updateNorthArrowDirection();
    }

    private void updateNorthArrowDirection() {
        MapView mapView = baseLayerManager.getMapView();

        if (!showNorthAngleIfMapIsNotRotated) { // User wants to show the north angle arrow only if the map is rotated
            // Visibility is managed here only when the arrow should be hidden while the map is
            // unrotated. An angle whose magnitude is below 0.5 counts as unrotated. When
            // showNorthAngleIfMapIsNotRotated is true, visibility is not changed here.
            if (Math.abs(mapView.getRotationAngleRelativeToBaseRotation()) < 0.5) { // Map is not rotated relative to its base rotation
                addOns.getNorthArrow().setVisibility(View.INVISIBLE); // hide North arrow
            } else {
                addOns.getNorthArrow().setVisibility(View.VISIBLE);
            }
        }
        // The arrow's rotation is updated even while it is hidden, so it is already correct when
        // it becomes visible.
        addOns.getNorthArrow().setRotation((float)mapView.getTrueNorthAngleAtCenterInDegreesRelativeToScreenTop());
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region updateCacheLabel
    // -----------------------------------------------------------------------------------------------------

    public void updateCacheLabel() {
        if (!showCacheLabel) return;
        Cache cache = baseLayerManager.getBaseLayerCache();
        if (cache == null) return;
        // The percentage is cleared until the cache table has been filled. cacheIsFilled triggers
        // a new update once it is.
        if (!cache.hasFilledCacheTable()) {
            addOns.setCachePercentage(null);
            return;
        }
        // The percentage is computed only below level 10. At level 10 and above the label keeps
        // whatever value it had before.
        if (baseLayerManager.getMapView().getLevel() < 10) {
            // not possible to compute cache percentage on too high level.
            DBRect xyBounds = baseLayerManager.getMapView().getXYBounds();
            // An empty or degenerate bounds rectangle, such as one with width 0 before the first
            // layout, clears the percentage instead of computing it.
            if ((xyBounds.getWidth() > 0) && (xyBounds.getHeight() > 0)) {
                addOns.setCachePercentage(cache.percentageCachedInXYrect(xyBounds));
            } else {
                // unable to compute percentage
                addOns.setCachePercentage(null);
            }
        }
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region updateMapCopyrightTitle
    // -----------------------------------------------------------------------------------------------------

    public void updateMapCopyrightTitle() {
        int zoomLevel = baseLayerManager.getMapView().getZoomLevel();
        String copyrightTitle;
        if (baseLayerManager.getMap().hasSubMaps()) {
            copyrightTitle = baseLayerManager.getMap().getCopyright(baseLayerManager.getMapView().getXYBounds(), zoomLevel,
                                                                    baseLayerManager.getSubMapRegionTables(),includeLicenseDescription);
        } else {
            copyrightTitle = baseLayerManager.getMap().getCopyright(zoomLevel,includeLicenseDescription);
        }
        addOns.setMapCopyright(copyrightTitle);
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region updateMapScale
    // -----------------------------------------------------------------------------------------------------

    public void updateMapScale() {
        addOns.getMapScale().update(baseLayerManager.getMapView().getXYBounds(), baseLayerManager.getMapView().getScale());
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region topoButtonClicked
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void onTopoButtonClicked(View view, int buttonID) {
        switch (buttonID) {
            // Button IDs CACHE_BUTTON_ID and COPYRIGHT_BUTTON_ID are handled here. Any other ID is ignored.
            case MapViewAddOns.CACHE_BUTTON_ID:
                startCacheActivity();
                break;
            case MapViewAddOns.COPYRIGHT_BUTTON_ID:
                copyrightButtonPushed(view);
                break;
        }
    }

    @Override
    public void onTopoButtonLongClicked(View view, int buttonID) {
    }

    public void startCacheActivity() {
        if (parentActivity == null) return;
        Intent intent = new Intent(parentActivity, CacheActivity.class);
        parentActivity.startActivity(intent);
    }

    private void copyrightButtonPushed(View view) {
        if (parentActivity == null) {
            return;
        }
        PopupMenu popupMenu = new PopupMenu(parentActivity, view);
        // The item IDs 0, 1 and 2 must match the cases in the click listener below.
        popupMenu.getMenu().add(0,0,0, R.string.general_Copyright).setIcon(R.drawable.vic_copyright_24dp);
        if (baseLayerManager.getMap().hasLegend()) {
            popupMenu.getMenu().add(0,1,1, R.string.mapLegend_title).setIcon(R.drawable.vic_list_24dp);
        }
        if (MapFeedbackSettings.isSupported(baseLayerManager.getBaseLayerMapID())) {
            popupMenu.getMenu().add(0, 2, 2, R.string.mapFeedback_button).setIcon(R.drawable.vic_error_24dp);
        }

        if (popupMenu.getMenu().size() == 1) {
            CopyrightActivity.startFromActivity(parentActivity,this);
            return;
        }

        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0:
                    CopyrightActivity.startFromActivity(parentActivity,this);
                    break;
                case 1:
                    MapLegendActivity.startFromActivity(parentActivity, baseLayerManager.getBaseLayerMapID(), baseLayerManager.getMapView().getZoomLevel());
                    break;
                case 2:
                    MapErrorActivity.startFromActivity(parentActivity, this);
                    break;
            }
            return true;
        });
        // setForceShowIcon exists only from API level 29 onward. Older versions show the menu
        // without icons.
        if (Build.VERSION.SDK_INT >= 29) {
            popupMenu.setForceShowIcon(true);
        }
        popupMenu.show();
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region State Get/Set
    // -----------------------------------------------------------------------------------------------------

    public void setState(MapViewState mapViewState, MapViewState.MapCenterPreference mapCenterPreference)
    {
        // The requested map is used only if access to it is granted or low-detail access to
        // inaccessible maps is allowed. Otherwise the default map is shown.
        if (baseLayerManager.isAllowedLowDetailAccessToInAccessibleMaps()
                || baseLayerManager.getMapAccess().hasAccess(mapViewState.getMapID())) {
            baseLayerManager.setBaseLayer(mapViewState.getMapID());
        } else {
            baseLayerManager.setBaseLayer(App.getDefaultMapID());
        }

        // The center is chosen after the base layer is set, so that the suggestor's boundaries
        // belong to the map that is actually shown. If no center is suggested, the map zooms to
        // the map's bounds.
        DBPoint mapCenter =  mapViewState.getSuggestedMapCenterWGS(baseLayerManager.getMapSuggestor().getMapBoundaries(), mapCenterPreference);
        if (mapCenter!= null) {
            baseLayerManager.getMapView().setWGSCenter(mapCenter,mapViewState.getScale());
        } else {
            baseLayerManager.zoomToBounds();
        }

        // Grid
        GridID gridID = mapViewState.getGridID();
        // A null grid ID leaves the current grid layer untouched.
        if (gridID != null) baseLayerManager.getMapView().setGridLayer(gridID);
        // AppLayers
        for (AppLayerConfiguration appLayerConfiguration : mapViewState.getLoadedAppLayerConfigurations()) {
            appLayerManager.add(appLayerConfiguration.appLayerID, appLayerConfiguration.layoutSettings);
        }
    }

    public MapViewState getState()
    {
        MapViewState mapViewState = new MapViewState();
        mapViewState.setMapID(baseLayerManager.getBaseLayerMapID());
        mapViewState.setGridID(baseLayerManager.getMapView().getGridLayerGridID());
        mapViewState.setLastKnownMapCenterWGS(baseLayerManager.getMapView().getWGSCenter());
        mapViewState.setScale(baseLayerManager.getMapView().getScale());
        mapViewState.setLoadedAppLayerConfigurations(appLayerManager.getLoadedAppLayerConfigurations());
        mapViewState.setLoadedWaypointLIDs(waypointManager.getLoadedWaypointLIDs(WaypointType.NORMAL));
        mapViewState.setLoadedRouteLIDs(routeManager.getLIDs(RouteKind.NORMAL));

        // Without a location fix, the saved position is null.
        ExtendedLocation lastKnownLocation = positionManager.getLastKnownLocation();
        if (lastKnownLocation == null) {
            mapViewState.setLastKnownPositionWGS(null);
        } else {
            mapViewState.setLastKnownPositionWGS(lastKnownLocation.getPositionWGS());
        }
        return mapViewState;
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region View.OnClickListener
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void onClick(View view)
    {
        if (view == positionManager.getPositionMarker()) {
            // While planning, pressing the position marker adds the current location as a route
            // waypoint. Without a known location the press does nothing. When the planner is
            // inactive, the press goes to the listener instead.
            if (routePlanner.isActive()) {
                ExtendedLocation location = positionManager.getLastKnownLocation();
                if (location == null) return;
                DBPoint point = location.getPositionWGS();
                Waypoint waypoint = new Waypoint(point);
                routePlanner.addWaypoint(waypoint);
            } else {
                if (listener!= null) listener.mapViewManagerDidPressPositionMarker();
            }
        }
    }


    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region LayoutChanged
    // -----------------------------------------------------------------------------------------------------
    public void didChangeLayout(FixedLayout fixedLayout) {
        TL.v(this,"ON LAYOUT CHANGE DETECTED");
        updateCacheLabel();
        updateMapScale();
        updateMapCopyrightTitle();
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region ZoomToRecordedRoute
    // -----------------------------------------------------------------------------------------------------

    public void zoomToRecordedRouteIfPossible() {
        // Does nothing when there is no path manager or it returns no bounding box.
        if (recordPathManager == null) return;
        DBRect rect = recordPathManager.xyBoundingBox();
        if (rect == null) return;
        MapView mapView = getBaseLayerManager().getMapView();
        mapView.setXYBounds(rect,0.9);
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region CacheFilledListener
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void cacheIsFilled() {
        updateCacheLabel();
    }

    //endregion

    // -----------------------------------------------------------------------------------------------------
    // region Colors for add-ons
    // -----------------------------------------------------------------------------------------------------
    private void setAddOnsColors(boolean lightBackground) {
        if (lightBackground) {
            addOns.setTextForegroundColor(Color.BLACK);
            addOns.setTextBackgroundColor(Color.WHITE);
        } else {
            addOns.setTextForegroundColor(Color.WHITE);
            addOns.setTextBackgroundColor(Color.BLACK);
        }
    }

    private void updateMapColorFilter() {
        MapType mapType = getBaseLayerManager().getBaseLayerMapID().getType();
        ColorMatrixColorFilter colorMatrixColorFilter = null;
        boolean lightColorSchemeForAddOns;

        // Only DARK_MODE inverts the tiles. In every other style a null filter is applied, which
        // clears any earlier inversion.
        if (mapStyle == MapStyle.DARK_MODE) {
            colorMatrixColorFilter = getBaseLayerManager().getMap().getInvertedColorMatrixFilter();
        }
        getBaseLayerManager().getMapView().getTileImageLayer().setColorFilter(colorMatrixColorFilter);

        // The add-ons use the dark scheme on aerial imagery and in every style other than NORMAL.
        if ((mapType == MapType.AERIAL_IMAGERY) || (mapStyle != MapStyle.NORMAL)) {
            lightColorSchemeForAddOns = false;
        } else {
            lightColorSchemeForAddOns = true;
        }
        setAddOnsColors(lightColorSchemeForAddOns);
        // In dark mode the background is black so that it matches the inverted tiles. Otherwise it
        // takes the map's own background color.
        if (mapStyle == MapStyle.DARK_MODE) {
            baseLayerManager.getMapView().setBackgroundColor(Color.BLACK);
        } else {
            baseLayerManager.getMapView().setBackgroundColor(baseLayerManager.getMap().getMapBackgroundColor());
        }

        baseLayerManager.updateMarkerLabelColors();
        baseLayerManager.getMapView().updateGridLayerMapBackground();
        baseLayerManager.getMapView().getMapRuler().getMapRulerView().setMapBackground(lightColorSchemeForAddOns);
    }

    //endregion
}
