/*
 * Keeps the node list in step with the route manager for routes of node-network app layers. The
 * constructor registers as listener and replays the routes already present. For each such route,
 * the layer's planner is loaded, the node-network track is matched on one background thread
 * through the cache, and the result is posted to the main thread. There it becomes a list section
 * tagged with the route's unique ID. Removing a route removes that section; destroy unregisters,
 * stops the background thread and drops the view, after which pending results are ignored.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrack;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrackCache;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteIdentifier;
import nl.teltevex.topogps.route.RouteKind;
import nl.teltevex.topogps.route.RouteManagerListener;
import nl.teltevex.topogps.tools.FPair;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Shows the nodes of the node-network routes on the map in the node list: for each route of a
 * node-network app layer that is added to the map, its node-network track (matched in the
 * background through the track cache) becomes a section tagged with the route's unique ID, and
 * goes again when the route is removed.
 */
public class NetworkNodeListViewRouteHandler implements RouteManagerListener {

    private NetworkNodeListView networkNodeListView;
    private final NodeNetworkTrackCache nodeNetworkTrackCache;
    private final MapViewManager mapViewManager;
    /**
     * One thread, so matches run one after another in the order routes were added.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public NetworkNodeListViewRouteHandler(NetworkNodeListView networkNodeListView, NodeNetworkTrackCache nodeNetworkTrackCache, MapViewManager mapViewManager) {
        this.networkNodeListView = networkNodeListView;
        this.nodeNetworkTrackCache = nodeNetworkTrackCache;
        this.mapViewManager = mapViewManager;
        mapViewManager.getRouteManager().addListener(this);
        // Routes already on the map get the same treatment as newly added ones, so the list starts
        // complete.
        for (Route route : mapViewManager.getRouteManager().getRoutes()) routeManagerDidAdd(route);
    }

    @Override
    public void routeManagerDidPressRoute(RouteIdentifier routeIdentifier) {
    }

    @Override
    public void routeManagerDidAdd(Route route) {
        // Only app-layer routes with an identifier can name their layer; all other routes are
        // ignored.
        if (route.kind != RouteKind.APP_LAYER || route.getIdentifier() == null) return;
        FPair<AppLayerID, Integer> ids = route.getIdentifier().extractIdentifiersOfAppLayerRoute();
        if (ids == null || !ids.first.isNodeNetwork()) return;
        String uniqueID = route.getUniqueID();
        mapViewManager.getRoutePlanner().getAppLayerPlannerLoader().load(ids.first, planner -> {
            // execute on a shut-down executor would throw, so a planner that arrives after destroy
            // is dropped.
            if (planner == null || executor.isShutdown()) return;
            executor.execute(() -> {
                NodeNetworkTrack track = nodeNetworkTrackCache.getTrack(route, planner);
                if (track == null) return;
                handler.post(() -> {
                    // The route may have been removed, or the handler destroyed, while matching
                    // ran; the late track is then not shown.
                    if (networkNodeListView == null || !mapViewManager.getRouteManager().getRoutes().contains(route)) return;
                    FList<NodeNetworkTrack> tracks = new FList<>();
                    tracks.add(track);
                    networkNodeListView.update(tracks, uniqueID);
                });
            });
        });
    }

    @Override
    public void routeManagerDidRemoveRoute(RouteIdentifier routeIdentifier) {
        // Sections are tagged by unique ID, so a removal without one has no section to find.
        if (networkNodeListView != null && routeIdentifier.uniqueID != null) {
            networkNodeListView.remove(routeIdentifier.uniqueID);
        }
    }

    public void destroy() {
        mapViewManager.getRouteManager().removeListener(this);
        // Interrupts a running match and discards any queued ones.
        executor.shutdownNow();
        // Makes results already posted to the main thread do nothing.
        networkNodeListView = null;
    }
}
