/*
 * Sends map feedback through MapFeedbackSubmitter to a local server and checks the outcome in the
 * broadcast sent under RESULT_ACTION. setUp starts the server, points the redirect property at it
 * and registers a receiver that keeps the last result intent; submitAndWait polls until that
 * intent arrives. Two tests call MapFeedbackNLSubmitter directly: one checks the coordinate
 * conversion and that a one-point line throws, the other that photo lists are refused by count,
 * type, name and total size.
 */
package nl.teltevex.topogps.mapinfo.mapfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.dataimpexp.dataformats.geojson.GeoJSONExportException;
import nl.teltevex.topogps.mapinfo.mapfeedback.nl.MapFeedbackNLEnvironment;
import nl.teltevex.topogps.mapinfo.mapfeedback.nl.MapFeedbackNLException;
import nl.teltevex.topogps.mapinfo.mapfeedback.nl.MapFeedbackNLParameters;
import nl.teltevex.topogps.mapinfo.mapfeedback.nl.MapFeedbackNLSubmitter;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.http.URLConnectionTools;
import nl.teltevex.topogps.tools.mime.MimeType;
import nl.teltevex.topogps.tools.multipartform.MultiPartFormFileData;

@RunWith(RobolectricTestRunner.class)
public class MapFeedbackSubmitterTest {

    /**
     * Port 0 is passed to the server; its base URL is read back after it starts.
     */
    private MapServerStandIn standIn;
    /**
     * Stays null until the receiver fires; JUnit makes a new instance for each test, so a result
     * never carries over.
     */
    private Intent result;

    @Before
    public void setUp() throws Exception {
        standIn = new MapServerStandIn(0);
        standIn.start();
        // The redirect property is set to the server's base URL here and cleared in tearDown so it
        // does not reach later tests.
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, standIn.getBaseURL());
        // Local broadcasts are delivered through the main looper, which is why submitAndWait idles
        // it while waiting.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result = intent;
            }
        }, new IntentFilter(MapFeedbackSubmitter.RESULT_ACTION));
    }

    @After
    public void tearDown() {
        // Runs after each test, even a failing one, so the server is stopped and the property
        // cleared every time.
        standIn.stop();
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
    }

    /**
     * Polls up to 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each round
     * so the broadcast can arrive; if none came, the assertion fails.
     */
    private Intent submitAndWait(MapFeedback feedback) throws InterruptedException {
        new MapFeedbackSubmitter().submit(RuntimeEnvironment.getApplication(), feedback);
        for (int i = 0; i < 200 && result == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no result broadcast", result);
        return result;
    }

    private static MapFeedback feedbackAtAmersfoort(String description) {
        // The place is the RD point (155000, 463000); a line from there to (155100, 463050) is
        // drawn, giving one two-point line string.
        MapFeedback feedback = new MapFeedback(MapID.NL_TOPO, new GPoint(new DBPoint(155000, 463000), ProjectionID.RD));
        feedback.description = description;
        FList<DBPoint> line = new FList<>();
        line.add(new DBPoint(155000, 463000));
        line.add(new DBPoint(155100, 463050));
        feedback.drawingState.linestrings.add(new LineString(line, ProjectionID.RD, false));
        return feedback;
    }

    /** A report with a description, a place, a drawn line and a photo is registered and gets a number. */
    @Test
    public void submitsFeedbackAndReportsTheNumber() throws Exception {
        // The photo file holds only four bytes under a .png name, and the submission is still
        // expected to succeed.
        MapFeedback feedback = feedbackAtAmersfoort("The path along the brook is gone.");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "brook.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        feedback.photoPaths.add(photo.getAbsolutePath());
        Intent intent = submitAndWait(feedback);
        assertTrue(intent.getBooleanExtra("result", false));
        // The message doubles as the assertion text, so a failure shows what came back; success
        // means it contains an MLD- number.
        assertTrue(intent.getStringExtra("message"), intent.getStringExtra("message").contains("MLD-"));
    }

    /** A refused report ends in a failure broadcast carrying the service's reasons. */
    @Test
    public void refusedFeedbackReportsTheReasons() throws Exception {
        // A description of a single space is expected to be refused, and the message must be
        // exactly the reason the server gave.
        Intent intent = submitAndWait(feedbackAtAmersfoort(" "));
        assertFalse(intent.getBooleanExtra("result", true));
        assertEquals("omschrijving ontbreekt", intent.getStringExtra("message"));
    }

    /** The RD place is sent as WGS84 [lon, lat]; a drawn line of one point can't be sent. */
    @Test
    public void placeIsConvertedAndOnePointLinesAreRefused() throws Exception {
        // createParameters converts the RD place; x is expected near 52.155 and y near 5.387, each
        // within 0.001.
        MapFeedbackNLParameters parameters = MapFeedbackSubmitter.createParameters(feedbackAtAmersfoort("x"));
        assertEquals(52.155, parameters.locationWGS.x, 0.001);
        assertEquals(5.387, parameters.locationWGS.y, 0.001);
        // Removing the last of the two points leaves a one-point line, which the NL submitter is
        // expected to reject with GeoJSONExportException.
        parameters.linesWGS.getFirst().removeLast();
        try {
            new MapFeedbackNLSubmitter(RuntimeEnvironment.getApplication()).submitFeedback(parameters, new FList<>(), MapFeedbackNLEnvironment.PRODUCTION);
            fail();
        } catch (GeoJSONExportException expected) {
            // nothing sent
        }
    }

    /** Photos are checked before sending: count, type (exact subtype), name length and total size. */
    @Test
    public void refusesFilesTheServiceWouldNotTake() throws Exception {
        // image/jpeg is the accepted type; the check further down with subtype jpg is refused as
        // INVALID_FILE_TYPE because the subtype must match exactly.
        MimeType jpeg = new MimeType("image", "jpeg");
        FList<MultiPartFormFileData> six = new FList<>();
        // Six one-byte JPEG files, each with a valid name, so only the count can cause the
        // refusal.
        for (int i = 0; i < 6; i++) six.add(new MultiPartFormFileData(new byte[1], jpeg, "p" + i + ".jpg"));
        assertRefused(six, MapFeedbackNLException.Type.TOO_MANY_FILES);
        assertRefused(files(new MultiPartFormFileData(new byte[1], new MimeType("image", "jpg"), "photo.jpg")), MapFeedbackNLException.Type.INVALID_FILE_TYPE);
        // The name a.j is expected to be refused as INVALID_FILENAME, while a.jpg in the next
        // check passes the name test.
        assertRefused(files(new MultiPartFormFileData(new byte[1], jpeg, "a.j")), MapFeedbackNLException.Type.INVALID_FILENAME);
        // The two files together hold 19,000,001 bytes and must be refused as FILES_TOO_LARGE; the
        // second has a PNG type and no name.
        assertRefused(files(new MultiPartFormFileData(new byte[10_000_000], jpeg, "a.jpg"),
                new MultiPartFormFileData(new byte[9_000_001], new MimeType("image", "png"), null)), MapFeedbackNLException.Type.FILES_TOO_LARGE);
    }

    /**
     * Wraps the given file data in an FList in argument order.
     */
    private static FList<MultiPartFormFileData> files(MultiPartFormFileData... data) {
        return new FList<>(data);
    }

    /**
     * Submits valid parameters with the given files to the PRODUCTION environment; an accepted
     * submission fails the test, and a refusal must carry the expected exception type.
     */
    private static void assertRefused(FList<MultiPartFormFileData> files, MapFeedbackNLException.Type type) throws Exception {
        try {
            new MapFeedbackNLSubmitter(RuntimeEnvironment.getApplication())
                    .submitFeedback(MapFeedbackSubmitter.createParameters(feedbackAtAmersfoort("x")), files, MapFeedbackNLEnvironment.PRODUCTION);
            fail("accepted, expected " + type);
        } catch (MapFeedbackNLException e) {
            assertEquals(type, e.type);
        }
    }
}
