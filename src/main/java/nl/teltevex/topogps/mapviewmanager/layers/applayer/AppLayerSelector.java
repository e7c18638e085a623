package nl.teltevex.topogps.mapviewmanager.layers.applayer;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Gives the description of each app layer.
 */
public final class AppLayerSelector {

    /**
     * The node networks lie in the Netherlands, Belgium, Luxembourg and Germany, and are drawn on
     * the maps of those countries and on OpenStreetMap. The route layers have no restriction.
     */
    public static AppLayer getLayer(AppLayerID appLayerID) {
        switch (appLayerID) {
            case HIKING_NODE_NETWORK:
                return new AppLayer(R.string.appLayer_hikingNodeNetwork, nodeNetworkMapIDs());
            case BICYCLE_NODE_NETWORK:
                return new AppLayer(R.string.appLayer_bicycleNodeNetwork, nodeNetworkMapIDs());
            case LONG_DISTANCE_BICYCLE_ROUTES:
                return new AppLayer(R.string.appLayer_longDistanceBicycleRoutes, null);
            default:
                return new AppLayer(R.string.appLayer_mountainbikeRoutes, null);
        }
    }

    private static FList<MapID> nodeNetworkMapIDs() {
        FList<MapID> mapIDs = new FList<>();
        mapIDs.add(MapID.NL_TOPO);
        mapIDs.add(MapID.NL_TOPO_50);
        mapIDs.add(MapID.NL_TOPO_100);
        mapIDs.add(MapID.NL_AERIAL);
        mapIDs.add(MapID.BE_TOPO);
        mapIDs.add(MapID.LU_TOPO);
        mapIDs.add(MapID.DE_TOPO);
        mapIDs.add(MapID.OSM);
        return mapIDs;
    }
}
