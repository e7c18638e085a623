package nl.teltevex.topogps.routeplanner;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkRoute;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.routeplanner.curvedrawer.WGSCurvePoint;
import nl.teltevex.topogps.tools.functional.FList;

/** A snapshot of a RoutePlanner, for undo: the route (null when empty), its node-network route and the curve points. */
public class RoutePlannerState {
    public final Route route;
    public final NodeNetworkRoute nodeNetworkRoute;
    public final FList<WGSCurvePoint> curvePoints;
    public int selectedCurvePointIndex = -1;
    public boolean showFromToInformation = false;

    public RoutePlannerState(Route route, NodeNetworkRoute nodeNetworkRoute, FList<WGSCurvePoint> curvePoints) {
        this.route = route;
        this.nodeNetworkRoute = nodeNetworkRoute;
        this.curvePoints = curvePoints;
    }
}
