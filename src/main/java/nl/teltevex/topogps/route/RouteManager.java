/*
 * Keeps the routes shown on one map view in step with what is drawn. routes and routePaths are
 * parallel lists in which the path at index i belongs to the route at index i, and every add,
 * remove and redraw keeps that pairing. Adding a route also hands its waypoints to the
 * WaypointManager and tells the listeners; removing a route undoes both. Display settings trigger
 * a full redraw. Without a map view, createPath stores null in place of a path until addAllPaths
 * runs. A tap selects the nearest path's route and passes it to every ToGoDistanceManager.
 */
package nl.teltevex.topogps.route;

import java.util.ArrayList;

import nl.teltevex.topogps.main.screen.addons.dashboard.ToGoDistanceManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerStackPosition;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointManager;

/**
 * The routes shown on a map view: each gets a RoutePath on the map's path layer (line colour and
 * width from the preferences, by position in the list), optional course and distance markers, and
 * its waypoints through the WaypointManager. A tap near a route selects it; the selected route is
 * the one whose distance still to go the ToGoDistanceManagers follow.
 */
public class RouteManager {

    /** Tap radius in screen points. */
    private static final double TAP_RADIUS_IN_POINTS = 15;

    private final WaypointManager waypointManager;
    private final Preferences preferences;
    /**
     * The index in this list also picks the line colour and width, so removing a route shifts the
     * colours of later routes the next time the paths are rebuilt.
     */
    private final ArrayList<Route> routes = new ArrayList<>();
    /**
     * Same length and order as routes; an entry is null when its path was created without a map
     * view.
     */
    private final ArrayList<RoutePath> routePaths = new ArrayList<>();
    private final ArrayList<RouteManagerListener> listeners = new ArrayList<>();
    private final ArrayList<ToGoDistanceManager> toGoDistanceManagers = new ArrayList<>();
    private MapView mapView;
    private FormatSystemOfMeasurement systemOfMeasurement = FormatSystemOfMeasurement.METRIC;
    private AngleFormat angleFormat = AngleFormat.DEGREES;
    private boolean showCourseMarkers = false;
    private boolean showDistanceMarkers = false;
    private boolean computePathsAsynchronously = false;
    /**
     * Cleared by removeRoute when the selected route is removed.
     */
    private Route selectedRoute;

    public RouteManager(WaypointManager waypointManager, Preferences preferences) {
        this.waypointManager = waypointManager;
        this.preferences = preferences;
    }

    public void addListener(RouteManagerListener listener) {
        // Duplicates are ignored, so a listener added twice is called once, and a single
        // removeListener detaches it.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(RouteManagerListener listener) {
        listeners.remove(listener);
    }

    public void addListener(ToGoDistanceManager toGoDistanceManager) {
        if (toGoDistanceManager != null && !toGoDistanceManagers.contains(toGoDistanceManager)) toGoDistanceManagers.add(toGoDistanceManager);
    }

    public void removeListener(ToGoDistanceManager toGoDistanceManager) {
        toGoDistanceManagers.remove(toGoDistanceManager);
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public void setComputePathsAsynchronously(boolean computePathsAsynchronously) {
        this.computePathsAsynchronously = computePathsAsynchronously;
    }

    public void setSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement) {
        this.systemOfMeasurement = systemOfMeasurement;
        // Each display setting rebuilds every path, since a RoutePath takes these values only when
        // it is created.
        rebuildPaths();
    }

    public void setAngleFormat(AngleFormat angleFormat) {
        this.angleFormat = angleFormat;
        rebuildPaths();
    }

    public void setShowCourseMarkers(boolean showCourseMarkers) {
        this.showCourseMarkers = showCourseMarkers;
        rebuildPaths();
    }

    public void setShowDistanceMarkers(boolean showDistanceMarkers) {
        this.showDistanceMarkers = showDistanceMarkers;
        rebuildPaths();
    }

    // ----- routes

    public void addRoute(Route route) {
        if (route == null) return;
        routes.add(route);
        if (route.getWaypoints() != null) waypointManager.addWaypoints(route.getWaypoints(), false);
        // The index is the new route's position, which keeps routePaths aligned with routes and
        // picks the new path's colour.
        routePaths.add(createPath(route, routes.size() - 1));
        // Listeners are called on a copy of the list, so a listener may add or remove listeners
        // during the callback.
        for (RouteManagerListener l : new ArrayList<>(listeners)) l.routeManagerDidAdd(route);
    }

    /** As addRoute(route); the routes here are added on the calling thread either way. */
    public void addRoute(Route route, boolean runOnUIThread) {
        addRoute(route);
    }

    /** Shows all shown routes together. */
    public void zoomToLoadedRoutes() {
        if (mapView == null) return;
        DBRect all = null;
        for (RoutePath path : routePaths) {
            DBRect box = path.getBoundingBox();
            if (box == null) continue;
            // The union takes the minimum of left and top and the maximum of right and bottom:
            // boxes (0,0,10,10) and (5,-5,20,8) give (0,-5,20,10).
            all = all == null ? box : new DBRect(Math.min(all.left, box.left), Math.min(all.top, box.top),
                    Math.max(all.right, box.right), Math.max(all.bottom, box.bottom));
        }
        // Nothing happens when no path has a bounding box.
        if (all != null) mapView.setXYBounds(all, 0.9);
    }

    public void removeRoute(RouteIdentifier routeIdentifier) {
        for (int i = 0; i < routes.size(); i++) {
            // Matching compares only kind and LID, as RouteIdentifier.equals does; a route with a
            // negative LID has a null identifier and is never matched.
            if (routeIdentifier.equals(routes.get(i).getIdentifier())) {
                Route route = routes.remove(i);
                // The path is removed at the same index, so both lists stay paired.
                removePathFromMap(routePaths.remove(i));
                if (route.getWaypoints() != null) {
                    for (Waypoint w : route.getWaypoints()) waypointManager.removeWaypoint(w, false);
                }
                // Clearing the selection also tells every ToGoDistanceManager that no route is
                // planned.
                if (route == selectedRoute) setSelectedRoute(null);
                for (RouteManagerListener l : new ArrayList<>(listeners)) l.routeManagerDidRemoveRoute(routeIdentifier);
                return;
            }
        }
    }

    public void removeAllRoutes() {
        for (Route route : new ArrayList<>(routes)) {
            // Going through removeRoute handles waypoints, selection and listeners for each route
            // with an identifier; the lines below drop any routes left over, such as unstored
            // ones, without notifying anyone.
            if (route.getIdentifier() != null) removeRoute(route.getIdentifier());
        }
        for (RoutePath path : routePaths) removePathFromMap(path);
        routes.clear();
        routePaths.clear();
    }

    public FList<Route> getRoutes() {
        return new FList<>(routes);
    }

    /** LIDs of the shown routes of one kind. */
    public FList<Integer> getLIDs(RouteKind kind) {
        FList<Integer> lids = new FList<>();
        for (Route route : routes) {
            if (route.kind == kind) lids.add(route.getLID());
        }
        return lids;
    }

    /** Sum of the lengths of the shown routes' tracks in km. */
    public double totalLengthInKM() {
        double total = 0;
        for (Route route : routes) {
            if (route.getTracks() == null) continue;
            // Computes each track's length anew rather than using the route's cached length.
            for (RouteTrack track : route.getTracks().getTracks()) total += track.computeLengthInKM();
        }
        return total;
    }

    public void zoomToRouteWithIdentifier(RouteIdentifier routeIdentifier) {
        if (mapView == null) return;
        for (int i = 0; i < routes.size(); i++) {
            if (routeIdentifier.equals(routes.get(i).getIdentifier())) {
                // Takes the path at the route's index, which relies on the pairing of the two
                // lists.
                DBRect box = routePaths.get(i).getBoundingBox();
                if (box != null) mapView.setXYBounds(box, 0.9);
                return;
            }
        }
    }

    private void setSelectedRoute(Route route) {
        selectedRoute = route;
        // Pushes the choice, null included, to each distance manager.
        for (ToGoDistanceManager manager : toGoDistanceManagers) manager.setPlanned(route);
    }

    // ----- paths on the map view

    private RoutePath createPath(Route route, int index) {
        // Without a map view no path is built and null takes its place; addAllPaths draws the
        // route later.
        if (mapView == null) return null;
        RoutePath path = new RoutePath(mapView.getMap(), mapView.getPixelDensity(), showCourseMarkers, showDistanceMarkers,
                systemOfMeasurement, angleFormat, "route" + route.getLID(), route.getLength() > 0 ? route.getLength() : null);
        path.setColor(preferences.getRouteLineColor(index));
        path.setLineWidth(preferences.getRouteLineWidth(index));
        if (route.getTracks() != null) {
            for (RouteTrack track : route.getTracks().getTracks()) {
                // A track with fewer than two points cannot form a line and is skipped.
                if (track.getTrackPoints().size() < 2) continue;
                path.startPath(track.getRecommendedMinimalDistanceThresholdInKM());
                for (RouteItem item : track.getTrackPoints()) path.addPointToPath(item.getPositionWGS());
                path.finishPath();
            }
        }
        mapView.getPathLayer().addRoutePath(path);
        FList<Marker> markers = path.getMarkers();
        // The path's markers go to the marker manager separately from the path layer, so
        // removePathFromMap removes them as well.
        if (!markers.isEmpty()) mapView.getMarkerManager().addMarkers(markers, true, MarkerStackPosition.BOTTOM);
        return path;
    }

    private void removePathFromMap(RoutePath path) {
        if (path == null || mapView == null) return;
        mapView.getPathLayer().removePath(path);
        FList<Marker> markers = path.getMarkers();
        // Removes exactly the markers this path created, matched by membership in its marker list.
        if (!markers.isEmpty()) mapView.getMarkerManager().removeMarkers(markers::contains, true);
    }

    /** Takes the paths off the map view (before the base layer changes). */
    public void removeAllPaths() {
        for (RoutePath path : routePaths) removePathFromMap(path);
        // The routes stay in the routes list, so addAllPaths can draw them again on the new map.
        routePaths.clear();
    }

    /** Draws all routes on the current map view again. */
    public void addAllPaths() {
        // Clears the list without taking old paths off the map, so this call belongs after
        // removeAllPaths, as in rebuildPaths; colours are assigned again by current index.
        routePaths.clear();
        for (int i = 0; i < routes.size(); i++) routePaths.add(createPath(routes.get(i), i));
    }

    private void rebuildPaths() {
        removeAllPaths();
        addAllPaths();
    }

    // ----- taps

    /** Selects the route nearest to the tap within the tap radius and tells the listeners. */
    public boolean mapViewDidPressSingleTap(DBPoint xy, double scale, int level) {
        if (mapView == null) return false;
        // Converts the tap radius to map units: with pixel density 2 and scale 0.5, 15 × 2 / 0.5 =
        // 60.
        double radius = TAP_RADIUS_IN_POINTS * mapView.getPixelDensity() / scale;
        int best = -1;
        // Starting at the radius means only paths strictly closer than the radius can win; on a
        // tie the earlier route stays chosen.
        double bestDistance = radius;
        for (int i = 0; i < routePaths.size(); i++) {
            if (routePaths.get(i) == null) continue;
            double d = routePaths.get(i).distanceTo(xy);
            if (d < bestDistance) {
                bestDistance = d;
                best = i;
            }
        }
        // A tap that hits no route returns false and leaves the selection unchanged.
        if (best < 0) return false;
        Route route = routes.get(best);
        setSelectedRoute(route);
        for (RouteManagerListener l : new ArrayList<>(listeners)) l.routeManagerDidPressRoute(route.getIdentifier());
        return true;
    }
}
