package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.AppLayerPlanner;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * The node-network tracks of routes shown on the map, per route and layer, so each route's tracks
 * are matched to a node network only once. Matching follows the route over the network's
 * shortest paths (AppLayerPlannerApproximator), with survey points every 100 m.
 */
public class NodeNetworkTrackCache {

    static final double SURVEY_DISTANCE_IN_KM = 0.1;

    private final FMap<String, NodeNetworkTrack> tracks = new FMap<>();
    private final FMap<String, Boolean> failed = new FMap<>();

    /**
     * The node-network track of the route over the planner's network, computed once; null when
     * the route does not follow the network. Slow the first time: call it off the main thread.
     */
    public NodeNetworkTrack getTrack(Route route, AppLayerPlanner planner) {
        String key = planner.getAppLayerID().getUniqueID() + "/" + route.getUniqueID();
        synchronized (this) {
            if (tracks.containsKey(key)) return tracks.get(key);
            if (failed.containsKey(key)) return null;
        }
        FPair<?, NodeNetworkTrack> result = new AppLayerPlannerApproximator(planner)
                .approximateRouteTracksAndComputeNodeNetworkTrack(route.getTracks(), SURVEY_DISTANCE_IN_KM);
        synchronized (this) {
            if (result == null) {
                failed.put(key, true);
                return null;
            }
            tracks.put(key, result.second);
            return result.second;
        }
    }

    public synchronized void clear() {
        tracks.clear();
        failed.clear();
    }
}
