/*
 * Defines the ways a route can be planned, each with a fixed integer raw value from 0 to 10 and a
 * display name from the string resources. A raw value turns back into a type through a linear
 * search over all constants. That search gives null, or a default the caller chooses, when the
 * value matches no constant. The four APP_LAYER types also name the app layer whose network they
 * plan over.
 */
package nl.teltevex.topogps.routeplanner.transportation;

import android.content.res.Resources;
import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;

/**
 * How a route is planned. The APP_LAYER types plan over the network of an app layer. The raw value
 * is stored in the preferences and in the key of the type's settings.
 */
public enum TransportationType {
    CROW_FLY(0),
    PEDESTRIAN(1),
    BICYCLE(2),
    RACING_BIKE(3),
    MTB(4),
    FAST_CAR(5),
    TOUR_CAR(6),
    APP_LAYER_HIKING_NODE_NETWORK(7),
    APP_LAYER_BICYCLE_NODE_NETWORK(8),
    APP_LAYER_LONG_DISTANCE_BICYCLE_ROUTES(9),
    APP_LAYER_MTB(10);

    /**
     * Each constant has a different value. Lookups compare this value and not ordinal(), so the
     * order in which the constants are declared does not change what a stored value means.
     */
    private final int rawValue;

    TransportationType(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Scans values() in declaration order and returns the single match. A value outside 0 to 10,
     * for example 11 or -1, returns null.
     */
    public static TransportationType createWithRawValue(int rawValue) {
        for (TransportationType value : values()) {
            if (value.rawValue == rawValue) {
                return value;
            }
        }
        return null;
    }

    /**
     * Replaces the null of the plain lookup with the default. For example, 42 with a default of
     * PEDESTRIAN gives PEDESTRIAN, and 3 gives RACING_BIKE whatever the default is.
     */
    public static TransportationType createWithRawValue(int rawValue, TransportationType defaultValue) {
        TransportationType value = createWithRawValue(rawValue);
        return value != null ? value : defaultValue;
    }

    /**
     * The app layer whose network this type plans over, or null for the other types.
     */
    public AppLayerID getAppLayerID() {
        // The seven constants from CROW_FLY to TOUR_CAR fall through to null.
        switch (this) {
            case APP_LAYER_HIKING_NODE_NETWORK:          return AppLayerID.HIKING_NODE_NETWORK;
            case APP_LAYER_BICYCLE_NODE_NETWORK:         return AppLayerID.BICYCLE_NODE_NETWORK;
            case APP_LAYER_LONG_DISTANCE_BICYCLE_ROUTES: return AppLayerID.LONG_DISTANCE_BICYCLE_ROUTES;
            case APP_LAYER_MTB:                          return AppLayerID.MOUNTAINBIKE_ROUTES;
            default:                                     return null;
        }
    }

    public String getName(Resources resources) {
        // Each constant maps to its own string resource.
        switch (this) {
            case CROW_FLY:                               return resources.getString(R.string.transportationType_crowFly);
            case PEDESTRIAN:                             return resources.getString(R.string.transportationType_pedestrian);
            case BICYCLE:                                return resources.getString(R.string.transportationType_bicycle);
            case RACING_BIKE:                            return resources.getString(R.string.transportationType_racingBike);
            case MTB:                                    return resources.getString(R.string.transportationType_mtb);
            case FAST_CAR:                               return resources.getString(R.string.transportationType_fastCar);
            case TOUR_CAR:                               return resources.getString(R.string.transportationType_tourCar);
            case APP_LAYER_HIKING_NODE_NETWORK:          return resources.getString(R.string.transportationType_hikingNodeNetwork);
            case APP_LAYER_BICYCLE_NODE_NETWORK:         return resources.getString(R.string.transportationType_bicycleNodeNetwork);
            case APP_LAYER_LONG_DISTANCE_BICYCLE_ROUTES: return resources.getString(R.string.transportationType_longDistanceBicycleRoutes);
            // The default branch is reached only by APP_LAYER_MTB, the one constant not named
            // above.
            default:                                     return resources.getString(R.string.transportationType_mtbRoutes);
        }
    }
}
