/*
 * Starts MainActivity under Robolectric as a fresh launch would and checks three paths. The first
 * is the main map shown under a licence dialog that cannot be cancelled. The second is the order
 * of introduction, battery dialog, start question and review request across several starts. The
 * third is a GPX file opened with ACTION_VIEW being imported into routes and shown on the map.
 * Every test first calls TestProcess.startNew so the previous test's singletons are not reused.
 * The main looper is idled after each step that posts work, and dialogs are found by their message
 * text through shownDialog.
 */
package nl.teltevex.topogps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportJobService;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportServiceCore;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.misc.JobIntentServiceJobID;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteKind;

/**
 * Starts the app from its manifest (TopoGPSApplication) with the main screen, as a launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Each test is a new process: the process-wide instances of the last test are dropped. */
    @Before
    public void startNewProcess() {
        TestProcess.startNew();
    }

    @Test
    public void mainScreenShowsTheMainMapBehindTheRefusedLicence() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs what setup posted to the main looper, so dialogs posted there are showing before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getApplication() instanceof TopoGPSApplication);
        MapViewManager mapViewManager = TopoGPSApp.getInstance(activity).getMapViewManager();
        assertNotNull(mapViewManager.getBaseLayerManager().getMap());
        // With no map chosen before, the base layer shows the app's default map.
        assertEquals(App.getDefaultMapID(), mapViewManager.getBaseLayerManager().getBaseLayerMapID());
        // The map is shown inside the activity's window.
        assertSame(activity.getWindow().getDecorView(), mapViewManager.getMapViewContainer().getRootView());

        // The licence server stand-in refuses: the main screen is covered by the licence dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        String text = message.getText().toString();
        // Either refusal message is accepted: not licensed or not verified.
        assertTrue(text, text.equals(activity.getString(R.string.license_notLicensed))
                || text.equals(activity.getString(R.string.license_notVerified)));

        // The dialog cannot be cancelled; closing it closes the app.
        dialog.onBackPressed();
        // Back leaves the dialog open and the activity running, so the dialog cannot be dismissed
        // that way.
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only after the negative button and an idle does the activity finish.
        assertTrue(activity.isFinishing());
    }

    /** The shown dialog with this message, or null. */
    private static AlertDialog shownDialog(Context context, int message) {
        // getShownDialogs also returns dialogs that were dismissed, so isShowing filters them out;
        // dialogs without a message view are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && text.getText().toString().equals(context.getString(message))) return (AlertDialog) dialog;
        }
        return null;
    }

    /**
     * The first start, nothing bought, shows the intro once; Record with battery optimisation on
     * shows the battery dialog, whose Later goes on to the start question. A buyer on the fifth
     * start, a minute into it, is asked for a review; Rate opens the store.
     */
    @Test
    public void introOnceBatteryDialogBeforeRecordingAndReviewQuestion() throws Exception {
        // setup() runs create, start and resume, which is enough for the first start to launch the
        // introduction.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // getNextStartedActivity removes the intent from the queue, so the null check after the
        // restart sees only starts made later.
        assertEquals(IntroductionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Stopping and restarting the same activity does not show the introduction again.
        controller.pause().stop().restart().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());

        ArrayList<View> record = new ArrayList<>();
        // The Record button is found by its label text.
        activity.getWindow().getDecorView().findViewsWithText(record, activity.getString(R.string.dashboard_record), View.FIND_VIEWS_WITH_TEXT);
        record.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Later is the negative button; if the battery dialog is missing, shownDialog returns null
        // and the test fails here.
        shownDialog(activity, R.string.backgroundBattery_message).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The start question is the fragment tagged "startr".
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("startr"));

        // Four earlier starts, a map bought (a paid purchase, made here in the test) and a minute of use.
        TopoGPSApp app = TopoGPSApp.getInstance(activity);
        // Adds four starts to the count kept in the preferences.
        for (int i = 0; i < 4; i++) app.getPreferences().didStartApp();
        // The purchase is fed straight to the purchase handler, as if the billing client had
        // reported it, so the user counts as a buyer.
        app.getPurchaseManager().getPurchasedPurchaseHandler().onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(new Purchase("{\"productId\":\"nl_topo\",\"purchaseState\":1,\"purchaseToken\":\"t\"}", "sig")));
        // Moving the start time back 61,000 ms makes the app seem to have run for just over a
        // minute without waiting.
        ReflectionHelpers.setField(app, "startUpTimeInMS", app.getStartUpTimeInMS() - 61_000);
        // The first activity is destroyed so that the review question is shown on a newly built
        // main screen.
        controller.pause().stop().destroy();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        shownDialog(next, R.string.mainPopup_reviewMessage).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Rate starts a view intent for this package's store page.
        assertEquals(Uri.parse("market://details?id=" + next.getPackageName()), shadowOf(next).getNextStartedActivity().getData());
    }

    @Test
    public void gpxFileOpenedWithTheAppEndsUpInTheUserDataAndOnTheMap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File gpx = new File(context.getCacheDir(), "trip.gpx");
        // Three waypoints, two tracks and one route. Track A has two segments, and its first point
        // carries an elevation and a time.
        Files.write(gpx.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n"
                + "<metadata><name>Trip</name></metadata>\n"
                + "<wpt lat=\"52.0005\" lon=\"5.0005\"><name>Near A</name><ele>12.5</ele></wpt>\n"
                + "<wpt lat=\"53.0\" lon=\"6.0\"><name>Near B</name></wpt>\n"
                + "<wpt lat=\"54.0\" lon=\"7.0\"><name>Near C</name></wpt>\n"
                + "<trk><name>A</name>"
                + "<trkseg><trkpt lat=\"52.0\" lon=\"5.0\"><ele>1</ele><time>2020-05-01T10:00:00Z</time></trkpt><trkpt lat=\"52.001\" lon=\"5.001\"/></trkseg>"
                + "<trkseg><trkpt lat=\"52.002\" lon=\"5.002\"/><trkpt lat=\"52.003\" lon=\"5.003\"/></trkseg></trk>\n"
                + "<trk><name>B</name><trkseg><trkpt lat=\"53.0\" lon=\"6.0\"/><trkpt lat=\"53.001\" lon=\"6.001\"/></trkseg></trk>\n"
                + "<rte><name>C</name><rtept lat=\"54.0\" lon=\"7.0\"/><rtept lat=\"54.001\" lon=\"7.001\"/></rte>\n"
                + "</gpx>\n").getBytes(StandardCharsets.UTF_8));
        Uri uri = Uri.fromFile(gpx);

        // An ACTION_VIEW intent aimed at MainActivity, as when the user opens the file with the
        // app.
        Intent view = new Intent(Intent.ACTION_VIEW, uri, context, MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, view).setup().get();

        // MainActivity hands the file to the import job ...
        JobInfo job = context.getSystemService(JobScheduler.class).getPendingJob(JobIntentServiceJobID.DATA_IMPORT_SERVICE.getJobID());
        assertNotNull(job);
        // The pending job must belong to DataImportJobService.
        assertEquals(DataImportJobService.class.getName(), job.getService().getClassName());

        // ... whose work (the same intent data) imports it; the result comes back to the map.
        new DataImportServiceCore(context).processIntent(new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();

        // Each track and route is a route of its own, with the waypoints nearest to it.
        TopoGPSApp app = TopoGPSApp.getInstance(activity);
        // A TreeMap keeps the titles sorted, so the key list compares in the order A, B, C.
        Map<String, Route> routes = new TreeMap<>();
        try (RouteCache routeCache = app.getUserData().createRouteCache()) {
            for (Route route : routeCache.getMetadataCache().fetchAllItems()) {
                // Each route is loaded again by its LID; the asserts on tracks and waypoints read
                // these loaded routes.
                routes.put(route.getTitle(), routeCache.loadItemWithLID(route.getLID()));
            }
        }
        assertEquals(Arrays.asList("A", "B", "C"), new ArrayList<>(routes.keySet()));
        Route a = routes.get("A");
        // The two trkseg elements of track A become two tracks of one route.
        assertEquals(2, a.getTracks().getTracks().size());
        assertEquals(1.0, a.getTracks().getTracks().get(0).getTrackPoints().get(0).getAltitude(), 0);
        assertEquals(1588327200000L, a.getTracks().getTracks().get(0).getTrackPoints().get(0).getTimeStamp().getTime());
        // Only "Near A" (52.0005, 5.0005) lies beside track A's start at 52.0, 5.0; "Near B" and
        // "Near C" sit on the starts of B and C.
        assertEquals(1, a.getWaypoints().size());
        assertEquals("Near A", a.getWaypoints().get(0).getTitle());
        assertEquals(12.5, a.getWaypoints().get(0).getAltitude(), 0);
        assertEquals("Near B", routes.get("B").getWaypoints().get(0).getTitle());
        // The single rte element becomes one track.
        assertEquals(1, routes.get("C").getTracks().getTracks().size());
        assertEquals("Near C", routes.get("C").getWaypoints().get(0).getTitle());
        for (Route route : routes.values()) {
            // Every imported route must be listed among the map's NORMAL routes.
            assertTrue(app.getMapViewManager().getRouteManager().getLIDs(RouteKind.NORMAL).contains(route.getLID()));
        }
    }
}
