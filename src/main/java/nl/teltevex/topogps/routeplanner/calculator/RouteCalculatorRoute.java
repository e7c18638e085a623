package nl.teltevex.topogps.routeplanner.calculator;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrack;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.functional.FList;

/** A calculated track: its points and, when planned over a node network, its node-network track. */
public class RouteCalculatorRoute {
    private final FList<RouteItem> points;
    private final NodeNetworkTrack nodeNetworkTrack;

    public RouteCalculatorRoute(FList<RouteItem> points, NodeNetworkTrack nodeNetworkTrack) {
        this.points = points;
        this.nodeNetworkTrack = nodeNetworkTrack;
    }

    public FList<RouteItem> getPoints() {
        return points;
    }

    public NodeNetworkTrack getNodeNetworkTrack() {
        return nodeNetworkTrack;
    }
}
