/*
 * Shares a route from a plain FragmentActivity with the "data only" share method and no
 * compression. It presses the dialog's Share button and checks that the completion callback
 * reported true. It polls for the started intent, which may be the send intent itself or a chooser
 * wrapping it. Finally it reads the exported GPX through the stream URI and checks that the share
 * method was stored in preferences.
 */
package nl.teltevex.topogps.dataimpexp.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;

/** Shares a route through the share popup: the dialog's Share button exports it and sends the file. */
@RunWith(RobolectricTestRunner.class)
public class SharePopupTest {

    @Test
    public void sharingARouteSendsItsExportedGPXFile() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Preferences preferences = new Preferences(activity);
        preferences.setShareMethod(new ShareMethod(1));       // data only
        preferences.setShouldCompressExportedData(false);

        Route route = new Route(true);
        route.setTitle("Coast walk");
        FList<RouteItem> items = new FList<>();
        items.add(new RouteItem(new DBPoint(52.10, 4.27), 3));
        items.add(new RouteItem(new DBPoint(52.12, 4.29), 5));
        // The route has one track of two points, each built from a position and a second number.
        route.getTracks().addTrack(new RouteTrack(items));

        boolean[] started = {false};
        SharePopup popup = new SharePopup(activity);
        popup.setFragmentActivity(activity);
        // The callback copies the value it receives into started, which is checked after Share is
        // pressed.
        popup.showItem(route, MapID.OSM, null, null, new FList<>(), 0.3, value -> started[0] = value);
        ShadowLooper.idleMainLooper();
        ShareMethodDialog dialog = (ShareMethodDialog) activity.getSupportFragmentManager().findFragmentByTag("sharemethod");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(started[0]);

        Intent sent = null;
        // Polls up to 500 times, 10 ms apart, idling the looper in between, because the export
        // finishes later.
        for (int i = 0; i < 500 && sent == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
            sent = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(sent);
        // Takes the wrapped intent when a chooser was started, otherwise the intent itself.
        Intent send = sent.getParcelableExtra(Intent.EXTRA_INTENT) != null ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The GPX MIME type shows that the route was exported as GPX.
        assertEquals("application/gpx+xml", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // the file provider's "export" path is the cache's export folder
        String gpx = new String(Files.readAllBytes(new File(activity.getCacheDir(), uri.getPath()).toPath()), StandardCharsets.UTF_8);
        // The title and at least one track point must appear in the exported file.
        assertTrue(gpx.contains("Coast walk"));
        assertTrue(gpx.contains("trkpt"));
        // the choice is remembered
        assertEquals(1, preferences.getShareMethod().getRawValue());
    }
}
