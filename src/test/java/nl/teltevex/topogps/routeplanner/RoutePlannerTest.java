package nl.teltevex.topogps.routeplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.NetworkDatabase;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerDatabaseManager;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.NetworkTestDatabase;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkRoute;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrack;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.routeplanner.calculator.AppLayerRouteCalculator;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorError;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorType;
import nl.teltevex.topogps.routeplanner.calculator.RouteRequest;
import nl.teltevex.topogps.routeplanner.curvedrawer.CurvePointAddReason;
import nl.teltevex.topogps.routeplanner.curvedrawer.CurvePointStyle;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

@RunWith(RobolectricTestRunner.class)
public class RoutePlannerTest {

    /**
     * The straight-line Distance.wgs between these two points serves as the reference length. It
     * is compared directly with computeLengthInKM, so it is in kilometres.
     */
    private static final DBPoint UTRECHT = new DBPoint(52.0907, 5.1214);
    private static final DBPoint AMERSFOORT = new DBPoint(52.1561, 5.3878);

    private MapServerStandIn standIn;
    private RoutePlanner planner;
    /**
     * This list is filled only by routePlannerDidFailPlanning. It is never cleared, not even by
     * planner.reset(), so its size counts the failures of the whole test.
     */
    private final FList<RouteCalculatorError> failures = new FList<>();

    @Before
    public void setUp() throws Exception {
        standIn = new MapServerStandIn(0);
        standIn.start();
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, standIn.getBaseURL());
        Context context = RuntimeEnvironment.getApplication();
        planner = new RoutePlanner(context, new Preferences(context), false);
        planner.setListener(new RoutePlannerListener() {
            public void routePlannerDidTapRouteInInactiveState() {}
            public void routePlannerDidUpdateUndoState() {}
            public void routePlannerDidUpdateTransportationMethod() {}
            public void routePlannerDidUpdateTrackState() {}
            public void routePlannerDidUpdateNodeNetworkRoute(NodeNetworkRoute nodeNetworkRoute) {}
            public void routePlannerDidUpdateRouteCalculator() {}
            public void routePlannerDidFailPlanning(RouteCalculatorType type, RouteRequest request, int trackIndex,
                                                    RoutePlannerZoomModus zoomModus, RouteCalculatorError error) {
                failures.add(error);
            }
        });
    }

    @After
    public void tearDown() {
        planner.destroy();
        standIn.stop();
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
    }

    private void walking() {
        planner.setTransportationMethod(new TransportationMethod(TransportationType.PEDESTRIAN, new TransportationTypeSettings()));
    }

    /**
     * Two tapped points give one track from the routing server, from the first point to the
     * second; a third point adds a second track, and undo takes it away again.
     */
    @Test
    public void plansATrackBetweenTwoPointsAndUndoes() {
        walking();
        planner.addCurvePoint(UTRECHT, new CurvePointStyle(), false, true, CurvePointAddReason.MANUAL);
        planner.addCurvePoint(AMERSFOORT, new CurvePointStyle(), false, true, CurvePointAddReason.MANUAL);

        FList<RouteTrack> tracks = planner.getRoute().getTracks().getTracks();
        assertEquals(1, tracks.size());
        FList<RouteItem> points = tracks.get(0).getTrackPoints();
        // More than 100 points shows the track came from the router and is not a straight segment
        // between the two taps.
        assertTrue(points.size() > 100);
        // With a tolerance of 0.001 km (one metre), the track must start exactly at the first tap
        // and end at the second.
        assertEquals(0, Distance.wgs(UTRECHT, points.getFirst().getPositionWGS()), 0.001);
        assertEquals(0, Distance.wgs(AMERSFOORT, points.getLast().getPositionWGS()), 0.001);
        assertEquals(Distance.wgs(UTRECHT, AMERSFOORT), planner.getRoute().getTracks().computeLengthInKM(), 0.1);

        // A third point back at Utrecht adds a return leg, so the total is about twice the one-way
        // length and the tolerance doubles to 0.2 km.
        planner.addCurvePoint(UTRECHT, new CurvePointStyle(), false, true, CurvePointAddReason.MANUAL);
        assertEquals(2, planner.getRoute().getTracks().getTracks().size());
        assertEquals(2 * Distance.wgs(UTRECHT, AMERSFOORT), planner.getRoute().getTracks().computeLengthInKM(), 0.2);
        // Undo removes the last curve point together with the track it created, leaving two points
        // and one track.
        planner.undo();
        assertEquals(2, planner.getCurvePointCount());
        assertEquals(1, planner.getRoute().getTracks().getTracks().size());
        assertTrue(failures.isEmpty());
    }

    /**
     * A server that finds no route, and a server out of reach, leave the track empty and report
     * NO_ROUTE_FOUND and NO_INTERNET; planning as the crow flies needs no server.
     */
    @Test
    public void reportsFailuresAndPlansCrowFlyLocally() {
        walking();
        planner.addCurvePoint(UTRECHT, new CurvePointStyle(), false, true, CurvePointAddReason.MANUAL);
        planner.addCurvePoint(new DBPoint(40.4168, -3.7038), new CurvePointStyle(), false, true, CurvePointAddReason.MANUAL);
        assertEquals(RouteCalculatorError.NO_ROUTE_FOUND, failures.getLast());
        assertFalse(planner.containsNonEmptyTracks());

        // After the reset the server is stopped, so the next request cannot connect and is
        // reported as NO_INTERNET rather than as a missing route.
        planner.reset();
        standIn.stop();
        planner.addCurvePoint(UTRECHT, new CurvePointStyle(), false, true, CurvePointAddReason.MANUAL);
        planner.addCurvePoint(AMERSFOORT, new CurvePointStyle(), false, true, CurvePointAddReason.MANUAL);
        assertEquals(RouteCalculatorError.NO_INTERNET, failures.getLast());
        assertFalse(planner.containsNonEmptyTracks());

        // Replanning the two remaining points as the crow flies must not add a third failure: the
        // count stays at the two from before. The length then matches the straight distance within
        // 10 m.
        planner.setTransportationMethod(new TransportationMethod(TransportationType.CROW_FLY, new TransportationTypeSettings()));
        planner.replanAllTracks();
        assertEquals(2, failures.size());
        assertEquals(Distance.wgs(UTRECHT, AMERSFOORT), planner.getRoute().getTracks().computeLengthInKM(), 0.01);
    }

    /**
     * Over the node network the points snap to the nearest line strings (start on V1-V2, finish
     * on V2-V3), the shortest path runs through V2 (not back through V1, V4 and V3), the curve
     * points move to the snapped ends, and the planned track passes nodes 12 and 34.
     */
    @Test
    public void plansOverANodeNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        // This writes the test network's database file, which the planner then opens through
        // NetworkDatabase.
        NetworkTestDatabase.create(context);
        File file = AppLayerDatabaseManager.getDatabaseFile(context, NetworkTestDatabase.LAYER);
        AppLayerPlanner networkPlanner = new AppLayerPlanner(NetworkTestDatabase.LAYER, new NetworkDatabase(file));
        TransportationMethod nodeNetwork = new TransportationMethod(TransportationType.APP_LAYER_BICYCLE_NODE_NETWORK, new TransportationTypeSettings());

        // The points are added under CROW_FLY so that adding them needs no server. plan() then
        // replans track 0 over the node network with its own calculator.
        planner.setTransportationMethod(new TransportationMethod(TransportationType.CROW_FLY, new TransportationTypeSettings()));
        planner.addCurvePoint(new DBPoint(51.9999, 5.0001), new CurvePointStyle(), false, true, CurvePointAddReason.MANUAL);
        planner.addCurvePoint(new DBPoint(52.0095, 5.0101), new CurvePointStyle(), false, true, CurvePointAddReason.MANUAL);
        planner.plan(0, nodeNetwork, new AppLayerRouteCalculator(networkPlanner, null), RoutePlannerZoomModus.NONE);

        RouteTrack track = planner.getRoute().getTracks().getTracks().get(0);
        // Snapping moves the start from 51.9999 to latitude 52.00 on V1-V2, keeping longitude
        // 5.0001. It moves the finish from longitude 5.0101 to 5.01 on V2-V3, keeping latitude
        // 52.0095. Index 2 is the V2 corner at (52.00, 5.01).
        assertEquals(5, track.getTrackPoints().size());
        assertEquals(new DBPoint(52.00, 5.0001), track.getTrackPoints().getFirst().getPositionWGS());
        assertEquals(new DBPoint(52.00, 5.01), track.getTrackPoints().get(2).getPositionWGS());
        assertEquals(new DBPoint(52.0095, 5.01), track.getTrackPoints().getLast().getPositionWGS());
        NodeNetworkTrack nodeTrack = planner.getNodeNetworkRoute().collapse().getFirst();
        // The collapsed node-network route names the nodes it passes, as they appear in the first
        // track's description.
        assertEquals("12 - 34", nodeTrack.getDescription(false, null));
        assertEquals(new DBPoint(52.00, 5.0001), planner.getWGSCurvePoints().getFirst().wgs);
        // The database was opened here, so the test closes it itself.
        networkPlanner.getDatabase().close();
    }
}
