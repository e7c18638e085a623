/*
 * Checks, against a small network database that NetworkTestDatabase writes into the Robolectric
 * application, three steps that share one AppLayerPlanner: a layer route is matched to the network
 * nodes it passes, a hand-built line traced near nodes becomes a node-network track, and the node
 * list view follows a position along the matched track. The planner opens the layer's database
 * file, so NetworkTestDatabase.create must run before the planner is built. The planner's database
 * is closed at the end.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.database.NetworkDatabase;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerDatabaseManager;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerRouteLoader;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.NetworkTestDatabase;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview.NetworkNodeListView;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview.NetworkNodeListViewAdapter;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.networknodelistview.PositionNodeInfo;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Robolectric supplies the application Context and the Android view classes that
 * NetworkNodeListView needs.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeNetworkTrackCacheTest {

    /**
     * Route 5 of the layer (V1-V2-V3-V4), matched to the network, passes nodes 12, 34, 56, 78; in
     * the node list a position on the way from 34 to 56 has 34 as the last node passed and 56
     * next, 0.78 km ahead. A track off the network gets no node-network track.
     */
    @Test
    public void matchesALayerRouteToItsNodesAndFollowsAPositionAlongThem() {
        Context context = RuntimeEnvironment.getApplication();
        // Writes the layer database to the file that AppLayerDatabaseManager.getDatabaseFile
        // names, which the NetworkDatabase on the next line then opens.
        NetworkTestDatabase.create(context);
        AppLayerPlanner planner = new AppLayerPlanner(NetworkTestDatabase.LAYER,
                new NetworkDatabase(AppLayerDatabaseManager.getDatabaseFile(context, NetworkTestDatabase.LAYER)));
        NodeNetworkTrackCache cache = new NodeNetworkTrackCache();

        // Loads route 5 by its unique ID, written in the same form as the "2,99" ID given to the
        // off-network route below.
        Route route = new AppLayerRouteLoader(context).loadRoute("2,5");
        NodeNetworkTrack track = cache.getTrack(route, planner);
        // The description joins the matched node names with " - " in the order the route passes
        // them.
        assertEquals("12 - 34 - 56 - 78", track.getDescription(false, null));

        // A path that stays near node 12 for three points (within 30 m) passes it once.
        FList<DBPoint> path = new FList<>();
        // Four points on latitude 52.0. The first three lie 0.0002 degrees of longitude apart,
        // about 14 m each at that latitude, so they stay near node 12. The last point, at 5.01, is
        // about 680 m east of the start.
        for (double lon : new double[]{5.0, 5.0002, 5.0004, 5.01}) path.add(new DBPoint(52.0, lon));
        FList<LineString> lines = new FList<>();
        lines.add(new LineString(path, ProjectionID.WGS84, false));
        // Although three points lie near node 12, the result lists node 12 once, followed by node
        // 34.
        assertEquals("12 - 34", planner.getNetworkNodeFinder().computeNodeNetworkTrack(planner, NetworkTestDatabase.LAYER, lines, 0.05).getDescription(false, null));

        NetworkNodeListView listView = new NetworkNodeListView(context, 1f, false);
        listView.add(track, route.getUniqueID());
        NetworkNodeListViewAdapter adapter = (NetworkNodeListViewAdapter) listView.getAdapter();
        // There is one row per matched node: 12, 34, 56 and 78 in rows 0 to 3.
        assertEquals(4, adapter.getItemCount());
        PositionNodeInfo info = adapter.computePositionNodeInfo(new DBPoint(52.003, 5.0101), 0.0);
        // Row 1 is node 34, the last node passed on the way to 56.
        assertEquals(1, info.largestPassedNodeIndex.row);
        assertEquals("56", info.upcomingNodes.nextNode);
        assertEquals("78", info.upcomingNodes.nextToNextNode);
        // The distance to node 56 is checked to within 0.01 km.
        assertEquals(0.778, info.upcomingNodes.distanceToNextNodeInKM, 0.01);

        // Builds a route by hand: one track of two points near 52.1 N, 5.2 E, away from the test
        // network.
        Route offNetwork = new Route();
        offNetwork.setUniqueID("2,99");
        FList<RouteItem> points = new FList<>();
        points.add(new RouteItem(new DBPoint(52.10, 5.20)));
        points.add(new RouteItem(new DBPoint(52.11, 5.21)));
        FList<RouteTrack> tracks = new FList<>();
        tracks.add(new RouteTrack(points));
        offNetwork.setTracks(new RouteTracks(tracks));
        // The cache gives null when no node-network track can be matched.
        assertNull(cache.getTrack(offNetwork, planner));
        // Closes the database that the NetworkDatabase opened for the planner.
        planner.getDatabase().close();
    }
}
