/*
 * Holds one preset main-screen state and stages it on a live map view manager and dashboard
 * through apply. The map ID and type are fixed at construction, and callers fill the public fields
 * before calling apply. apply switches the base layer if needed, clears what is on the map, then
 * sets up the dashboard and layers. It then loads GPX routes from the app's assets through
 * readRoute and passes a made-up location fix to the position manager and the dashboard panels.
 * readRoute is the only way from an asset file name to a Route, and it stamps each route with a
 * local ID and with the file name as unique ID.
 */
package nl.teltevex.topogps.main.mainscreenprofile;

import android.content.Context;
import android.location.Location;

import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanelManager;
import nl.teltevex.topogps.main.screenshotmaker.AssetGPXRouteReader;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerLayoutSettings;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteWithPath;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * A preset main-screen state for one map (see MainScreenProfiles). A null field or a false flag
 * leaves that part of the screen as it is. Positions are WGS points (x = latitude, y = longitude).
 */
public class MainScreenProfile {

    private final MapID mapID;
    private final MainScreenProfileType type;

    /**
     * Used both as the fix sent to the marker and dashboard and, when centerMapOnPosition holds,
     * as the map centre; null sends a null fix.
     */
    public DBPoint      positionWGS                   = null;
    public DBPoint      mapCenterWGS                  = null;
    /**
     * Becomes the fix bearing (Location bearings are degrees) and, negated, the map rotation when
     * rotateMap and centring on the position both apply.
     */
    public double       compasHeading                 = 0;
    public boolean      centerMapOnPosition           = false;
    /**
     * Multiplied by the map view's pixel density before each scaled setWGSCenter, e.g. 1.0 on a
     * density-2 screen passes 2.0.
     */
    public double       zoomScale                     = 1.0;
    public boolean      isMenuOpen                    = false;
    /**
     * Has effect only when positionWGS is set and centerMapOnPosition is true.
     */
    public boolean      rotateMap                     = false;
    /** km/h */
    public double       speed                         = 0;
    /** minutes */
    public double       recordedTime                  = 0;
    /**
     * Asset file name of a GPX route; the route gets local ID 29 and the map zooms to it.
     */
    public String       routeName                     = null;
    /**
     * Asset file name of the recorded track; whether it is null also decides if record time and
     * distance are shown or set to NaN.
     */
    public String       recordedRouteName             = null;
    public boolean      isRoutePlannerOpen            = false;
    public int          dashboardPanelIndex           = 0;
    /**
     * Looked up among the user-allowed projections; if it is not among them, the coordinate panel
     * keeps its index.
     */
    public ProjectionID dashboardPanelCoordinateModus = ProjectionID.WGS84_DEGREE_MINUTES_SECONDS;
    /**
     * Added and centred on last, so it overrides every earlier centring step.
     */
    public Waypoint     waypoint                      = null;
    public AppLayerID   appLayerID                    = null;
    public GridID       gridID                        = null;
    public boolean      showPayPerTileLayer           = false;
    public String       defaultPayPerTilePrice        = null;

    public MainScreenProfile(MapID mapID, MainScreenProfileType type) {
        this.mapID = mapID;
        this.type = type;
    }

    public MapID getMapID() {
        return mapID;
    }

    public MainScreenProfileType getType() {
        return type;
    }

    /**
     * Stages the profile on a map view manager and its dashboard. Earlier routes, waypoints, paths
     * and rotation are cleared first. Zoom and centre steps run in a fixed order and later ones win:
     * route, map centre, position, waypoint. Assets that cannot be read are skipped.
     */
    public void apply(MapViewManager mapViewManager, Dashboard dashboard, DisplayCoordinates displayCoordinates) {
        BaseLayerManager baseLayerManager = mapViewManager.getBaseLayerManager();
        // setBaseLayer runs only when the shown map differs from the profile's map.
        if (baseLayerManager.getBaseLayerMapID() != mapID) {
            baseLayerManager.setBaseLayer(mapID);
        }
        // Read after any base-layer switch; the context and density below are used for route
        // reading, centring and path drawing.
        MapView mapView = baseLayerManager.getMapView();
        Context context = mapView.getContext();
        float pixelDensity = mapView.getPixelDensity();

        // Clearing first lets apply run again and again without routes, waypoints or recorded
        // paths of earlier profiles piling up, and stops an earlier rotation from carrying over.
        mapViewManager.getRouteManager().removeAllRoutes();
        mapViewManager.getWaypointManager().removeAllWaypoints();
        mapView.getPathLayer().clear();
        mapView.setRotationAngleRelativeToBaseRotation(0.0f, false);

        // Dashboard
        DashboardPanelManager panelManager = dashboard.getControllerView().getDashboardPanelManager();
        // indexOf gives -1 when the modus is not allowed, which the check below skips.
        int coordinateIndex = displayCoordinates.getUserAllowedProjectionIDs().indexOf(dashboardPanelCoordinateModus);
        if (coordinateIndex >= 0) {
            panelManager.setCoordinatePanelIndex(coordinateIndex);
        }
        panelManager.setPanel(dashboardPanelIndex, false);
        dashboard.setBottomPanel(isMenuOpen ? Dashboard.BOTTOM_PANEL_MENU : Dashboard.BOTTOM_PANEL_NONE, false);

        // Layers
        if (gridID != null) {
            mapView.setGridLayer(gridID);
        }
        if (appLayerID != null) {
            // The layer is added with default layout settings.
            mapViewManager.getAppLayerManager().add(appLayerID, new AppLayerLayoutSettings());
        }
        if (showPayPerTileLayer) {
            baseLayerManager.addTilePurchaseLayerIfNecessary();
        }
        // Reset before activation, so the planner starts empty whether it ends up open or closed.
        mapViewManager.getRoutePlanner().reset();
        mapViewManager.getRoutePlanner().setActive(isRoutePlannerOpen);

        // Route
        if (routeName != null) {
            // If the asset can't be read or holds no route, nothing is added and no zoom happens.
            Route route = readRoute(context, routeName, 29);
            if (route != null) {
                mapViewManager.getRouteManager().addRoute(route);
                mapViewManager.getRouteManager().zoomToRouteWithIdentifier(route.getIdentifier());
            }
        }
        // Runs after the route zoom, so an explicit centre overrides the route's framing.
        if (mapCenterWGS != null) {
            mapView.setWGSCenter(mapCenterWGS, zoomScale * pixelDensity);
        }
        // Runs after the map centre step, so the position wins when both are set.
        if (positionWGS != null && centerMapOnPosition) {
            mapView.setWGSCenter(positionWGS, zoomScale * pixelDensity);
            if (rotateMap) {
                // The rotation is the negated heading, e.g. heading 90 rotates the map by -90.
                mapView.setRotationAngleRelativeToBaseRotation(-(float) compasHeading, false);
                // Centres on the position again after rotating, this time keeping the current
                // scale.
                mapView.setWGSCenter(positionWGS);
            }
        }
        // The position marker and the dashboard get the position, heading and speed as a fix; none hides the marker.
        ExtendedLocation location = null;
        if (positionWGS != null) {
            Location fix = new Location("profile");
            fix.setLatitude(positionWGS.x);
            fix.setLongitude(positionWGS.y);
            fix.setBearing((float) compasHeading);
            // Location speed is in metres per second: 36 km/h / 3.6 gives 10 m/s.
            fix.setSpeed((float) speed / 3.6f);
            location = new ExtendedLocation(fix, 0);
        }
        // Both receivers get the same fix, or null when there is no position.
        mapViewManager.getPositionManager().onLocationChanged(location);
        panelManager.onLocationChanged(location);
        if (waypoint != null) {
            mapViewManager.getWaypointManager().addWaypoint(waypoint, true, true);
            // Last centring step, so a waypoint profile always ends centred on the waypoint.
            mapView.setWGSCenter(waypoint.getPositionWGS(), zoomScale * pixelDensity);
        }

        // Recording: minutes on the dashboard in seconds, the recorded track as a path.
        if (recordedRouteName != null) {
            // The profile holds minutes and the panel takes seconds: 90 minutes becomes 5400.
            panelManager.setRecordTime(recordedTime * 60);
            Route recorded = readRoute(context, recordedRouteName, 0);
            if (recorded != null) {
                // Distance in km over the recorded route's tracks.
                panelManager.setRecordDistance(recorded.getTracks().computeLengthInKM());
                // Drawn in the record line style straight on the path layer, like a recording.
                RouteWithPath routeWithPath = new RouteWithPath(recorded, baseLayerManager.getMap(), pixelDensity, false, false,
                        FormatSystemOfMeasurement.METRIC, AngleFormat.DEGREES);
                Preferences preferences = new Preferences(context);
                routeWithPath.getRoutePath().setColor(preferences.getRecordLineColor());
                routeWithPath.getRoutePath().setLineWidth(preferences.getRecordLineWidth());
                // Because the path sits on the path layer and not in the route manager, the next
                // apply removes it through the path layer clear at the start.
                routeWithPath.computeRoutePath();
                mapView.getPathLayer().addRoutePath(routeWithPath.getRoutePath());
            }
        } else {
            // NaN for both when there is no recording, overwriting values an earlier profile set.
            panelManager.setRecordTime(Double.NaN);
            panelManager.setRecordDistance(Double.NaN);
        }
    }

    /**
     * Returns null when the import fails or the file has no route; only the first route of the
     * file is used, and it gets the given local ID and the file name as unique ID.
     */
    private static Route readRoute(Context context, String fileName, int routeLID) {
        AssetGPXRouteReader reader = new AssetGPXRouteReader(context.getAssets());
        if (!reader.importRouteWithFilename(fileName)) {
            return null;
        }
        Route route = reader.getFirstRoute();
        if (route != null) {
            route.setLID(routeLID);
            route.setUniqueID(fileName);
        }
        return route;
    }
}
