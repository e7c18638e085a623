/*
 * Applies a prepared map-screen state to the running app, for taking screenshots. Callers fill the
 * public fields and then call show(), which reaches every map component through the TopoGPSApp
 * instance of the given context, plus the dashboard, scale bar and north arrow passed in. show()
 * first clears routes, waypoints, paths and map rotation, then sets units and the dashboard panel.
 * After that it applies, in a fixed order: route, map center, GPS position, waypoint, sharpening
 * zoom, planned route and recorded track. Each later step that moves the camera overrides the
 * earlier ones, so the order decides the final view.
 */
package nl.teltevex.topogps.main.screenshotmaker;

import android.content.Context;
import android.location.Location;
import android.view.View;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanelManager;
import nl.teltevex.topogps.mapaddons.MapScale;
import nl.teltevex.topogps.mapaddons.NorthArrow;
import nl.teltevex.topogps.mapinfo.legend.LanguageCode;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteIdentifier;
import nl.teltevex.topogps.route.RouteWithPath;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;

public class AppScreenshotProfile {

    /**
     * Stored and returned by the getters only; show() reads neither type nor mapID.
     */
    private final AppScreenshotType type;
    private final MapID             mapID;

    /**
     * Read as a WGS point: getLocation() takes x as latitude and y as longitude. When null, the
     * whole position step in show() is skipped.
     */
    public DBPoint  gpsPosition               = null;
    /**
     * Ignored when showPayPerTileLayer is true.
     */
    public DBPoint  mapCenter                 = null;
    /**
     * Used unchanged as the location bearing, and negated as the map rotation when rotateMap is
     * set.
     */
    public double   compasHeading             = 0;
    public boolean  centerOnPosition          = false;
    /**
     * Multiplied by the map view's pixel density when centering on mapCenter or gpsPosition, but
     * passed as is to zoomToWaypoint.
     */
    public double   zoomScale                 = 1.0;
    public boolean  menuOpen                  = false;
    public boolean  routePlanOpen             = false;
    public String   routeName                 = null;
    public String   planName                  = null;
    public boolean  rotateMap                 = false;
    /**
     * In km/h; getLocation() divides by 3.6, so 36 gives 10 m/s.
     */
    public double   speed                     = 0 ;
    /**
     * In minutes; show() multiplies by 60 before passing it to the dashboard.
     */
    public double   recordTime                = 0;
    public String   recordName                = null;
    public String   searchQuery               = null;
    public int      dashboardPanelIndex       = 0;
    public ProjectionID dashboardCoordinateModus
                                              = ProjectionID.WGS84_DEGREE_MINUTES_SECONDS;
    public Waypoint waypoint                  = null;
    public boolean  showPayPerTileLayer       = false;
    public FMap<LanguageCode, String>
                    preferredPayPerTilePrices = null;
    public boolean  zoomToMakeSharpest        = false;

    public AppScreenshotProfile(AppScreenshotType type, MapID mapID) {
        this.mapID = mapID;
        this.type  = type;
    }

    public AppScreenshotType    getType()  { return this.type; }
    public MapID                getMapID() { return this.mapID; }

    public void show(Context context, Dashboard dashboard, MapScale mapScale, NorthArrow northArrow) {
        TopoGPSApp      topoGPSApp      = TopoGPSApp.getInstance(context);

        // Initialization
        topoGPSApp.getMapViewManager().getRouteManager().setComputePathsAsynchronously(false);
        // Routes, waypoints, drawn paths and rotation from an earlier profile are cleared first,
        // so successive show() calls do not pile up content.
        topoGPSApp.getMapViewManager().getRouteManager().removeAllRoutes();
        topoGPSApp.getMapViewManager().getWaypointManager().removeAllWaypoints();
        topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().getPathLayer().clear();
        topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().setRotationAngleRelativeToBaseRotation(0.0f, false);

        // System of Measurement
        FormatSystemOfMeasurement sysMeas = getSystemOfMeasurement(topoGPSApp.getMapViewManager().getBaseLayerManager().getBaseLayerMapID());
        topoGPSApp.getMapViewManager().getRouteManager().setSystemOfMeasurement(sysMeas);
        dashboard.getControllerView().setSystemOfMeasurement(sysMeas);
        mapScale.setSystemOfMeasurement(sysMeas);
        DashboardPanelManager dashboardPanelManager = dashboard.getControllerView().getDashboardPanelManager();
        //---- Coordinate panel
        dashboardPanelManager.setCoordinatePanelIndex(2);
        // Runs after the coordinate panel index is set, so the chosen panel is shown with that
        // setting in place.
        dashboardPanelManager.setPanel(this.dashboardPanelIndex);

        // Start
        float pixelDensity = topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().getPixelDensity();
        if(showPayPerTileLayer) {
            addTilePurchaseLayer(context, dashboard);
        }
        topoGPSApp.getMapViewManager().getRoutePlanner().reset();
        topoGPSApp.getMapViewManager().getRoutePlanner().setActive(this.routePlanOpen);
        double zoomScaleForPosition = this.zoomScale;

        // Route
        if(this.routeName != null) {
            // Each asset route gets a fixed LID: 29 for routeName, 30 for planName and 0 for the
            // recorded track.
            Route route = readRoute(context, this.routeName, 29);
            if(route != null) {
                topoGPSApp.getMapViewManager().getRouteManager().addRoute(route);
                RouteIdentifier routeIdentifier = route.getIdentifier();
                if(routeIdentifier != null) {
                    // Zooming to the route is the first camera move; the centering steps below,
                    // when they apply, replace it.
                    topoGPSApp.getMapViewManager().getRouteManager().zoomToRouteWithIdentifier(routeIdentifier);
                }
            }
        } else {
            // Without a route the distance is set to NaN instead of keeping a value from a
            // previous profile.
            dashboardPanelManager.setRouteDistance(Double.NaN);
        }

        // Center Map
        if(mapCenter != null
        && !showPayPerTileLayer) {
            // Center position
            topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().setWGSCenter(this.mapCenter, zoomScaleForPosition * pixelDensity);
        }

        // Position
        if(this.gpsPosition != null) {
            // Can be null when gpsPosition fails WGSPoint.isValid; the result is still passed on
            // to both listeners.
            ExtendedLocation location = getLocation();
            topoGPSApp.getMapViewManager().getPositionManager().onLocationChanged(location);
            dashboardPanelManager.onLocationChanged(location);
            if(centerOnPosition){
                // When centerOnPosition is set, this replaces any mapCenter centering done just
                // above.
                topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().setWGSCenter(this.gpsPosition, zoomScaleForPosition * pixelDensity);
                // The map is rotated by the negative heading, and centering is repeated after the
                // rotation and again after the 0.999 rescale, so the position stays in the middle
                // of the view.
                if(rotateMap) {
                    MapView mapView = topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView();
                    mapView.setWGSCenter(this.gpsPosition);
                    mapView.setRotationAngleRelativeToBaseRotation(-(float) this.compasHeading, false);
                    mapView.setWGSCenter(this.gpsPosition); // recenter after rotating
                    mapView.setScaleFromCenter(0.999 * mapView.getScale());
                    mapView.setWGSCenter(this.gpsPosition); // recenter after changing the scale
                }
            }
        }

        // Waypoint
        if(this.waypoint!=null){
            topoGPSApp.getMapViewManager().getWaypointManager().addWaypoint(this.waypoint, true, true);
            // Runs after the position step, so a waypoint decides the final view unless later
            // steps move it.
            topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().zoomToWaypoint(this.waypoint, this.zoomScale);
        }

        // Zoom to make sharpest
        if(this.zoomToMakeSharpest){
            int mapViewZoom = topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().getZoomLevel();
            // Takes a scale 1% above the minimum for the current zoom level and keeps the center:
            // a minimum of 2.0 gives 2.02.
            double scale = 1.01 * topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().minimumZoomScale(mapViewZoom);
            DBPoint center = topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().getXYCenter();
            topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().setXYCenter(center, scale);
        }

        // Plan Route
        if(this.planName != null) {
            Route route = readRoute(context, this.planName, 30);
            if(route != null) {
                // The plan is applied after all other camera steps, so zoomToRoute gives the final
                // framing when a plan loads.
                topoGPSApp.getMapViewManager().getRoutePlanner().join(route);
                topoGPSApp.getMapViewManager().getRoutePlanner().zoomToRoute();
            }
        }

        // Record
        if(this.recordName != null) {
            // Converts minutes to seconds: 90 minutes gives 5400.
            dashboard.getControllerView().getDashboardPanelManager().setRecordTime(this.recordTime * 60 /*seconds*/ );
            addRecordRoute(context, this.recordName, dashboardPanelManager);
        } else {
            dashboard.getControllerView().getDashboardPanelManager().setRecordTime(Double.NaN);
            dashboard.getControllerView().getDashboardPanelManager().setRecordDistance(Double.NaN);
        }

        // North arrow
        if(this.rotateMap) {
            northArrow.setVisibility(View.VISIBLE);
        }
    }

    // Private methods

    private FormatSystemOfMeasurement getSystemOfMeasurement(MapID mapID) {
        // Imperial units only for UK_TOPO on a device whose language is English; every other case
        // is metric.
        if(mapID== MapID.UK_TOPO
        && LanguageCode.deviceLanguageCode()==LanguageCode.ENGLISH){
            return FormatSystemOfMeasurement.IMPERIAL;
        }
        return FormatSystemOfMeasurement.METRIC;
    }

    /**
     * Returns null when the GPX asset fails to import or holds no route. Otherwise it returns the
     * first route, with the given LID and metadata track info set, and with the file name as its
     * unique ID.
     */
    private static Route readRoute(Context context, String fileName, int routeLID) {
        AssetGPXRouteReader assetGPXRouteReader = new AssetGPXRouteReader(context.getAssets());
        boolean success = assetGPXRouteReader.importRouteWithFilename(fileName);
        if(success) {
            Route route = assetGPXRouteReader.getFirstRoute();
            if(route != null) {
                route.setLID(routeLID);
                route.setMetadataTrackInfo();
                route.setUniqueID(fileName);
                return route;
            }
        }
        return null;
    }

    private ExtendedLocation getLocation() {
        // Both the null check and the validity check return null instead of building a location.
        if(null == gpsPosition) {
            return null;
        }
        if(!WGSPoint.isValid(gpsPosition)) {
            return null;
        }

        Location location = new Location("screenshot");
        location.setBearing((float)this.compasHeading);
        location.setSpeed(((float)this.speed)/3.6f);
        location.setLatitude(gpsPosition.x);
        location.setLongitude(gpsPosition.y);
        return new ExtendedLocation(location, 0);
    }

    /**
     * Draws a GPX asset as a recorded track: the route goes onto the map view's path layer
     * directly, not into the route manager. It is styled with the user's record line color and
     * width, measured in metric units and degrees, and its length becomes the dashboard record
     * distance. A missing asset leaves the dashboard record distance untouched.
     */
    private void addRecordRoute(Context context, String fileName, DashboardPanelManager dashboardPanelManager) {
        Route route = readRoute(context,  fileName, 0);
        if(null == route) {
            return;
        }
        TopoGPSApp topoGPSApp = TopoGPSApp.getInstance(context);
        BaseMap map = topoGPSApp.getMapViewManager().getBaseLayerManager().getMap();
        new DisplayProperties(topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().getPixelDensity());
        float pixelDensity = topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().getPixelDensity();
        RouteWithPath routeWithPath = new RouteWithPath(
              route
            , map
            , pixelDensity
            , false
            , false
            , FormatSystemOfMeasurement.METRIC
            , AngleFormat.DEGREES
        );
        Preferences preferences = new Preferences(context);
        routeWithPath.getRoutePath().setColor(preferences.getRecordLineColor());
        routeWithPath.getRoutePath().setLineWidth(preferences.getRecordLineWidth());
        // Runs after the color and line width are set on the route path.
        routeWithPath.computeRoutePath();

        dashboardPanelManager.setRecordDistance(route.getLength());
        topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().getPathLayer().addRoutePath(routeWithPath.getRoutePath());
    }

    private void addTilePurchaseLayer(Context context, Dashboard dashboard) {
        TopoGPSApp      topoGPSApp      = TopoGPSApp.getInstance(context);
        topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView();
    }

}
