/*
 * Declares the callbacks through which the planner reports changes to its undo state,
 * transportation method, tracks, node-network route and calculator, a tap on the route while it is
 * inactive, and a failed plan.
 */
package nl.teltevex.topogps.routeplanner;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkRoute;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorError;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorType;
import nl.teltevex.topogps.routeplanner.calculator.RouteRequest;

/** The screen showing a RoutePlanner: told about its changes. */
public interface RoutePlannerListener {
    void routePlannerDidTapRouteInInactiveState();
    void routePlannerDidUpdateUndoState();
    void routePlannerDidUpdateTransportationMethod();
    void routePlannerDidUpdateTrackState();
    void routePlannerDidUpdateNodeNetworkRoute(NodeNetworkRoute nodeNetworkRoute);
    void routePlannerDidUpdateRouteCalculator();
    /**
     * A failure carries the calculator type, the request, the index of the failed track, the zoom
     * mode and the error, so the receiver can tell which track failed and how.
     */
    void routePlannerDidFailPlanning(RouteCalculatorType routeCalculatorType, RouteRequest routeRequest,
                                     int trackIndex, RoutePlannerZoomModus zoomModus, RouteCalculatorError error);
}
