/*
 * Checks that files chosen in the file picker end up as stored routes and waypoints. Each file is
 * written under the cache directory's export folder and turned into a FileProvider content uri.
 * That uri goes to MainActivity.onActivityResult as an IMPORT_FILE result, and the import work
 * then runs through DataImportServiceCore. Before each test TestProcess drops the app's
 * process-wide instances. After each test the static maps kept by JobIntentService and
 * FileProvider are cleared so nothing carries into the next test. The final check compares the
 * sorted titles of every route and waypoint.
 */
package nl.teltevex.topogps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportServiceCore;
import nl.teltevex.topogps.misc.JobIntentServiceJobID;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.waypoint.Waypoint;

/** Files chosen in the file picker (content uris) end up in the user's routes and waypoints. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityImportTest {

    private Context context;

    @Before
    public void startNewProcess() {
        // Dropping the process-wide instances first means the user data read later holds only what
        // this test imported.
        TestProcess.startNew();
        context = RuntimeEnvironment.getApplication();
    }

    /** The job queue and the file provider keep the JobScheduler and the data folder of this process. */
    @After
    public void endProcess() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    private File write(String name, String text) throws Exception {
        // FileProvider.getUriForFile throws for a path it is not set up to share, so every file
        // here, the jpeg included, goes into the same export folder.
        File file = new File(new File(context.getCacheDir(), "export"), name);
        file.getParentFile().mkdirs();
        // ISO-8859-1 writes each char as one byte; the texts here are plain ASCII, so the bytes
        // match UTF-8.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /**
     * An OziExplorer track file: header lines, then two track points. The track's title comes from
     * the file name.
     */
    private static final String PLT = "OziExplorer Track Point File Version 2.1\r\nWGS 84\r\nAltitude is in Feet\r\nReserved 3\r\n"
            + "0,2,255,,0,0,2,8421376\r\n2\r\n52.0,5.0,1,-777,43831.5\r\n52.001,5.001,0,-777,43831.6\r\n";

    /** As the import job does with the uri that MainActivity hands it. */
    private void runImportJob(Uri uri) {
        // The scheduler never runs the job here, so the test only checks that it is pending and
        // then does its work by calling DataImportServiceCore directly.
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(JobIntentServiceJobID.DATA_IMPORT_SERVICE.getJobID()));
        new DataImportServiceCore(context).processIntent(new Intent().setData(uri));
        // Idling the main looper delivers whatever the import posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TreeSet<String> titles() {
        TreeSet<String> titles = new TreeSet<>();
        // Both caches open in one try-with-resources and close together after the titles are read.
        try (RouteCache routes = TopoGPSApp.getInstance(context).getUserData().createRouteCache();
             WaypointCache waypoints = TopoGPSApp.getInstance(context).getUserData().createWaypointCache()) {
            for (Route route : routes.getMetadataCache().fetchAllItems()) titles.add(route.getTitle());
            for (Waypoint waypoint : waypoints.fetchAllItems()) titles.add(waypoint.getTitle());
        }
        return titles;
    }

    @Test
    public void csvPltAndJpegChosenInThePickerAreImported() throws Exception {
        File jpeg = new File(new File(context.getCacheDir(), "export"), "Harbour.jpg");
        jpeg.getParentFile().mkdirs();
        // An 8x8 blank image; only its EXIF position matters, and the expected title "Harbour" is
        // taken from the file name.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setLatLong(52.37, 4.89);
        exif.saveAttributes();
        File[] files = {write("points.csv", "name,lat,lon\r\nMill,52.1,4.3\r\n"), write("Dike walk.plt", PLT), jpeg};

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (File file : files) {
            // the picker's result: a content uri of the provider that holds the file
            Uri uri = FileProvider.getUriForFile(context, "nl.teltevex.topo.gps.fileprovider", file);
            // Called directly with the uri, as the activity would receive it when the picker
            // returns.
            activity.onActivityResult(RequestID.IMPORT_FILE.ordinal(), Activity.RESULT_OK, new Intent().setData(uri));
            runImportJob(uri);
        }
        // the CSV's waypoints come in a folder named after the file
        assertEquals(new TreeSet<>(Arrays.asList("Dike walk", "Harbour", "Mill", "points")), titles());
    }
}
