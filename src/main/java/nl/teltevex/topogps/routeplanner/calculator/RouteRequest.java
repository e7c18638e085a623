/*
 * Holds one track request: origin, destination and transportation method, fixed at construction.
 * Calculators read the points' WGS coordinates, and a CROW_FLY method makes RouteCalculator draw a
 * straight line instead of calling compute.
 */
package nl.teltevex.topogps.routeplanner.calculator;

import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;

/** A request for one track: from origin to destination with a transportation method. */
public class RouteRequest {
    private final WGSPointWithAccuracy origin;
    private final WGSPointWithAccuracy destination;
    private final TransportationMethod transportationMethod;

    /**
     * No argument is checked for null.
     */
    public RouteRequest(WGSPointWithAccuracy origin, WGSPointWithAccuracy destination, TransportationMethod transportationMethod) {
        this.origin = origin;
        this.destination = destination;
        this.transportationMethod = transportationMethod;
    }

    public WGSPointWithAccuracy getOrigin() {
        return origin;
    }

    public WGSPointWithAccuracy getDestination() {
        return destination;
    }

    public TransportationMethod getTransportationMethod() {
        return transportationMethod;
    }
}
