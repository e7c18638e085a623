package nl.teltevex.topogps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.dataimpexp.importing.DataImportManager;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportJobService;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportServiceCore;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.misc.JobIntentServiceJobID;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteKind;
import nl.teltevex.topogps.tools.network.NetworkConnection;

/**
 * Starts the app from its manifest (TopoGPSApplication) with the main screen, as a launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Each test is a new process: the process-wide instances of the last test are dropped. */
    @Before
    public void startNewProcess() {
        ReflectionHelpers.setStaticField(TopoGPSApp.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DataImportManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NetworkConnection.class, "instance", null);
    }

    @Test
    public void mainScreenShowsTheMainMapBehindTheRefusedLicence() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getApplication() instanceof TopoGPSApplication);
        MapViewManager mapViewManager = TopoGPSApp.getInstance(activity).getMapViewManager();
        assertNotNull(mapViewManager.getBaseLayerManager().getMap());
        assertEquals(App.getDefaultMapID(), mapViewManager.getBaseLayerManager().getBaseLayerMapID());
        // The map is shown inside the activity's window.
        assertSame(activity.getWindow().getDecorView(), mapViewManager.getMapViewContainer().getRootView());

        // The licence server stand-in refuses: the main screen is covered by the licence dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        String text = message.getText().toString();
        assertTrue(text, text.equals(activity.getString(R.string.license_notLicensed))
                || text.equals(activity.getString(R.string.license_notVerified)));
    }

    @Test
    public void gpxFileOpenedWithTheAppEndsUpInTheUserDataAndOnTheMap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File gpx = new File(context.getCacheDir(), "walk.gpx");
        Files.write(gpx.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + "<trk><name>Dune walk</name><trkseg><trkpt lat=\"52.0\" lon=\"4.5\"/><trkpt lat=\"52.01\" lon=\"4.51\"/></trkseg></trk>\n"
                + "</gpx>\n").getBytes(StandardCharsets.UTF_8));
        Uri uri = Uri.fromFile(gpx);

        Intent view = new Intent(Intent.ACTION_VIEW, uri, context, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();

        // MainActivity hands the file to the import job ...
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(JobIntentServiceJobID.DATA_IMPORT_SERVICE.getJobID());
        assertNotNull(job);
        assertEquals(DataImportJobService.class.getName(), job.getService().getClassName());

        // ... whose work (the same intent data) imports it; the result comes back to the map.
        new DataImportServiceCore(context).processIntent(new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();

        TopoGPSApp app = TopoGPSApp.getInstance(activity);
        Route imported = null;
        try (RouteCache routeCache = app.getUserData().createRouteCache()) {
            for (Route route : routeCache.getMetadataCache().fetchAllItems()) {
                if ("Dune walk".equals(route.getTitle())) imported = route;
            }
        }
        assertNotNull(imported);
        assertTrue(app.getMapViewManager().getRouteManager().getLIDs(RouteKind.NORMAL).contains(imported.getLID()));
    }
}
