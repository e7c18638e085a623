/*
 * Plans a track on the device over a loaded app layer's network. compute asks the planner for the
 * shortest path between the two request points and flattens the path's line strings into track
 * points. When the planner has a node finder, compute also adds the node-network track found along
 * the same lines. No path means NO_ROUTE_FOUND.
 */
package nl.teltevex.topogps.routeplanner.calculator;

import android.os.Handler;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.DimensionalLineString;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.network.PointLocation;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.ShortestPath;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NetworkNodeFinder;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrack;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.routeplanner.transportation.EdgeWeights;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Plans on the device over the network of a loaded app layer: the shortest path between the
 * points of the network nearest to origin and destination (each within 0.5 km), with the nodes it
 * passes.
 */
public class AppLayerRouteCalculator extends RouteCalculator {

    /**
     * This value is passed as both distance arguments of each PointLocation.
     */
    static final double SEARCH_RADIUS_IN_KM = 0.5;
    /**
     * 0.02 km is 20 m, and it is handed to the node finder together with the path's line strings.
     */
    static final double NODE_DISTANCE_IN_KM = 0.02;

    private final AppLayerPlanner planner;

    public AppLayerRouteCalculator(AppLayerPlanner planner, Handler handler) {
        super(handler);
        this.planner = planner;
    }

    @Override
    public RouteCalculatorType getType() {
        return RouteCalculatorType.APP_LAYER;
    }

    @Override
    public String getCopyright() {
        return "Topo GPS";
    }

    @Override
    protected RouteCalculatorRoute compute(RouteRequest request) throws CalculationException {
        // Default edge weights are used; the request's transportation settings are not passed to
        // the planner.
        ShortestPath shortestPath = planner.findShortestPath(
                new PointLocation(request.getOrigin().getWGS(), SEARCH_RADIUS_IN_KM, SEARCH_RADIUS_IN_KM),
                new PointLocation(request.getDestination().getWGS(), SEARCH_RADIUS_IN_KM, SEARCH_RADIUS_IN_KM),
                new EdgeWeights());
        if (shortestPath == null) throw new CalculationException(RouteCalculatorError.NO_ROUTE_FOUND);
        FList<LineString> lineStrings = shortestPath.path.map(DimensionalLineString::getTwoDimensional);
        FList<DBPoint> wgsPoints = new FList<>();
        for (LineString lineString : lineStrings) wgsPoints.addAll(lineString.getPoints());
        // Joined line strings repeat a point where one ends and the next begins on it. Removing
        // consecutive equal points turns A,B,B,C into A,B,C before the points are wrapped as route
        // items.
        FList<RouteItem> points = wgsPoints.removeConsecutiveSames().map(RouteItem::new);
        NodeNetworkTrack nodeNetworkTrack = null;
        NetworkNodeFinder networkNodeFinder = planner.getNetworkNodeFinder();
        // Without a node finder, the route carries no node-network track.
        if (networkNodeFinder != null) {
            nodeNetworkTrack = networkNodeFinder.computeNodeNetworkTrack(planner, planner.getAppLayerID(), lineStrings, NODE_DISTANCE_IN_KM);
        }
        return new RouteCalculatorRoute(points, nodeNetworkTrack);
    }
}
