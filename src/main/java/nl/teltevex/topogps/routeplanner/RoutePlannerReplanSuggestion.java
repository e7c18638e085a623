/*
 * Builds an alternative method and calculator to retry with, from the calculator type and
 * transportation method that failed. The constructor is private, so createReplanSuggestion is the
 * only way to make one, and the two getters return its choice.
 */
package nl.teltevex.topogps.routeplanner;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;

/**
 * Another way to plan a track that failed: when planning over a node network fails, the plain
 * transportation type of that network, with GraphHopper.
 */
public class RoutePlannerReplanSuggestion {
    private final TransportationMethod transportationMethod;
    private final RouteCalculatorType routeCalculatorType;

    private RoutePlannerReplanSuggestion(TransportationMethod transportationMethod, RouteCalculatorType routeCalculatorType) {
        this.transportationMethod = transportationMethod;
        this.routeCalculatorType = routeCalculatorType;
    }

    /** Null when there is nothing else to try. */
    public static RoutePlannerReplanSuggestion createReplanSuggestion(RouteCalculatorType failedType, TransportationMethod failedMethod) {
        // Only failures of the APP_LAYER calculator get a suggestion; every other calculator type
        // returns null.
        if (failedType != RouteCalculatorType.APP_LAYER) return null;
        AppLayerID appLayerID = failedMethod.type.getAppLayerID();
        // The failed method's type must be tied to an app layer; a type without an AppLayerID has
        // no alternative to offer.
        if (appLayerID == null) return null;
        TransportationType alternative = appLayerID.getAlternativeTransportationType();
        // The alternative type gets a newly constructed TransportationTypeSettings, not the failed
        // method's settings, and is always paired with GRAPHHOPPER.
        return new RoutePlannerReplanSuggestion(new TransportationMethod(alternative, new TransportationTypeSettings()), RouteCalculatorType.GRAPHHOPPER);
    }

    public TransportationMethod getTransportationMethod() {
        return transportationMethod;
    }

    public RouteCalculatorType getRouteCalculatorType() {
        return routeCalculatorType;
    }
}
