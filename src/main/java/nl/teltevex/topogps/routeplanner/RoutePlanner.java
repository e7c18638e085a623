/*
 * Plans a route between curve points drawn on the map by the CurveDrawer base class, and keeps one
 * TrackProperties entry per curve point in trackInfo. Entry i describes the track from curve point
 * i to curve point i+1, stored at index i of route's tracks and of nodeNetworkRoute. Inserting,
 * moving or removing a point marks the adjoining tracks invalid, and plan() sends each existing
 * invalid track as a RouteRequest to the current RouteCalculator, optionally on a single-thread
 * executor. Accepted results replace the track, are drawn into routePath, and snap both end curve
 * points to the computed ends. Snapshots go onto a ten-entry undo list before destructive edits,
 * and the listener, dashboard and to-go distance manager are told of track changes.
 */
package nl.teltevex.topogps.routeplanner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.dialog.OptionsDialog;
import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.main.screen.addons.dashboard.ToGoDistanceManager;
import nl.teltevex.topogps.mapaddons.MapLabel;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.geodesic.SphereGeodesic;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.AppLayerPlannerLoader;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkRoute;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrack;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerSource;
import nl.teltevex.topogps.marker.MarkerStackPosition;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.paths.PathCourseMarkers;
import nl.teltevex.topogps.paths.PathDistanceMarkers;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.RoutePath;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.route.track.RouteTracksClosestPoint;
import nl.teltevex.topogps.route.track.RouteTracksClosestPointFinder;
import nl.teltevex.topogps.routeplanner.calculator.AppLayerRouteCalculator;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculator;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorError;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorNLTopo;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorRoute;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorType;
import nl.teltevex.topogps.routeplanner.calculator.RouteRequest;
import nl.teltevex.topogps.routeplanner.calculator.WGSPointWithAccuracy;
import nl.teltevex.topogps.routeplanner.calculator.graphhopper.RouteCalculatorGraphHopper;
import nl.teltevex.topogps.routeplanner.curvedrawer.CurveDrawer;
import nl.teltevex.topogps.routeplanner.curvedrawer.CurvePoint;
import nl.teltevex.topogps.routeplanner.curvedrawer.CurvePointAddReason;
import nl.teltevex.topogps.routeplanner.curvedrawer.CurvePointMoveReason;
import nl.teltevex.topogps.routeplanner.curvedrawer.CurvePointStyle;
import nl.teltevex.topogps.routeplanner.curvedrawer.WGSCurvePoint;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;
import nl.teltevex.topogps.tools.NT;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

public class RoutePlanner extends CurveDrawer{

    /**
     * Parent identifier given to the course and distance markers built here;
     * removeCourseDistanceMarkers matches on it so that only this planner's markers are removed.
     */
    private static final String ID_ROUTE_PLANNER = "rp";
    /**
     * Fragment tag under which the dialog that offers to close the loop to the start point is
     * shown.
     */
    private static final String TAG_PLAN_TO_START_POINT_ROUTE_POINT_POPUP = "routePlanToStartPoint";

    /**
     * Present only while a map view is set (see didSetMapView). It holds its own reference to the
     * route tracks, so updateClosestPointFinder must run after every track change or taps and
     * along-curve inserts would hit stale geometry.
     */
    private RouteTracksClosestPointFinder closestPointFinder;
    private MapLabel plannerCopyrightLabel;
    private boolean allowZoomToLastTwoAddedPoints = true;
    /**
     * Zoom behaviour passed to plan() when a curve point is added manually; plans started by moves
     * or removals use NONE instead.
     */
    private RoutePlannerZoomModus zoomModusForPlanningAfterManuallyInsertingPoints = RoutePlannerZoomModus.START_FINISH_POINTS;
    private RoutePlannerListener listener = null;
    /**
     * Placeholder until the constructor installs the transportation method read from preferences.
     */
    private TransportationMethod transportationMethod = new TransportationMethod(TransportationType.CROW_FLY, new TransportationTypeSettings());
    /**
     * Null while no map view is set or while the base layer is being changed; addPath recreates it
     * and redraws every track.
     */
    private RoutePath routePath = null;
    private RouteCalculatorType preferredRouteCalculatorType = RouteCalculatorType.GRAPHHOPPER;
    private Route route = new Route();
    /**
     * Parallel to the curve points: same count and same index. exists=false marks a gap between
     * joined routes that must never be planned, isValid=false marks a track that plan() will
     * recalculate, and pathID is the drawn sub-path or -1.
     */
    private FList<TrackProperties> trackInfo = new FList<>();
    /**
     * Undo history, oldest first, capped at ten entries by saveCurrentState.
     */
    private FList<RoutePlannerState> previousStates = new FList<>();
    private Dashboard dashboard = null;
    private ToGoDistanceManager toGoDistanceManager = null;
    private NodeNetworkRoute nodeNetworkRoute = new NodeNetworkRoute();
    private final FList<RoutePlannerStateListener> stateListeners = new FList<>();
    private boolean showCourseMarkers = false;
    private boolean showDistanceMarkers = false;
    private FormatSystemOfMeasurement systemOfMeasurement = FormatSystemOfMeasurement.METRIC;
    private AngleFormat angleFormat = AngleFormat.DEGREES;
    private boolean showFromToInformation = false;
    private final AppLayerPlannerLoader appLayerPlannerLoader;
    /**
     * When false, handler and executorService stay null and route calculators receive a null
     * handler and a null executor.
     */
    private final boolean calculateAsync;
    private final Preferences preferences;
    private Handler handler;
    private ExecutorService executorService;
    /**
     * Rebuilt by updateRouteCalculator whenever the transportation method or the preferred
     * calculator type changes.
     */
    private RouteCalculator routeCalculator;

    /**
     * Reads the transportation type, angle format, unit system and marker switches from
     * preferences; the map view, dashboard and listeners are attached later through their setters.
     */
    public RoutePlanner(Context context, Preferences preferences, boolean calculateAsync){
        super();
        this.appLayerPlannerLoader = AppLayerPlannerLoader.getInstance(context);

        this.calculateAsync = calculateAsync;
        this.preferences = preferences;

        // A single-thread executor runs calculation tasks one after another in submission order,
        // and the handler is bound to the main looper.
        if (calculateAsync) {
            this.handler = new Handler(Looper.getMainLooper());
            this.executorService = Executors.newSingleThreadExecutor();
        }
        else{
            this.handler = null;
            this.executorService = null;
        }
        // Set before setTransportationMethod so that updatePlannerCopyrightLabel and plan never
        // find a null calculator.
        this.routeCalculator = new RouteCalculatorGraphHopper(handler);
        TransportationType transportationType = preferences.getTransportationType();
        AppLayerID appLayerID = transportationType.getAppLayerID();
        // A stored transportation type tied to an app layer is swapped for that layer's
        // alternative type, so the planner never starts in app-layer mode.
        if (appLayerID != null){
            transportationType = appLayerID.getAlternativeTransportationType();
        }
        // setTransportationMethod is final, so this call made during construction cannot reach a
        // subclass override.
        setTransportationMethod(new TransportationMethod(transportationType, preferences.getTransportationTypeSettings(transportationType)));
        this.angleFormat = preferences.getAngleFormat();
        this.systemOfMeasurement = preferences.getSystemOfMeasurement();
        this.showCourseMarkers = preferences.getShowRouteCourseMarkers();
        this.showDistanceMarkers = preferences.getShowRouteDistanceMarkers();
    }


    /**
     * When true, a manual insert first zooms the map to the last two curve points before the new
     * track is planned.
     */
    public void setAllowZoomToLastTwoAddedPoints(boolean allowZoomToLastTwoAddedPoints){
        this.allowZoomToLastTwoAddedPoints = allowZoomToLastTwoAddedPoints;
    }

    public void setZoomModusForPlanningAfterManuallyInsertingPoints(RoutePlannerZoomModus zoomModusForPlanningAfterManuallyInsertingPoints){
        this.zoomModusForPlanningAfterManuallyInsertingPoints = zoomModusForPlanningAfterManuallyInsertingPoints;
    }

    public RoutePlannerZoomModus getZoomModusForPlanningAfterManuallyInsertingPoints(){
        return this.zoomModusForPlanningAfterManuallyInsertingPoints;
    }

    public void setListener(RoutePlannerListener listener){
        this.listener = listener;
    }

    /**
     * Adding the same listener twice has no effect, so each listener is notified once per event.
     */
    public void addStateListener(RoutePlannerStateListener stateListener){
        if (stateListeners.contains(stateListener)){
            return;
        }
        stateListeners.add(stateListener);
    }

    public void removeStateListener(RoutePlannerStateListener stateListener){
        stateListeners.remove(stateListener);
    }

    public AppLayerPlannerLoader getAppLayerPlannerLoader(){
        return appLayerPlannerLoader;
    }

    /**
     * Pushes the current planned distance to the new dashboard immediately; null detaches it.
     */
    public void setDashboard(Dashboard dashboard){
        this.dashboard = dashboard;
        updateDashboardPanel();
    }

    /**
     * The manager receives the planner's live route object here and again on every didUpdateRoute.
     */
    public void setToGoDistanceManager(ToGoDistanceManager toGoDistanceManager){
        this.toGoDistanceManager = toGoDistanceManager;
        if (this.toGoDistanceManager != null){
            this.toGoDistanceManager.setPlanned(route);
        }
    }

    public void setPlannerCopyrightLabel(MapLabel plannerCopyrightLabel){
        this.plannerCopyrightLabel = plannerCopyrightLabel;
        updatePlannerCopyrightLabel();
    }

    private void updatePlannerCopyrightLabel(){
        if (plannerCopyrightLabel == null){
            return;
        }
        String text = plannerCopyrightLabel.getContext().getResources().getString(R.string.general_Planner) + ": " + routeCalculator.getCopyright();
        plannerCopyrightLabel.setText(text);
    }

    // transportationMethod
    public final void setTransportationMethod(TransportationMethod transportationMethod){
        // The listener is told before the calculator is rebuilt. For app-layer types the layer's
        // planner is loaded asynchronously; until it arrives getRouteCalculator falls back to a
        // GraphHopper calculator, and the load callback rebuilds the calculator and replans every
        // invalid track.
        this.transportationMethod = transportationMethod;
        if (listener != null){
            listener.routePlannerDidUpdateTransportationMethod();
        }
        updateRouteCalculator();
        if (this.transportationMethod.type.getAppLayerID() != null){
            this.appLayerPlannerLoader.load(this.transportationMethod.type.getAppLayerID(), planner -> {
                updateRouteCalculator();
                plan();
            });
        }
    }
    public final TransportationMethod getTransportationMethod(){
        return this.transportationMethod;
    }

    // preferredRouteCalculatorType
    public RouteCalculatorType getPreferredRouteCalculatorType(){
        return this.preferredRouteCalculatorType;
    }
    /**
     * Only affects transportation types without an app layer that are not forced to GraphHopper;
     * see getRouteCalculator.
     */
    public void setPreferredRouteCalculatorType(RouteCalculatorType preferredRouteCalculatorType){
        this.preferredRouteCalculatorType = preferredRouteCalculatorType;
        updateRouteCalculator();
    }
    private void updateRouteCalculator(){
        this.routeCalculator = getRouteCalculator(this.transportationMethod.type);
        updatePlannerCopyrightLabel();
    }

    // Node-network layers
    public NodeNetworkRoute getNodeNetworkRoute(){
        return nodeNetworkRoute;
    }
    /**
     * Replaces the whole node-network route and notifies the listener; per-track edits elsewhere
     * change the existing object in place.
     */
    private void setNodeNetworkRoute(NodeNetworkRoute nodeNetworkRoute){
        this.nodeNetworkRoute = nodeNetworkRoute;
        if (listener != null){
            listener.routePlannerDidUpdateNodeNetworkRoute(this.nodeNetworkRoute);
        }
    }

    /**
     * App-layer types always use the APP_LAYER calculator, FAST_CAR and RACING_BIKE always use
     * GraphHopper whatever the preference, and every other type uses preferredRouteCalculatorType.
     */
    private RouteCalculator getRouteCalculator(TransportationType transportationType){
        if (transportationType.getAppLayerID() != null){
            return getRouteCalculator(RouteCalculatorType.APP_LAYER, transportationType.getAppLayerID());
        }
        switch (transportationType){
            case FAST_CAR:
            case RACING_BIKE: return getRouteCalculator(RouteCalculatorType.GRAPHHOPPER, null);
        }
        return getRouteCalculator(preferredRouteCalculatorType, null);
    }

    /**
     * Each call returns a fresh calculator sharing the planner's handler. APP_LAYER falls back to
     * GraphHopper when no layer ID is given or its planner is not loaded yet, and any unlisted
     * enum value also falls back to GraphHopper.
     */
    private RouteCalculator getRouteCalculator(RouteCalculatorType calculatorType, AppLayerID appLayerID){
        switch (calculatorType){
            case NL_TOPO: return new RouteCalculatorNLTopo(handler);
            case GRAPHHOPPER: return new RouteCalculatorGraphHopper(handler);
            case APP_LAYER:
            {
                if (appLayerID != null) {
                    AppLayerPlanner appLayerPlanner = appLayerPlannerLoader.getPlanner(appLayerID);
                    if (appLayerPlanner != null) {
                        return new AppLayerRouteCalculator(appLayerPlanner, handler);
                    }
                }
                return new RouteCalculatorGraphHopper(handler);
            }
        }
        return new RouteCalculatorGraphHopper(handler);
    }

    // Routes
    public Route getRoute(){
        // Callers get a new Route built from the internal one, with track metadata refreshed on
        // the result rather than on the planner's own route.
        Route result = new Route(route);
        result.setMetadataTrackInfo();
        return result;
    }
    /**
     * False when no tracks exist or all are empty, for example right after reset or while every
     * track is still being calculated.
     */
    public boolean containsNonEmptyTracks(){
        return route.getTracks().containsNonEmptyTracks();
    }

    @Override
    protected void didBecomeActive(){
        // While active the curve point markers are editable and the course/distance markers are
        // hidden; didBecomeInActive does the reverse.
        addAllMarkers();
        removeCourseDistanceMarkers();
        stateListeners.performEach(RoutePlannerStateListener::routePlannerDidBecomeActive);
    }
    @Override
    protected void didBecomeInActive(){
        removeAllMarkers(true);
        addCourseDistanceMarkers();
        stateListeners.performEach(RoutePlannerStateListener::routePlannerDidBecomeInActive);
    }

    // MARK: - Course/distance markers

    public void reloadCourseDistanceMarkersIfNecessary(){
        // Removal always happens first so that turning a marker type off takes effect; markers are
        // only rebuilt while the planner is inactive.
        removeCourseDistanceMarkers();
        if (!isActive()){
            addCourseDistanceMarkers();
        }
    }
    /**
     * Walks every track point in order, feeding WGS and projected positions to the course and
     * distance marker builders, then adds the collected markers to the map in one batch. Returns
     * early when no map view is set or both marker types are off.
     */
    private void addCourseDistanceMarkers(){
        if (mapView == null){
            return;
        }
        if (!showCourseMarkers && !showDistanceMarkers){
            return;
        }
        Coordinate coordinate = new Coordinate(mapView.getMap().getProjectionParameters());
        PathCourseMarkers pathCourseMarkers  = null;
        if (showCourseMarkers){
            // Course markers need the total route length in km before traversal starts.
            pathCourseMarkers = new PathCourseMarkers(systemOfMeasurement, angleFormat, ID_ROUTE_PLANNER, route.getTracks().computeLengthInKM());
        }
        PathDistanceMarkers pathDistanceMarkers = null;
        if (showDistanceMarkers){
            pathDistanceMarkers = new PathDistanceMarkers(systemOfMeasurement, ID_ROUTE_PLANNER);
        }
        DBPoint previous_wgs = null;
        for (RouteTrack track : route.getTracks().getTracks()) {
            if (pathCourseMarkers != null){
                // Each track starts a new sub-path with its own recommended threshold, so markers
                // are spaced per track.
                pathCourseMarkers.startPath(track.getRecommendedMinimalDistanceThresholdInKM());
            }
            if (pathDistanceMarkers != null) {
                pathDistanceMarkers.startPath(track.getRecommendedMinimalDistanceThresholdInKM());
            }
            // Reset per track so no geodesic is interpolated across the jump between the end of
            // one track and the start of the next.
            previous_wgs = null;
            for (RouteItem item : track.getTrackPoints()) {
                DBPoint current_wgs = item.getPositionWGS();
                // A step of more than 0.1 in either WGS coordinate is subdivided along a sphere
                // geodesic into 99 interior points at fractions 0.01 to 0.99, so markers follow
                // the curved path. Example: a step of 0.3 in x yields 99 points about 0.003 apart
                // before the end point itself is traversed.
                if (previous_wgs != null && (Math.abs(previous_wgs.x - current_wgs.x) > 0.1 || Math.abs(previous_wgs.y - current_wgs.y) > 0.1)){
                    SphereGeodesic geodesic = new SphereGeodesic(previous_wgs, current_wgs);
                    for (int i = 1; i < 100;i++) {
                        DBPoint temp_wgs = geodesic.computePoint( ((double)i)/100);
                        DBPoint temp_xy = coordinate.xyFromWGS(temp_wgs);
                        if (pathCourseMarkers != null){
                            pathCourseMarkers.wgsTraverse(temp_wgs, temp_xy);
                        }
                        if (pathDistanceMarkers != null){
                            pathDistanceMarkers.wgsTraverse(temp_wgs, temp_xy);
                        }
                    }
                }
                DBPoint current_xy = coordinate.xyFromWGS(current_wgs);
                if (pathCourseMarkers != null){
                    pathCourseMarkers.wgsTraverse(current_wgs, current_xy);
                }
                if (pathDistanceMarkers != null){
                    pathDistanceMarkers.wgsTraverse(current_wgs, current_xy);
                }
                previous_wgs = current_wgs;
            }
        }
        FList<Marker> markers = new FList<>();
        if (pathCourseMarkers != null){
            markers.addAll(pathCourseMarkers.getCourseMarkers());
        }
        if (pathDistanceMarkers != null){
            markers.addAll(pathDistanceMarkers.getDistanceMarkers());
        }
        // Markers go to the bottom of the marker stack so other markers draw over them.
        mapView.getMarkerManager().addMarkers(markers, true, MarkerStackPosition.BOTTOM);
    }
    private void removeCourseDistanceMarkers(){
        if (mapView == null){
            return;
        }
        // Both the parent ID and the source must match, so course and distance markers belonging
        // to other paths stay on the map.
        mapView.getMarkerManager().removeMarkers(marker ->  StringTools.equals(marker.getMarkerIdentifier().parentID, ID_ROUTE_PLANNER) &&
                (marker.getSource() ==  MarkerSource.ROUTE_COURSE_MARKERS || marker.getSource() == MarkerSource.ROUTE_DISTANCE_MARKERS), true);
    }

    /**
     * Each of these setters rebuilds the markers right away, which only shows a change while the
     * planner is inactive.
     */
    public void setShowCourseMarkers(boolean showCourseMarkers){
        this.showCourseMarkers = showCourseMarkers;
        reloadCourseDistanceMarkersIfNecessary();
    }
    public void setShowDistanceMarkers(boolean showDistanceMarkers){
        this.showDistanceMarkers = showDistanceMarkers;
        reloadCourseDistanceMarkersIfNecessary();
    }
    public void setSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement){
        this.systemOfMeasurement = systemOfMeasurement;
        reloadCourseDistanceMarkersIfNecessary();
    }
    public void setAngleFormat(AngleFormat angleFormat){
        this.angleFormat = angleFormat;
        reloadCourseDistanceMarkersIfNecessary();
    }

    // MARK: - Waypoints
    public Waypoint getCurrentlySelectedRoutePoint(){
        // Returns null when nothing is selected or the index has no curve point; otherwise builds
        // a SEARCH waypoint at the point's WGS position carrying the point's title.
        if (!isCurvePointSelected()){
            return null;
        }
        CurvePoint curvePoint = getCurvePoint(getSelectedCurvePointIndex());
        if (curvePoint == null){ return null; }
        DBPoint wgs = convertToWGS(curvePoint.point, curvePoint.projectionID);
        Waypoint result = new Waypoint(wgs);
        result.waypointType = WaypointType.SEARCH;
        result.setTitle(curvePoint.style.title);
        return result;
    }

    /**
     * Positions that fail WGSPoint.isValid are ignored. The MANUAL reason makes
     * didInsertCurvePoint plan a track to the new point.
     */
    public void addWaypoint(Waypoint waypoint){
        DBPoint wgs = waypoint.getPositionWGS();
        if (!WGSPoint.isValid(wgs)) {
            return;
        }
        CurvePointStyle cps = new CurvePointStyle();
        cps.title = waypoint.getTitle();
        addCurvePoint(wgs, cps, true, true, CurvePointAddReason.MANUAL);
    }

    // MARK: - Reset
    public void reset(){
        reset(true, true);
    }
    /**
     * The state is saved before anything is cleared so undo can restore it. The old path is
     * removed and an empty one added so later tracks have somewhere to draw, and the closest-point
     * finder is pointed at the new empty route.
     */
    public void reset(boolean saveState, boolean notifyRemoval){
        if (saveState) {
            saveCurrentState();
        }
        removePath();
        removeAllCurvePoints(notifyRemoval);
        removeCourseDistanceMarkers();
        trackInfo.clear();
        route = new Route();
        route.setTopoGPSversion("8.1.1");
        updateClosestPointFinder();
        setNodeNetworkRoute(new NodeNetworkRoute());
        addPath();
        updateDashboardPanel();
        didUpdateRoute();
    }

    public final void zoomToRoute(){
        DBRect xyBounds = getXYBoundingBox();
        if (xyBounds == null){ return; }
        if (mapView == null) { return; }
        // Does nothing when no path or no map view exists.
        mapView.setXYBounds(xyBounds, 0.9);
    }

    /**
     * Null until addPath has created a route path.
     */
    public DBRect getXYBoundingBox(){
        if (routePath == null){ return null; }
        return routePath.getBoundingBox();
    }


    // MARK: - MapView
    @Override
    protected void didSetMapView(){
        // Without a map view no finder exists, which disables along-curve taps and inserts; a new
        // finder uses the map's projection parameters and is loaded with the current tracks.
        if (mapView == null){
            closestPointFinder = null;
        }
        else{
            closestPointFinder = new RouteTracksClosestPointFinder(mapView.getMap().getProjectionParameters());
            updateClosestPointFinder();
        }
    }

    /**
     * Creates the path with fixed METRIC and DEGREES formats, applies the plan line colour and
     * width from preferences, draws every existing track and hands the path to the map's path
     * layer.
     */
    private void addPath(){
        if (mapView == null) {return;}
        routePath = new RoutePath(mapView.getMap(), mapView.getPixelDensity(),  false, false, FormatSystemOfMeasurement.METRIC, AngleFormat.DEGREES, null, null);
        updateLineProperties();
        addTracksToPath(route.getTracks());
        mapView.getPathLayer().addRoutePath(routePath);
    }

    /**
     * Tracks with fewer than two points are not drawn and keep their old pathID; a path ID is only
     * stored when trackInfo has an entry for that index.
     */
    private void addTracksToPath(RouteTracks tracks){
        if (routePath == null){ return; }
        for (int t = 0; t < tracks.getTracks().size(); t++) {
            RouteTrack currentTrack = tracks.getTracks().get(t);
            if (currentTrack.getTrackPoints().size() >= 2) {
                int pathID = addTrackToPath(currentTrack);
                if (t < trackInfo.size()) {
                    trackInfo.get(t).pathID = pathID;
                }
            }
        }
    }

    private void removePath(){
        if (mapView == null){ return; }
        if (routePath == null){ return; }
        mapView.getPathLayer().removePath(routePath);
        routePath = null;
    }

    /**
     * Returns the sub-path ID from startPath, which clearPath later uses to remove just this
     * track, or -1 when no path exists.
     */
    private int addTrackToPath(RouteTrack track){
        if (routePath == null) {
            return -1;
        }
        int retVal = routePath.startPath(track.getRecommendedMinimalDistanceThresholdInKM());
        for (RouteItem item : track.getTrackPoints()) {
            DBPoint wgs = item.getPositionWGS();
            routePath.addPointToPath(wgs);
        }
        routePath.finishPath();
        return retVal;
    }

    /**
     * The path layer is invalidated so the removal is redrawn; an ID of -1 is passed on to
     * removePathWithID as is.
     */
    private void clearPath(int pathID){
        if (routePath == null){ return; }
        routePath.removePathWithID(pathID);
        invalidateRoutePath();
    }

    private void invalidateRoutePath(){
        if (mapView != null) {
            mapView.getPathLayer().invalidate();
        }
    }

    public void updateLineProperties(){
        if (routePath == null){ return; }
        routePath.setColor(preferences.getPlanLineColor());
        routePath.setLineWidth(preferences.getPlanLineWidth());
    }

    // MARK: - Curve
    @Override
    protected void didInsertCurvePoint(int curvePointIndex, CurvePointAddReason addReason){
        // Index equal to trackInfo.size() is allowed and appends. For a MANUAL insert after the
        // first point, the preceding track is invalidated and an empty track slot is inserted to
        // keep tracks aligned. Example: points A,B,C; inserting X at 1 invalidates entry 0 (now
        // A→X) and adds invalid entry 1 (X→B), so plan computes both.
        if (curvePointIndex < 0) { return; }
        if (curvePointIndex > trackInfo.size()) { return; }
        // Every new entry starts as an existing, invalid track with no drawn path; non-manual
        // inserts such as JOIN and INSERT_ALONG_CURVE leave validity to their callers.
        TrackProperties tpi = new TrackProperties();
        tpi.isValid = false;
        tpi.exists = true;
        tpi.pathID = -1;
        trackInfo.add(curvePointIndex, tpi);
        if (addReason == CurvePointAddReason.MANUAL) {
            if (curvePointIndex > 0) {
                trackInfo.get(curvePointIndex - 1).isValid = false;
                createEmptyTrack(curvePointIndex);
            }
            if (allowZoomToLastTwoAddedPoints && mapView != null){
                FList<DBPoint> lastTwoWGS = getWGSCoordinatesOfLastTwoCurvePoints();
                mapView.zoomToWGSPoints(lastTwoWGS, true);
            }
            plan(transportationMethod, routeCalculator, zoomModusForPlanningAfterManuallyInsertingPoints);
        }
    }

    @Override
    protected void didMoveCurvePoint(int curvePointIndex, CurvePointMoveReason moveReason){
        // Moves made by didPlanRoute carry the PLANNER reason; ignoring them keeps the snap to the
        // computed ends from invalidating and replanning the track just planned.
        if (moveReason == CurvePointMoveReason.PLANNER){
            return;
        }
        if (curvePointIndex < 0) { return; }
        if (curvePointIndex >= trackInfo.size()){ return; }
        // Invalidate the track that starts at this point
        trackInfo.get(curvePointIndex).isValid = false;
        // Invalidate the track that ends at this point
        if (curvePointIndex > 0){
            trackInfo.get(curvePointIndex - 1).isValid = false;
        }
        plan();
    }

    @Override
    protected void didRemoveCurvePoint(int curvePointIndex){
        if (curvePointIndex < 0) { return;
        }
        if (curvePointIndex >= trackInfo.size()){ return;
        }
        if (curvePointIndex == getCurvePointCount()){
            // Curve point at the end of the line is removed
            removeTrack(curvePointIndex-1);
            // Removing the end point leaves nothing to replan.
            trackInfo.remove(curvePointIndex);
        }
        else{
            // Curve point at the beginning of the line or somewhere in the middle is removed
            removeTrack(curvePointIndex);
            if (curvePointIndex > 0){
                int dropThisPointFromTrack = curvePointIndex - 1;
                clearTrack(dropThisPointFromTrack);
                trackInfo.get(dropThisPointFromTrack).isValid = false;
            }
            // Drop the track info of the removed curve point
            trackInfo.remove(curvePointIndex);
            // Recompute the new route
            plan();
        }
    }

    @Override
    protected DBPoint findClosestPointOnCurve(DBPoint testPoint){
        // Returns the projected position of the closest route point, or null when no finder exists
        // or nothing is near enough.
        if (closestPointFinder == null){ return null; }
        RouteTracksClosestPoint closest = closestPointFinder.findClosestPointNear(testPoint);
        if (closest == null) {
            return null;
        }
        return closest.xy;
    }

    @Override
    protected void insertNewCurvePointAlongCurve(DBPoint newPoint, Double recommendedMinimalDistanceThresholdInKM){
        if (closestPointFinder == null){ return; }
        RouteTracksClosestPoint closestPoint = closestPointFinder.findClosestPointNear(newPoint);
        if (closestPoint == null) {
            return;
        }
        DBPoint closestPointXY = closestPoint.xy;
        DBPoint closestPointWGS = closestPoint.wgs;
        int closestPointTrackIndex = closestPoint.trackIndex;
        // The new curve point sits right after the start point of the track being split, so the
        // second half becomes the track at this index.
        int newPointTrackIndex = closestPointTrackIndex + 1;
        insertNewCurvePoint(newPointTrackIndex, closestPointXY, new CurvePointStyle(), CurvePointAddReason.INSERT_ALONG_CURVE, recommendedMinimalDistanceThresholdInKM);
        if (!trackInfo.isValidIndex(closestPointTrackIndex)){
            return;
        }
        if (!trackInfo.isValidIndex(newPointTrackIndex)){
            return;
        }
        trackInfo.get(newPointTrackIndex).isValid = true;
        trackInfo.get(newPointTrackIndex).exists = true;

        // The old whole-track drawing is removed before cutting so it does not remain under the
        // two new halves.
        int pathIDToDrop = trackInfo.get(closestPointTrackIndex).pathID;
        if (routePath != null){
            routePath.removePathWithID(pathIDToDrop);
        }
        trackInfo.get(closestPointTrackIndex).pathID = -1;

        // Route tracks and node-network tracks are cut at the same index and position so both
        // lists stay aligned with trackInfo.
        route.getTracks().cutTrack(closestPointTrackIndex, closestPoint.pointIndex, closestPointWGS);
        nodeNetworkRoute.cutTrack(closestPointTrackIndex, closestPointWGS);
        updateClosestPointFinder();

        trackInfo.get(closestPointTrackIndex).pathID = makePathFromTrack(closestPointTrackIndex);
        trackInfo.get(newPointTrackIndex).pathID = makePathFromTrack(newPointTrackIndex);
        invalidateRoutePath();
        selectCurvePoint(newPointTrackIndex);
    }

    /**
     * Returns -1 when the index has no track; otherwise draws it and returns the new sub-path ID.
     */
    private int makePathFromTrack(int trackIndex){
        RouteTrack track = route.getTracks().getTracks().getSafe(trackIndex);
        if (track == null){
            return -1;
        }
        return addTrackToPath(track);
    }

    private void updateClosestPointFinder(){
        if (closestPointFinder == null){ return; }
        closestPointFinder.setRouteTracks(route.getTracks());
    }

    /**
     * Only tracks that exist are invalidated, so gaps between joined routes stay unplanned; the
     * state is saved first so the replan can be undone.
     */
    public void replanAllTracks(){
        saveCurrentState();
        zoomToRoute();
        for (TrackProperties trackProperties : trackInfo){
            if (trackProperties.exists) {
                trackProperties.isValid = false;
            }
        }
        plan();
    }

    // MARK: - Plan
    public void plan(){
        // Plans with the current method and calculator without zooming; used after moves, removals
        // and layer loads.
        plan(transportationMethod, routeCalculator, RoutePlannerZoomModus.NONE);
    }

    public void plan(@NonNull TransportationMethod transportationMethod,
                     @NonNull RouteCalculator routeCalculator,
                     @NonNull RoutePlannerZoomModus zoomModus){
        // Stops one short of the end because the last curve point has no outgoing track; each
        // existing invalid track becomes its own request.
        for (int t = 0; t < trackInfo.size() - 1; t++){
            TrackProperties tpi = trackInfo.get(t);
            if (tpi.exists && !tpi.isValid){
                plan(t, transportationMethod, routeCalculator, zoomModus);
            }
        }
    }

    /**
     * Builds a new calculator of the given type for this one request, passing the method's app
     * layer ID for the APP_LAYER case.
     */
    public void plan(int curvePointIndex,
              @NonNull TransportationMethod transportationMethod,
              @NonNull RouteCalculatorType routeCalculatorType,
              @NonNull RoutePlannerZoomModus zoomModus){
        plan(curvePointIndex, transportationMethod, getRouteCalculator(routeCalculatorType, transportationMethod.type.getAppLayerID()), zoomModus);
    }

    /**
     * Looks up the origin and destination curve points of the track, clears its old geometry
     * immediately, and sends one request. Out-of-range indices, gap tracks and a missing
     * destination return without any change.
     */
    public void plan(int curvePointIndex,
              @NonNull TransportationMethod transportationMethod,
              @NonNull RouteCalculator routeCalculator,
              @NonNull RoutePlannerZoomModus zoomModus) {
        if (curvePointIndex < 0){ return; }
        if (curvePointIndex >= trackInfo.size()) {return; }
        TrackProperties tpi = trackInfo.get(curvePointIndex);
        if (!tpi.exists) {return; }

        WGSPointWithAccuracy origin = getWGSOrigin(curvePointIndex);
        WGSPointWithAccuracy destination = getWGSDestination(curvePointIndex);
        if (origin ==  null || destination == null) { return; }

        clearTrack(curvePointIndex);
        RouteRequest routeRequest = new RouteRequest(origin, destination, transportationMethod);
        // After destroy() the executor is shut down and no request is sent.
        if (executorService != null) {
            if (executorService.isShutdown()) {
                return;
            } else if (executorService.isTerminated()) {
                return;
            }
        }
        // Storing the request on the track properties lets the callback recognise an outdated
        // result: a newer plan for the same track overwrites this field.
        tpi.pendingRequest = routeRequest;
        routeCalculator.calculate(routeRequest, executorService, result -> {
            // A result for a request that was replaced, or for a track that no longer exists, is
            // dropped. The index is looked up again, since curve points may have been added or
            // removed meanwhile.
            if (tpi.pendingRequest != routeRequest) {
                return;
            }
            tpi.pendingRequest = null;
            int currentIndex = trackInfo.indexOf(tpi);
            if (currentIndex < 0) {
                return;
            }
            // An error goes to didFailPlanningRoute; a route whose ends lie outside the requested
            // accuracy is treated as NO_ROUTE_FOUND; a result with neither field set is ignored.
            if (result.error != null) {
                didFailPlanningRoute(routeCalculator.getType(), routeRequest, currentIndex, zoomModus, result.error);
            } else if (result.success != null) {
                if (accept(result.success, routeRequest)) {
                    didPlanRoute(result.success, currentIndex, zoomModus);
                } else{
                    didFailPlanningRoute(routeCalculator.getType(), routeRequest, currentIndex, zoomModus, RouteCalculatorError.NO_ROUTE_FOUND);
                }
            }
        });
    }

    /**
     * Rejects empty routes and routes whose first or last point lies farther from the requested
     * origin or destination than that point's accuracy in km; a null accuracy skips that check.
     * Example: origin accuracy 0.05 and a first point 0.08 km away gives false.
     */
    private boolean accept(RouteCalculatorRoute calculatedRoute, RouteRequest routeRequest) {
        RouteItem firstPoint = calculatedRoute.getPoints().getFirst();
        RouteItem lastPoint = calculatedRoute.getPoints().getLast();
        if (firstPoint == null) { return false; }
        if (lastPoint == null) { return false; }
        Double originAccuracy = routeRequest.getOrigin().getAccuracyInKM();
        if (originAccuracy != null && Distance.wgs(firstPoint.getPositionWGS(), routeRequest.getOrigin().getWGS()) > originAccuracy) {
            return false;
        }
        Double destinationAccuracy = routeRequest.getDestination().getAccuracyInKM();
        return destinationAccuracy == null || !(Distance.wgs(lastPoint.getPositionWGS(), routeRequest.getDestination().getWGS()) > destinationAccuracy);
    }

    /**
     * Routes with fewer than two points are ignored, leaving the track cleared and invalid.
     */
    private void didPlanRoute(RouteCalculatorRoute calculatedRoute, int curvePointIndex, @NonNull RoutePlannerZoomModus zoomModus){
        FList<RouteItem> points = calculatedRoute.getPoints();
        if (points.size() < 2) {
            return;
        }
        if (curvePointIndex < 0) {
            return;
        }
        if (curvePointIndex >= trackInfo.size()) {
            return;
        }
        DBPoint originWGS = points.get(0).getPositionWGS();
        DBPoint destinationWGS = points.get(points.size()-1).getPositionWGS();
        RouteTrack newTrack = new RouteTrack(points, false);
        // Replacement keeps the slot index, so later tracks keep their positions.
        route.getTracks().replaceTrack(curvePointIndex, newTrack);
        didUpdateRoute();
        updateClosestPointFinder();
        trackInfo.get(curvePointIndex).isValid = true;
        trackInfo.get(curvePointIndex).pathID = addTrackToPath(newTrack);
        // A calculator without node-network data still gets an empty node-network track so both
        // lists stay the same length.
        nodeNetworkRoute.replaceTrack(curvePointIndex, NT.nonNull(calculatedRoute.getNodeNetworkTrack(), new NodeNetworkTrack(NodeNetworkRoute.defaultEmptyAppLayerID)));
        if (listener != null){
            listener.routePlannerDidUpdateNodeNetworkRoute(nodeNetworkRoute);
        }
        invalidateRoutePath();
        updateDashboardPanel();
        // Move curve points to start and destination of planned route
        // (both curve points at origin and destination of this track may have been moved
        // so both need to be corrected)
        moveCurvePointWGS(curvePointIndex, originWGS, CurvePointMoveReason.PLANNER, false, null);
        moveCurvePointWGS(curvePointIndex + 1, destinationWGS, CurvePointMoveReason.PLANNER, false, null);
        switch (zoomModus){
            case START_FINISH_POINTS:
                // Zoom to start and destination
                if (mapView != null && !mapView.isUncoveredWGS(destinationWGS)) {
                    FList<DBPoint> rect = new FList<>();
                    rect.add(originWGS);
                    rect.add(destinationWGS);
                    mapView.zoomToWGSPoints(rect, false);
                }
                break;

            case ROUTE:
                // Zoom to route
                zoomToRoute();
                break;
            default:
                break;
        }
        // Course and distance markers are only shown while inactive, so they are rebuilt then to
        // include the new track.
        if (!isActive()){
            removeCourseDistanceMarkers();
            addCourseDistanceMarkers();
        }
    }

    /**
     * The retry keeps the index, zoom modus and transportation method of the failed request; the
     * listener is only told when no retry happens.
     */
    private void didFailPlanningRoute(RouteCalculatorType routeCalculatorType, RouteRequest routeRequest, int curvePointIndex, RoutePlannerZoomModus zoomModus, RouteCalculatorError error) {
        // Only the track that just failed is retried. A NO_INTERNET error is not
        // retried.
        if (routeCalculatorType.canReplanUsingGraphHopper() && error != RouteCalculatorError.NO_INTERNET) {
            // Retry with GraphHopper
             plan(curvePointIndex, routeRequest.getTransportationMethod(), new RouteCalculatorGraphHopper(handler), zoomModus);
        }
        else if (listener != null){
            listener.routePlannerDidFailPlanning(routeCalculatorType, routeRequest, curvePointIndex, zoomModus, error);
        }
    }

    /**
     * Indices outside trackInfo are ignored.
     */
    public void markValid(int curvePointIndex){
        TrackProperties tpi = trackInfo.getSafe(curvePointIndex);
        if (tpi != null){
            tpi.isValid = true;
        }
    }

    // Reading

    private WGSPointWithAccuracy getWGSOrigin(int index){
        CurvePoint origin = getCurvePoint(index);
        if (origin == null){ return null; }
        if (origin.point == null){ return null; }
        DBPoint wgs = convertToWGS(origin.point, origin.projectionID);
        return new WGSPointWithAccuracy(wgs, origin.accuracyInKM);
    }

    /**
     * Returns null for the last curve point, which is why plan() never sends a request for it.
     */
    private WGSPointWithAccuracy getWGSDestination(int index){
        CurvePoint destination = getCurvePoint(index + 1);
        if (destination == null){ return null; }
        DBPoint wgs = convertToWGS(destination.point, destination.projectionID);
        return new WGSPointWithAccuracy(wgs, destination.accuracyInKM);
    }

    // Editing

    private void clearTrack(int curvePointIndex) {
        if (curvePointIndex < 0){return;}
        route.getTracks().clearTrack(curvePointIndex);
        nodeNetworkRoute.clearTrack(curvePointIndex);
        if (listener != null){
            listener.routePlannerDidUpdateNodeNetworkRoute(nodeNetworkRoute);
        }
        updateDashboardPanel();
        updateClosestPointFinder();
        didUpdateRoute();
        if (curvePointIndex >= trackInfo.size()){ return;}
        clearPath(trackInfo.get(curvePointIndex).pathID);
        trackInfo.get(curvePointIndex).pathID = -1;
    }
    /**
     * Unlike clearTrack this drops the slot, shifting later route and node-network tracks down by
     * one index.
     */
    private void removeTrack(int curvePointIndex) {
        if (curvePointIndex < 0){return;}
        route.getTracks().removeTrack(curvePointIndex);
        nodeNetworkRoute.removeTrack(curvePointIndex);
        if (listener != null){
            listener.routePlannerDidUpdateNodeNetworkRoute(nodeNetworkRoute);
        }
        updateClosestPointFinder();
        updateDashboardPanel();
        didUpdateRoute();

        if (curvePointIndex >= trackInfo.size()){ return;}
        clearPath(trackInfo.get(curvePointIndex).pathID);
        trackInfo.get(curvePointIndex).pathID = -1;
    }
    /**
     * Sends no notifications; the caller plans the track afterwards.
     */
    private void createEmptyTrack(int curvePointIndex) {
        route.getTracks().insertEmptyTrack(curvePointIndex);
        nodeNetworkRoute.insertEmptyTrack(curvePointIndex);
    }

    // State
    public RoutePlannerState getState() {
        if (route.getTracks().containsNonEmptyTracks()) {
            RoutePlannerState state = new RoutePlannerState(new Route(route), new NodeNetworkRoute(nodeNetworkRoute), getWGSCurvePoints());
            state.selectedCurvePointIndex = getSelectedCurvePointIndex();
            state.showFromToInformation = showFromToInformation;
            return state;
        } else {
            RoutePlannerState state = new RoutePlannerState(null, null, getWGSCurvePoints());
            state.selectedCurvePointIndex = -1;
            state.showFromToInformation = showFromToInformation;
            return state;
        }
    }

    /**
     * Resets without saving or notifying, then rebuilds through join (which reuses the stored
     * curve point styles) or, with no route, re-adds the bare curve points with the JOIN reason so
     * nothing is planned.
     */
    public void setState(RoutePlannerState state, boolean saveCurrentState){
        reset(false, false);
        showFromToInformation = state.showFromToInformation;
        if (state.route != null) {
            join(state.route, false, state.curvePoints);
        }
        else {
            for (WGSCurvePoint wgsCurvePoint : state.curvePoints) {
                addCurvePoint(wgsCurvePoint.wgs, wgsCurvePoint.style, false, false, CurvePointAddReason.JOIN);
            }
            if (mapView != null) {
                mapView.getMarkerManager().updateMarkerVisibilities(true);
            }
        }
        if (state.selectedCurvePointIndex >= 0){
            selectCurvePoint(state.selectedCurvePointIndex);
        }
        // Set after join because joining inserts only empty node-network tracks.
        setNodeNetworkRoute(NT.nonNull(state.nodeNetworkRoute, new NodeNetworkRoute()));

        if (!isActive()){
            addCourseDistanceMarkers();
        }

        if (listener != null){
            listener.routePlannerDidUpdateUndoState();
        }
        didUpdateRoute();
    }

    @Override
    protected void saveCurrentState() {
        RoutePlannerState routePlannerState = getState();
        previousStates.add(routePlannerState);
        if (previousStates.size() > 10) {
            previousStates.remove(0);
        }
        if (listener != null){
            listener.routePlannerDidUpdateUndoState();
        }
    }

    public boolean canUndo() {
        return previousStates.size() > 0;
    }

    public void undo() {
        // The current state is not pushed anywhere, so an undo cannot be redone; an empty history
        // returns without change.
        RoutePlannerState lastState = previousStates.removeLast();
        if (lastState == null) {
            return;
        }
        setState(lastState, false);
    }

    public void clearPreviousStates(){
        previousStates.clear();
        if (listener != null){
            listener.routePlannerDidUpdateUndoState();
        }
    }

    public FList<RoutePlannerState> getPreviousStates(){
        // A shallow copy, so callers can change the list without changing the planner's history.
        return previousStates.shallowCopy();
    }

    public void setPreviousStates(FList<RoutePlannerState> routePlannerStates){
        previousStates.clear();
        previousStates.addAll(routePlannerStates);

        if (listener != null){
            listener.routePlannerDidUpdateUndoState();
        }
    }

    public FList<RoutePlannerState> getAllStates(){
        FList<RoutePlannerState> result = previousStates.shallowCopy();
        result.add(getState());
        return result;
    }

    /**
     * The last state in the list is treated as the current state and the rest become the undo
     * history; an empty list resets the planner instead.
     */
    public void setAllStates(FList<RoutePlannerState> routePlannerStates){
        FList<RoutePlannerState> copy = routePlannerStates.shallowCopy();
        RoutePlannerState currentState = copy.removeLast();
        if (currentState == null){
            reset(false, true);
        }
        else {
            setState(currentState, false);
        }
        previousStates.clear();
        previousStates.addAll(copy);
        if (listener != null){
            listener.routePlannerDidUpdateUndoState();
        }
    }

    // Planner dashboard panel
    private void updateDashboardPanel(){
        // Reports the total planned length in km to the dashboard panel.
        if (dashboard == null) { return; }
        dashboard.getControllerView().getDashboardPanelManager().setPlannedDistance(route.getTracks().computeLengthInKM());
    }

    // Notification
    private void didUpdateRoute(){
        route.setMetadataTrackInfo();
        if (listener != null){
            listener.routePlannerDidUpdateTrackState();
        }
        if (toGoDistanceManager != null){
            toGoDistanceManager.setPlanned(route);
        }
    }

    // Join routes
    public void join(Route other) {
        join(other, true, new FList<>());
    }
    /**
     * Appends the other route's tracks after the existing ones, merges its metadata and waypoints,
     * selects the last curve point, and saves the prior state first when asked.
     */
    public void join(Route other, boolean saveCurrentState, FList<WGSCurvePoint> knownCurvePoints) {
        if (saveCurrentState) {
            saveCurrentState();
        }
        joinProperties(other);
        joinTracks(other.getTracks(), other.getSettings().getReverseDirection(), knownCurvePoints);
        updateClosestPointFinder();
        joinWaypoints(other.getWaypoints());
        invalidateRoutePath();
        if (mapView != null) {
            mapView.getMarkerManager().updateMinimumScales();
        }
        selectCurvePoint(getCurvePointCount() - 1);
        updateDashboardPanel();
    }

    /**
     * Fills only fields that are still empty; descriptions are the exception and are concatenated
     * with a blank line between them.
     */
    private void joinProperties(Route otherRoute) {
        if (route.getTitle() == null || route.getTitle().isEmpty()) {
            route.setTitle(otherRoute.getTitle());
        }
        if (route.author.name == null || route.author.name.isEmpty()) {
            route.author = otherRoute.author;
            route.copyright = otherRoute.copyright;
        }
        if (route.getDescription() == null || route.getDescription().isEmpty()) {
            route.setDescription(otherRoute.getDescription());
        } else {
            if (otherRoute.getDescription() != null) {
                route.setDescription(route.getDescription() + "\n\n" + otherRoute.getDescription());
            }
        }
        if (route.getKeyWords() == null || route.getKeyWords().isEmpty()) {
            route.setKeyWords(otherRoute.getKeyWords());
        }
        if (route.getUrl() == null || route.getUrl().isEmpty()) {
            route.setUrl(otherRoute.getUrl());
            route.setUrlName(otherRoute.getUrlName());
        }
        if (route.type == RouteType.UNKNOWN) {
            route.type = otherRoute.type;
        }
    }

    /**
     * A reversed route is joined by walking its tracks in reverse order and reversing each track's
     * points.
     */
    private void joinTracks(RouteTracks otherRouteTracks, boolean reverseRouteTracks, FList<WGSCurvePoint> knownCurvePoints) {
        if (reverseRouteTracks) {
            for (RouteTrack tr : otherRouteTracks.getTracks().reversed()) { joinTrack(tr, true, knownCurvePoints); }
        }
        else {
            for (RouteTrack tr : otherRouteTracks.getTracks()) { joinTrack(tr, false, knownCurvePoints); }
        }
    }

    /**
     * Tracks with fewer than two points are skipped. If the current last curve point lies more
     * than 0.005 km from the new track's start, the track between them is marked as a valid gap
     * (exists=false) and a new curve point is added at the start. Example: 0.2 km apart gives a
     * gap that plan() never fills.
     */
    private void joinTrack(RouteTrack other, boolean reverse, FList<WGSCurvePoint> knownCurvePoints) {
        if (other.getTrackPoints().size() < 2) { return; }

        RouteTrack otherTrack = other;
        if (reverse){
            otherTrack = new RouteTrack(other.getTrackPoints().reversedShallowCopy());
        }
        DBPoint origin = otherTrack.getStartPositionWGS();
        DBPoint destination = otherTrack.getFinishPositionWGS();
        if (origin == null || destination == null) { return; }
        if (getCurvePointCount() == 0) {
            addCurvePoint(origin, getSuggestedCurvePointStyle(origin, knownCurvePoints), false, false, CurvePointAddReason.JOIN);
        } else {
            CurvePoint destinationPoint = getCurvePoint(getCurvePointCount() - 1);
            if (destinationPoint != null) {
                DBPoint checkOrigin = convertToWGS(destinationPoint.point, destinationPoint.projectionID);
                if (Distance.wgs(origin, checkOrigin) > 0.005) {
                    int gapTrackIndex = getCurvePointCount() - 1;
                    trackInfo.get(gapTrackIndex).isValid = true;
                    trackInfo.get(gapTrackIndex).exists = false;
                    addCurvePoint(origin, getSuggestedCurvePointStyle(origin, knownCurvePoints), false, false, CurvePointAddReason.JOIN);
                }
            }
        }
        if (getCurvePointCount() == 0) {
            return;
        }
        // The origin curve point is now the last one, so its index is the index of the new track.
        int trackIndex = getCurvePointCount() - 1;
        // Always add a NEW TRACK
        // Never add a reference to the other route's track, as the new routes track
        // will be edited by this point planner
        RouteTrack newTrack = new RouteTrack(otherTrack);
        route.getTracks().insertTrack(trackIndex, newTrack);
        nodeNetworkRoute.insertEmptyTrack(trackIndex);
        // The inserted track is drawn as is and marked valid, so plan() leaves it unchanged.
        int pathID = addTrackToPath(newTrack);
        trackInfo.get(trackIndex).isValid = true;
        trackInfo.get(trackIndex).pathID = pathID;
        // The JOIN reason adds an invalid trackInfo entry for the new end point without planning;
        // that entry is the next track's slot.
        addCurvePoint(destination, getSuggestedCurvePointStyle(destination, knownCurvePoints), false, false, CurvePointAddReason.JOIN);
    }

    /**
     * Copies are added with their unique IDs, parent ID and LID cleared and their type set to
     * ROUTE, so they belong to this route instead of their source.
     */
    private void joinWaypoints(ArrayList<Waypoint> otherWaypoints) {
        for (Waypoint wp : otherWaypoints) {
            Waypoint cp = new Waypoint(wp);
            cp.setUniqueID(null);
            cp.setUniqueParentID(null);
            cp.setLID(-1);
            cp.waypointType = WaypointType.ROUTE;
            route.addWaypoint(cp);
        }
    }


    // MapLayer
    @Override
    public void willChangeBaseLayer(){
        // The path is built against the current map, so it is removed before the base layer
        // changes and rebuilt afterwards by didChangeBaseLayer.
        super.willChangeBaseLayer();
        removePath();
    }

    @Override
    public void didChangeBaseLayer(){
        super.didChangeBaseLayer();
        addPath();
    }

    // Tapping
    @Override
    public boolean mapViewDidPressSingleTap(@NonNull DBPoint tapXY, double metersPerUnit, int mapViewID, @NonNull Activity context) {
        if (isActive()) {
            // Select curve point
            int index = findIndexOfClosestVisibleCurvePointNear(tapXY);
            if (index < 0) {
                return false;
            }
            else if (index == 0 && getCurvePointCount() >= 3 && getSelectedCurvePointIndex() == getCurvePointCount() - 1 ){
                shouldShowSelectOrPlanToFirstRoutePointPopup(context);
            }
            else {
                selectCurvePoint(index);
            }
            return true;
        } else if (closestPointFinder != null) {
            // Maybe the route can be tapped to make it active
            RouteTracksClosestPoint closestPoint = closestPointFinder.findClosestPointNear(tapXY);
            if (closestPoint == null) {
                return false;
            }
            if (closestPoint.distanceSQ < Math.pow(getNormalizedMinPressDistance() / metersPerUnit,2)){
                if (listener != null){
                    listener.routePlannerDidTapRouteInInactiveState();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Needs a FragmentActivity to show the dialog; option 0 closes the loop to the start point and
     * option 1 selects the start point.
     */
    private void shouldShowSelectOrPlanToFirstRoutePointPopup(Activity mainActivity){
        if (mainActivity == null){ return;}
        if (!(mainActivity instanceof FragmentActivity)){ return; }
        FragmentActivity mainFragmentActivity = (FragmentActivity)mainActivity;
        ArrayList<String> options = new ArrayList<>();
        options.add(mainActivity.getResources().getString(R.string.routePlan_planToStartPoint));
        options.add(mainActivity.getResources().getString(R.string.routePlan_selectStartPoint));
        OptionsDialog popup = OptionsDialog.newInstance(null, options, true, 1);
        popup.setListener((result, tag) -> {
            switch(result){
                case 0: {
                    planToFirstPoint();
                    break;
                }
                case 1: {
                    selectCurvePoint(0);
                    break;
                }
            }
        });
        popup.showIfPossible(mainFragmentActivity.getSupportFragmentManager(), TAG_PLAN_TO_START_POINT_ROUTE_POINT_POPUP );
    }

    /**
     * Appends a copy of the first curve point, with its style, at the end using the MANUAL reason,
     * so a track from the last point back to the start is planned.
     */
    private void planToFirstPoint(){
        if (getCurvePointCount() == 0) {return; }
        CurvePoint destinationPoint = getCurvePoint(0);
        if (destinationPoint == null){ return; }
        addCurvePoint(convertToWGS(destinationPoint.point, destinationPoint.projectionID), destinationPoint.style, false, true, CurvePointAddReason.MANUAL);
    }

    // Misc
    public ArrayList<Bundle> getRouteCalculatorInfoBundle(){
        return routeCalculator.getRoutePlanInfoBundle();
    }

    /**
     * After shutdownNow, later plan calls return before sending requests.
     */
    public void destroy(){
        if (executorService != null){
            executorService.shutdownNow();
        }
    }

    /**
     * The first known point within 0.005 km of wgs supplies the style. Otherwise, in node-network
     * mode, the closest app-layer icon of that layer within 10.0 of the projected position
     * supplies it, and in every other case a default style is returned.
     */
    private CurvePointStyle getSuggestedCurvePointStyle(DBPoint wgs, FList<WGSCurvePoint> knownCurvePoints){
        // Try to restore the original styling of points (title, align-to-line-preference, etc.)
        for (WGSCurvePoint knownPoint : knownCurvePoints){
            if (Distance.wgs(knownPoint.wgs, wgs) < 0.005){
                return knownPoint.style;
            }
        }
        // This point may be part of a node-network; see if we can find a fitting icon
        AppLayerID appLayerID = transportationMethod.type.getAppLayerID();
        if (appLayerID == null){ return new CurvePointStyle(); }
        if (!appLayerID.isNodeNetwork()){return new CurvePointStyle(); }
        if (mapView == null){ return new CurvePointStyle(); }
        DBPoint xy = convertTo_xy(wgs, ProjectionID.WGS84);
        MarkerIconView marker = mapView.getMarkerManager().findClosestActiveIconViewNear(xy, 10.0, markerIconView -> {
            return markerIconView.getMarkerIdentifier().source == MarkerSource.APPLAYER_MANAGER &&
                    StringTools.equals(markerIconView.getMarkerIdentifier().parentID, appLayerID.getUniqueID());
        });
        if (marker == null){ return new CurvePointStyle(); }
        CurvePointStyle curvePointStyle = marker.getCurvePointStyle();
        curvePointStyle.resetIconTypeIfMoved = true; // Make sure the icon can be adapted if the point is moved
        return curvePointStyle;
    }
}
