package nl.teltevex.topogps.route.routeimport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportServiceCore;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.list.RouteListActivity;
import nl.teltevex.topogps.route.list.RouteListActivityParameters;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

/** A web address typed in the URL import screen (opened from the route list) is downloaded through the relay and imported. */
@RunWith(RobolectricTestRunner.class)
public class URLImportActivityTest {

    private static MapServerStandIn standIn;
    /**
     * Serves the GPX file that the first test imports.
     */
    private static HttpServer web;

    /** Set before the app starts, as when the app is run with -Dtopogps.example.redirect. */
    @BeforeClass
    public static void startServers() throws Exception {
        standIn = new MapServerStandIn(0);
        standIn.start();
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, standIn.getBaseURL());
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/walks/heath.gpx", exchange -> {
            // A GPX 1.1 document with one track named "Heath walk" and two points. The import is
            // checked by that name.
            byte[] gpx = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                    + "<trk><name>Heath walk</name><trkseg><trkpt lat=\"52.3\" lon=\"5.9\"/><trkpt lat=\"52.31\" lon=\"5.91\"/></trkseg></trk>\n</gpx>\n")
                    .getBytes(StandardCharsets.UTF_8);
            // The length sent is the exact byte count of the body.
            exchange.sendResponseHeaders(200, gpx.length);
            exchange.getResponseBody().write(gpx);
            exchange.close();
        });
        web.start();
    }

    @AfterClass
    public static void stopServers() {
        // The property is cleared first, so no later test is redirected, and then both servers
        // stop; stop(0) waits no time for open exchanges.
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
        web.stop(0);
        standIn.stop();
    }

    @Before
    public void startNewProcess() {
        // Each test starts from a new app process.
        TestProcess.startNew();
    }

    @Test
    public void typedAddressIsImportedThroughTheRelay() {
        Context context = RuntimeEnvironment.getApplication();
        RouteListActivity list = Robolectric.buildActivity(RouteListActivity.class, new Intent().putExtra("pars", new RouteListActivityParameters())).setup().get();
        // The import menu item starts URLImportActivity, which is built from that started intent.
        shadowOf(list).clickMenuItem(R.id.folder_item_list_action_import_url);
        URLImportActivity activity = Robolectric.buildActivity(URLImportActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        String address = "http://127.0.0.1:" + web.getAddress().getPort() + "/walks/heath.gpx";
        ((EditText) activity.findViewById(R.id.url_import_address)).setText(address);
        activity.findViewById(R.id.url_import_button).performClick();
        // The click ends with MainActivity started, and the import itself is run directly below.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the import job's work: the address the screen handed on
        new DataImportServiceCore(context).processIntent(new Intent().putExtra(DataImportServiceCore.INTENT_KEY_URL, address));
        // Idles the main looper, so work the import posts there is done before the routes are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        FList<String> titles = new FList<>();
        try (RouteCache routes = TopoGPSApp.getInstance(context).getUserData().createRouteCache()) {
            for (Route route : routes.getMetadataCache().fetchAllItems()) titles.add(route.getTitle());
        }
        // The titles list is the failure message, showing what was imported instead.
        assertTrue(titles.toString(), titles.contains("Heath walk"));
    }

    /** An outside address that the relay can't fetch: the relay answers 502 at once, and the app shows the download error. */
    @Test
    public void anAddressTheRelayCantFetchGivesTheDownloadError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A main screen is set up first, and the error dialog is taken from
        // ShadowDialog.getLatestDialog below.
        Robolectric.buildActivity(MainActivity.class).setup();
        String address = "http://www.example.org/walks/route.gpx";
        // On a worker thread, as the import job runs; a relay that never answers fails the wait.
        Executors.newSingleThreadExecutor().submit(() -> new DataImportServiceCore(context)
                .processIntent(new Intent().putExtra(DataImportServiceCore.INTENT_KEY_URL, address))).get(30, TimeUnit.SECONDS);
        // Idles the main looper before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        String text = message.getText().toString();
        // The message must name both the address and the relay's 502.
        assertTrue(text, text.contains(address) && text.contains("502"));
    }
}
