package nl.teltevex.topogps.mapviewmanager.layers.applayer;

import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;

/**
 * The app layers: route networks drawn over the map. The raw value goes into route IDs
 * ("rawValue,routeID") and preference keys; the unique ID is stored in the list of loaded layers.
 * Neither may change.
 */
public enum AppLayerID {
    HIKING_NODE_NETWORK          (1, "hiking_node_network"),
    BICYCLE_NODE_NETWORK         (2, "bicycle_node_network"),
    LONG_DISTANCE_BICYCLE_ROUTES (3, "long_distance_bicycle_routes"),
    MOUNTAINBIKE_ROUTES          (4, "mountainbike_routes");

    private final int    rawValue;
    private final String uniqueID;

    AppLayerID(int rawValue, String uniqueID) {
        this.rawValue = rawValue;
        this.uniqueID = uniqueID;
    }

    public int getRawValue()    { return rawValue; }
    public String getUniqueID() { return uniqueID; }

    /** Null for an unknown raw value. */
    public static AppLayerID createWithRawValue(int rawValue) {
        for (AppLayerID appLayerID : values()) {
            if (appLayerID.rawValue == rawValue) return appLayerID;
        }
        return null;
    }

    /** Null for an unknown unique ID, so layers that no longer exist drop out. */
    public static AppLayerID createWithUnqiueID(String uniqueID) {
        for (AppLayerID appLayerID : values()) {
            if (appLayerID.uniqueID.equals(uniqueID)) return appLayerID;
        }
        return null;
    }

    /** Whether the layer is a network of numbered nodes (knooppunten). */
    public boolean isNodeNetwork() {
        return this == HIKING_NODE_NETWORK || this == BICYCLE_NODE_NETWORK;
    }

    /** The type given to routes loaded from the layer. */
    public RouteType getDefaultRouteType() {
        switch (this) {
            case HIKING_NODE_NETWORK: return RouteType.WALKING;
            case MOUNTAINBIKE_ROUTES: return RouteType.MOUNTAINBIKING;
            default:                  return RouteType.CYCLING;
        }
    }

    /** The transportation type that plans over this layer's network. */
    public TransportationType getPreferredTransportationType() {
        switch (this) {
            case HIKING_NODE_NETWORK:          return TransportationType.APP_LAYER_HIKING_NODE_NETWORK;
            case BICYCLE_NODE_NETWORK:         return TransportationType.APP_LAYER_BICYCLE_NODE_NETWORK;
            case LONG_DISTANCE_BICYCLE_ROUTES: return TransportationType.APP_LAYER_LONG_DISTANCE_BICYCLE_ROUTES;
            default:                           return TransportationType.APP_LAYER_MTB;
        }
    }

    /** The plain transportation type used when the layer's network is not available. */
    public TransportationType getAlternativeTransportationType() {
        switch (this) {
            case HIKING_NODE_NETWORK: return TransportationType.PEDESTRIAN;
            case MOUNTAINBIKE_ROUTES: return TransportationType.MTB;
            default:                  return TransportationType.BICYCLE;
        }
    }
}
