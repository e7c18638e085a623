/*
 * Runs the main screen with a hiking node network served by a local server and checks the layer's
 * download, drawing and tap handling. setUp starts a new process, clears the cached
 * AppLayerPlannerLoader, starts the server and points the example hosts at it; tearDown stops the
 * server and clears the redirect. Work runs in the background, so the tests poll: they sleep 25 ms
 * and idle the main looper until a condition holds. 200 rounds give about 5 s and 400 rounds about
 * 10 s. Taps go through onTap at the view centre, and the tests follow the dialogs and started
 * intents they produce.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.slider.Slider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.main.screen.MainScreen;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPointDetails.NetworkPointDetailsActivity;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.AppLayerPlannerLoader;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerDatabaseManager;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.marker.MarkerSource;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.routeplanner.RoutePlanner;
import nl.teltevex.topogps.routeplanner.activity.RoutePlanActivity;
import nl.teltevex.topogps.routeplanner.activity.RoutePlanActivityCore;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.http.URLConnectionTools;
import nl.teltevex.topogps.tourgenerator.TourGeneratorActivity;
import nl.teltevex.topogps.tourgenerator.TourGeneratorFragmentCore;

/**
 * The hiking node network from the app-layer server stand-in on the main screen: downloaded at
 * start (access given here, by test code), drawn over Utrecht, and answering taps.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLayerOnMainScreenTest {

    /**
     * A new server runs for each test and is stopped in tearDown.
     */
    private MapServerStandIn standIn;

    @Before
    public void setUp() throws Exception {
        TestProcess.startNew();
        // Clears the static instance, so a loader built in an earlier test is not carried into
        // this one.
        ReflectionHelpers.setStaticField(AppLayerPlannerLoader.class, "instance", null);
        standIn = new MapServerStandIn(0);
        standIn.start();
        // With this property set, requests to the example hosts reach the local server. tearDown
        // clears it so other tests are unaffected.
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, standIn.getBaseURL());
    }

    @After
    public void tearDown() {
        standIn.stop();
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
    }

    /**
     * The planned route from the track tap to node 21 must pass this node.
     */
    private static final DBPoint NODE_24 = new DBPoint(52.0960, 5.1300);

    /**
     * Distance.wgs is in kilometres (ProjectionSelectorTest multiplies it by 1000 for metres), so
     * 0.005 means a track point within 5 m. The method looks at every point of every track and
     * stops at the first match.
     */
    private static boolean passesBy(RoutePlanner planner, DBPoint wgs) {
        for (RouteTrack track : planner.getRoute().getTracks().getTracks()) {
            for (RouteItem item : track.getTrackPoints()) {
                if (Distance.wgs(item.getPositionWGS(), wgs) < 0.005) return true;
            }
        }
        return false;
    }

    /** Taps the main map at wgs (centred and zoomed in first) as the map view does. */
    private static void tap(MapViewManager mapViewManager, DBPoint wgs) {
        MapView mapView = mapViewManager.getBaseLayerManager().getMapView();
        // Idles first so that pending layout and posted work finish before the view is centred at
        // scale 0.5. A point at the view centre is then the given WGS position.
        shadowOf(Looper.getMainLooper()).idle();
        mapView.setWGSCenter(wgs, 0.5);
        Point center = new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
        mapViewManager.onTap(center, center);
        // Idles again so the work posted by the tap, such as dialogs and activity starts, runs
        // before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app with the hiking network bought (access given by test code) and shown, once downloaded. */
    private static MainActivity startWithTheHikingLayer() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        TopoGPSApp app = TopoGPSApp.getInstance(context);
        // Access to the layer and the list of loaded layer IDs are both set before MainActivity is
        // built, so the app starts the download at launch.
        app.getMapAccess().giveAccess(AppLayerID.HIKING_NODE_NETWORK);
        FList<AppLayerID> loaded = new FList<>();
        loaded.add(AppLayerID.HIKING_NODE_NETWORK);
        app.getPreferences().setLoadedAppLayerIDs(loaded);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File hiking = AppLayerDatabaseManager.getDatabaseFile(context, AppLayerID.HIKING_NODE_NETWORK);
        // Polls for at most 200 × 25 ms = 5 s for the database file, then fails if it is still
        // missing.
        for (int i = 0; i < 200 && !hiking.exists(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(hiking.exists());
        return activity;
    }

    @Test
    public void boughtLayerIsDownloadedDrawnAndAnswersTapsOnNodesAndRoutes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TopoGPSApp app = TopoGPSApp.getInstance(context);
        MainActivity activity = startWithTheHikingLayer();
        // The bicycle network is served too, but not bought.
        assertFalse(AppLayerDatabaseManager.getDatabaseFile(context, AppLayerID.BICYCLE_NODE_NETWORK).exists());

        // Its 519 nodes drawn on the main map, and again on the next one after a change of map.
        MapViewManager mapViewManager = app.getMapViewManager();
        MapView mapView = mapViewManager.getBaseLayerManager().getMapView();
        // Only markers whose source is APPLAYER_MANAGER are counted, so position and other markers
        // are left out.
        assertEquals(519, mapView.getMarkerManager().getMarkers().filter(m -> m.getSource() == MarkerSource.APPLAYER_MANAGER).size());
        // setBaseLayer replaces the map view, so the view is fetched again, and the same 519
        // markers must appear on the new one.
        mapViewManager.getBaseLayerManager().setBaseLayer(MapID.OSM);
        mapView = mapViewManager.getBaseLayerManager().getMapView();
        assertEquals(MapID.OSM, mapView.getMap().getMapID());
        assertEquals(519, mapView.getMarkerManager().getMarkers().filter(m -> m.getSource() == MarkerSource.APPLAYER_MANAGER).size());

        // Node 22 opens its details.
        tap(mapViewManager, new DBPoint(52.0900, 5.1400));
        // getNextStartedActivity takes the intent off the queue, so later calls see only
        // activities started after this point.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(NetworkPointDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("22", Robolectric.buildActivity(NetworkPointDetailsActivity.class, details).setup().get().getTitle().toString());

        // A spot on the track from 23 to 24 offers to plan or generate; planning starts there.
        tap(mapViewManager, new DBPoint(52.0960, 5.1350));
        // Item 0 of this choice dialog starts planning; tourFromARouteTapHasTheLengthSet clicks
        // item 1 to generate a tour.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(choice);
        choice.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Intent plan = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoutePlanActivity.class.getName(), plan.getComponent().getClassName());

        // On to node 21: the plan follows the network round by node 24, not the straight line.
        RoutePlanActivity planActivity = Robolectric.buildActivity(RoutePlanActivity.class, plan).setup().get();
        // The core is read by reflection because the activity does not expose it.
        RoutePlanActivityCore core = ReflectionHelpers.getField(planActivity, "core");
        tap(core.getMapViewManager(), new DBPoint(52.0900, 5.1300));
        RoutePlanner planner = core.getMapViewManager().getRoutePlanner();
        // Route planning finishes in the background, so the test polls up to 5 s for a track that
        // passes node 24.
        for (int i = 0; i < 200 && !passesBy(planner, NODE_24); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(passesBy(planner, NODE_24));
    }

    /** Generate, chosen after a tap on a route of the network: each press gives a tour of about the length set, 3 to 10 km. */
    @Test
    public void tourFromARouteTapHasTheLengthSet() throws Exception {
        MainActivity activity = startWithTheHikingLayer();
        tap(TopoGPSApp.getInstance(activity).getMapViewManager(), new DBPoint(52.0960, 5.1350));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        TourGeneratorActivity generator = Robolectric.buildActivity(TourGeneratorActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The generator's only fragment holds the core, which is read by reflection.
        TourGeneratorFragmentCore core = ReflectionHelpers.getField(generator.getSupportFragmentManager().getFragments().get(0), "core");
        View generate = generator.findViewById(R.id.route_generator_generate_button);

        // For each length, the test waits until the button is enabled, clicks it, and waits until
        // it is enabled again, which marks the end of generation. A tolerance of length / 4
        // accepts, for 6 km, any tour from 4.5 to 7.5 km long.
        for (float length : new float[]{3, 6, 10}) {
            ((Slider) generator.findViewById(R.id.route_generator_slider)).setValue(length);
            for (int i = 0; i < 400 && !generate.isEnabled(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Route before = core.getRoute();
            generate.performClick();
            for (int i = 0; i < 400 && !generate.isEnabled(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A new Route object must replace the previous one, so a repeated result cannot pass
            // unnoticed.
            assertNotSame(before, core.getRoute());
            assertEquals(length, core.getRoute().getTracks().getTracks().get(0).computeLengthInKM(), length / 4);
        }
    }

    /** Opened as from a hiking-network route, without the (not bought) layer: falls back and generates. */
    @Test
    public void tourGeneratorWithoutTheLayerStillGenerates() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(AppLayerDatabaseManager.getDatabaseFile(context, AppLayerID.HIKING_NODE_NETWORK).exists());

        MapView mapView = TopoGPSApp.getInstance(context).getMapViewManager().getBaseLayerManager().getMapView();
        // The sender carries the tapped position as map xy, converted from WGS through the main
        // map view's coordinate system.
        MarkerIconView sender = new MarkerIconView(activity, 1);
        sender.set_xy(mapView.getCoordinate().xyFromWGS(new DBPoint(52.0930, 5.1350)));
        MainScreen mainScreen = ReflectionHelpers.getField(activity, "mainScreen");
        // Calls the main screen directly with the hiking-network transportation type, without
        // giving access to the layer, to reach the fallback path.
        mainScreen.startTourGeneratorActivity(TransportationType.APP_LAYER_HIKING_NODE_NETWORK, sender);
        TourGeneratorActivity generator = Robolectric.buildActivity(TourGeneratorActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();

        TourGeneratorFragmentCore core = ReflectionHelpers.getField(generator.getSupportFragmentManager().getFragments().get(0), "core");
        // Polls up to 10 s for the core to report a route; the generate button must then be
        // enabled.
        for (int i = 0; i < 400 && !core.didFoundRoute(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(core.didFoundRoute());
        assertTrue(generator.findViewById(R.id.route_generator_generate_button).isEnabled());
    }
}
