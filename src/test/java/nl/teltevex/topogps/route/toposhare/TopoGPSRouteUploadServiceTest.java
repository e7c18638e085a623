package nl.teltevex.topogps.route.toposhare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

/** Uploads a route zip to the stand-in share server, as the share dialog's service does. */
@RunWith(RobolectricTestRunner.class)
public class TopoGPSRouteUploadServiceTest {
    private MapServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new MapServerStandIn(0);
        server.start();
        // The property is set before Class.forName, which runs URLConnectionTools' static
        // initialisation if it has not run yet, so that initialisation happens after the redirect
        // exists.
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, server.getBaseURL());
        Class.forName(URLConnectionTools.class.getName());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
        server.stop();
    }

    /**
     * Broadcasts pile up across calls within one test, so only the last one belongs to this
     * upload. If the service sent none, get(-1) throws. A broadcast without the result extra gives
     * -1.
     */
    private int upload(Route route, File zip) {
        Intent intent = new Intent(app, TopoGPSRouteUploadService.class)
                .putExtra(TopoGPSRouteUploadService.INTENT_KEY_ZIP_PATH, zip.getPath())
                .putExtra(TopoGPSRouteUploadService.INTENT_KEY_ROUTE, route);
        Robolectric.setupService(TopoGPSRouteUploadService.class).onHandleIntent(intent);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent last = broadcasts.get(broadcasts.size() - 1);
        return last.getIntExtra(TopoGPSRouteUploadService.BROADCAST_KEY_RESULT, -1);
    }

    @Test
    public void sharesARouteOnceStoresItsUIDAndLetsTheOwnerUpdateIt() throws Exception {
        Route route = new Route(true);
        route.setTitle("Dunes");
        // The route has to be in the metadata cache before uploading, because the stored copy is
        // fetched back by its LID afterwards. The try-with-resources block closes the cache each
        // time.
        try (RouteMetadataCache cache = TopoGPSApp.getInstance(app).getUserData().createRouteMetadataCache()) {
            cache.saveItem(route);
        }
        File zip = new File(app.getCacheDir(), "route.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("Dunes.gpx"));
            out.write("<gpx><trk><name>Dunes</name></trk></gpx>".getBytes(StandardCharsets.UTF_8));
        }

        assertEquals(TopoGPSRouteUploadService.SUCCES, upload(route, zip));
        Route stored;
        try (RouteMetadataCache cache = TopoGPSApp.getInstance(app).getUserData().createRouteMetadataCache()) {
            stored = cache.fetchItemWithLID(route.getLID());
        }
        assertEquals(1, stored.getUID());
        assertNotNull(stored.getUIDPassword());

        // the same zip again without the route's password: already shared
        assertEquals(TopoGPSRouteUploadService.ERROR_ALREADY_SHARED, upload(route, zip));
        // with it (the stored route): an update of the same shared route
        assertEquals(TopoGPSRouteUploadService.SUCCES, upload(stored, zip));
        // The cache is reopened to confirm the update reused UID 1 rather than creating a second
        // shared route.
        try (RouteMetadataCache cache = TopoGPSApp.getInstance(app).getUserData().createRouteMetadataCache()) {
            assertEquals(1, cache.fetchItemWithLID(route.getLID()).getUID());
        }
    }
}
