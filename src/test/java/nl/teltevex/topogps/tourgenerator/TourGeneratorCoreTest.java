package nl.teltevex.topogps.tourgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.AppLayerPlannerLoader;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.tour.TourException;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.tour.TourParameters;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerDatabaseManager;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

@RunWith(RobolectricTestRunner.class)
public class TourGeneratorCoreTest {

    private static final DBPoint START = new DBPoint(52.0907, 5.1214);

    private MapServerStandIn standIn;
    private TourGeneratorCore core;
    private Preferences preferences;
    private final FList<Route> tours = new FList<>();
    private final FList<Exception> failures = new FList<>();

    @Before
    public void setUp() throws Exception {
        // The fields are reset by name, so renaming mInstance or instance breaks this setup.
        ReflectionHelpers.setStaticField(TopoGPSApp.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AppLayerPlannerLoader.class, "instance", null);
        standIn = new MapServerStandIn(0);
        standIn.start();
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, standIn.getBaseURL());
        Context context = RuntimeEnvironment.getApplication();
        preferences = new Preferences(context);
        core = new TourGeneratorCore(context.getResources(), AppLayerPlannerLoader.getInstance(context), FormatSystemOfMeasurement.METRIC, preferences);
        core.setListener(new TourGeneratorCore.Listener() {
            public void didFoundTour(Route route) { tours.add(route); }
            public void didFailFindingTour(Exception exception) { failures.add(exception); }
        });
    }

    @After
    public void tearDown() {
        core.destroy();
        standIn.stop();
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
    }

    /**
     * The loop waits up to 200 × 25 ms, about five seconds, until tours plus failures reach count.
     * On timeout it returns quietly and leaves the counts to the assertions.
     */
    private void waitForReports(int count) throws InterruptedException {
        for (int i = 0; i < 200 && tours.size() + failures.size() < count; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * This builds a pedestrian tour from START with the given length.
     */
    private TourParameters walk(double lengthInKM) {
        return walk(START, lengthInKM, TransportationType.PEDESTRIAN);
    }

    private TourParameters walk(DBPoint start, double lengthInKM, TransportationType type) {
        TourParameters parameters = new TourParameters(start, 50, 1);
        parameters.lengthInKM = lengthInKM;
        // The transportation method is set after construction, with default settings for the given
        // type.
        parameters.transportationMethod = new TransportationMethod(type, new TransportationTypeSettings());
        return parameters;
    }

    /**
     * A 20 km walk comes back as one track from and to the start, resized to the wished length;
     * of two requests in a row only the newest reports a tour, the older one is cancelled.
     */
    @Test
    public void generatesARoundTripOfTheWishedLength() throws InterruptedException {
        core.generateTour(walk(20));
        // The second identical request replaces the first, so two reports arrive: one CANCELLED
        // failure and one tour.
        core.generateTour(walk(20));
        waitForReports(2);

        assertEquals(1, tours.size());
        assertEquals(1, failures.size());
        assertEquals(TourException.TourExceptionType.CANCELLED, ((TourException) failures.get(0)).getType());
        RouteTrack track = tours.get(0).getTracks().getTracks().get(0);
        assertNotNull(track);
        // Start and finish must both lie within a metre of START, and the length within 0.5 km of
        // the requested 20.
        assertEquals(0, Distance.wgs(START, track.getStartPositionWGS()), 0.001);
        assertEquals(0, Distance.wgs(START, track.getFinishPositionWGS()), 0.001);
        assertEquals(20, track.computeLengthInKM(), 0.5);
        assertTrue(track.getTrackPoints().size() > 100);
    }

    /**
     * Over the hiking network, a 3 km walk from close to its south edge: the first triangle is
     * squeezed against the edge (about 2.2 km), the larger retry falls outside the network, and the
     * trip found first is the tour.
     */
    @Test
    public void keepsTheFirstTripWhenTheResizedOneCannotBePlanned() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        TopoGPSApp.getInstance(context).getMapAccess().giveAccess(AppLayerID.HIKING_NODE_NETWORK);
        TopoGPSApp.getInstance(context).getAppLayerDataManager().fetchUpdateInformationAndDownloadNecessaryUpdates();
        File hiking = AppLayerDatabaseManager.getDatabaseFile(context, AppLayerID.HIKING_NODE_NETWORK);
        for (int i = 0; i < 200 && !hiking.exists(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        core.generateTour(walk(new DBPoint(52.063, 5.135), 3, TransportationType.APP_LAYER_HIKING_NODE_NETWORK));
        waitForReports(1);

        // The failures are used as the assertion message, so any error shows up when no tour
        // arrived.
        assertEquals(failures.toString(), 1, tours.size());
        assertEquals(2.2, tours.get(0).getTracks().getTracks().get(0).computeLengthInKM(), 0.2);
    }

    /** Without the hiking layer's planner, the hiking tour is asked of GraphHopper on foot, with the saved walking settings. */
    @Test
    public void plansAHikingTourOnFootWithoutTheLayer() throws Exception {
        FList<String> queries = new FList<>();
        HttpServer router = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        router.createContext("/", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
        });
        router.start();
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, "http://127.0.0.1:" + router.getAddress().getPort());
        TransportationTypeSettings walking = new TransportationTypeSettings();
        // The settings are saved for PEDESTRIAN while the tour asks for the hiking network type.
        // Seeing avoid_stairs and no prefer_nicer_roads in the query therefore shows that the
        // saved walking settings were used.
        walking.avoidStairs = true;
        walking.preferNicerRoads = false;
        preferences.setTransportationTypeSettings(TransportationType.PEDESTRIAN, walking);
        core.generateTour(walk(START, 5, TransportationType.APP_LAYER_HIKING_NODE_NETWORK));
        waitForReports(1);
        // Stopping with a delay of 0 closes the server at once, before the query is inspected.
        router.stop(0);

        assertEquals(1, failures.size());
        // Only the first recorded query is examined, and it is also used as the message of each
        // assertion.
        assertTrue(queries.get(0), queries.get(0).contains("&profile=foot&"));
        assertTrue(queries.get(0), queries.get(0).contains("&option=avoid_stairs"));
        assertFalse(queries.get(0), queries.get(0).contains("prefer_nicer_roads"));
    }
}
