/*
 * Drives the share flow from MainActivity end to end, with CSV export and compression turned off.
 * share opens SharePopup, clicks the dialog's settings button, and picks a projection label in
 * ExportSettingsActivity's spinners. It then returns that activity's result to the main activity
 * and presses Share. Finally it reads the files from the chooser's send intent. nextStarted polls
 * the main activity's started intents and pumps the main looper, because the export finishes
 * later. The tests then parse the CSV's header and columns 6 to 8, and the extra file, which is
 * either the map screenshot or the photo.
 */
package nl.teltevex.topogps.dataimpexp.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.database.image.ImagesCache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportWaypointDataFormat;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.miscactivity.settings.ExportSettingsActivity;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Shares waypoints as CSV from the main screen through the share dialog: the projection is chosen
 * in the dialog's export settings, and the CSV is sent with the map or with the photos.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareExportSettingsTest {

    private MainActivity activity;

    @Before
    public void startApp() {
        // The provider cache is cleared here too, so roots cached by an earlier test in the same
        // process are dropped before the app starts.
        TestProcess.startNew();
        endProcess();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Preferences preferences = new Preferences(activity);
        preferences.setFileExportWaypointDataFormat(FileExportWaypointDataFormat.CSV);
        // Turning compression off keeps the sent data as a plain CSV file that text can read.
        preferences.setShouldCompressExportedData(false);
    }

    /** The file provider keeps its roots (this test's data folder) for the process. */
    @After
    public void endProcess() {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Opens the share dialog, picks the projection in its export settings and presses Share; returns the sent files. */
    private List<File> share(List<Object> items, ShareMethod shareMethod, String projection) throws Exception {
        new Preferences(activity).setShareMethod(shareMethod);
        SharePopup popup = new SharePopup(activity);
        popup.setFragmentActivity(activity);
        popup.showItems(items, MapID.OSM, null, null, new FList<>(), 0.3, null);
        // Running posted main-thread work attaches the dialog fragment before it is looked up by
        // its "sharemethod" tag.
        ShadowLooper.idleMainLooper();
        ShareMethodDialog dialog = (ShareMethodDialog) activity.getSupportFragmentManager().findFragmentByTag("sharemethod");
        dialog.getDialog().findViewById(R.id.share_method_dialog_settings).performClick();

        // The settings button starts ExportSettingsActivity, which is then built from that same
        // intent so it sees its extras.
        Intent settingsIntent = nextStarted(ExportSettingsActivity.class.getName());
        ExportSettingsActivity settings = Robolectric.buildActivity(ExportSettingsActivity.class, settingsIntent).setup().get();
        ListView list = settings.getListView();
        // Every row is inflated through the adapter, and only rows with the spinner id have a
        // spinner. The listener is called directly with the position whose item equals the
        // projection label.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Spinner spinner = list.getAdapter().getView(i, null, list).findViewById(R.id.row_spinner_spinner);
            for (int p = 0; spinner != null && p < spinner.getAdapter().getCount(); p++) {
                if (projection.equals(spinner.getAdapter().getItem(p))) spinner.getOnItemSelectedListener().onItemSelected(spinner, null, p, p);
            }
        }
        // Pressing back sets the settings result. receiveResult then delivers it to the main
        // activity as if the settings screen had returned, before Share is pressed.
        settings.onBackPressed();
        shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // The chooser wraps the actual send intent in EXTRA_INTENT, which carries the file URIs as
        // a list in EXTRA_STREAM.
        Intent send = nextStarted(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        List<File> files = new ArrayList<>();
        // Each URI path is read as relative to the activity's cache folder.
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) files.add(new File(activity.getCacheDir(), uri.getPath()));
        return files;
    }

    /** The next screen started (the app's first start may also open its introduction), waiting for the export. */
    private Intent nextStarted(String classNameOrAction) throws InterruptedException {
        // Up to 1000 tries, sleeping 10 ms and idling the looper whenever nothing has started:
        // about ten seconds in all. Intents that match neither the action nor the class name are
        // consumed and skipped.
        for (int i = 0; i < 1000; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent == null) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            } else if (classNameOrAction.equals(intent.getAction()) || intent.getComponent() != null && classNameOrAction.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(classNameOrAction + " not started");
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void gda94CsvIsSentWithTheMap() throws Exception {
        List<Object> points = new ArrayList<>();
        // These waypoints are passed as objects and never saved to the database.
        points.add(new Waypoint(new DBPoint(-33.8688, 151.2093), "Opera"));
        points.add(new Waypoint(new DBPoint(-33.8523, 151.2108), "Bridge"));
        ShareMethod dataAndMap = new ShareMethod();
        dataAndMap.includeData = true;
        dataAndMap.includeMap = true;
        List<File> files = share(points, dataAndMap, "GDA94 (Australia)");

        // One CSV file and one map screenshot are sent.
        assertEquals(2, files.size());
        String[] lines = text(files.get(0)).split("\r\n");
        assertTrue(lines[0], lines[0].endsWith(",photos,y,x"));
        // latitude and longitude on GDA94, latitude first
        String[] opera = lines[1].split(",");
        assertEquals("Opera", opera[0]);
        // Columns 7 and 8 equal the input latitude and longitude to within 1e-9.
        assertEquals(-33.8688, Double.parseDouble(opera[7]), 1e-9);
        assertEquals(151.2093, Double.parseDouble(opera[8]), 1e-9);
        Bitmap map = BitmapFactory.decodeFile(files.get(1).getPath());
        // The screenshot's width matches the maximum map screenshot width in the preferences.
        assertEquals(new Preferences(activity).getMaxMapScreenshotWidth(), map.getWidth());
    }

    @Test
    public void swedishCsvIsNorthingFirstAndNamesThePhotoSentBesideIt() throws Exception {
        Waypoint palace = new Waypoint(new DBPoint(59.3268, 18.0717), "Palace");
        File photo = new File(activity.getCacheDir(), "photo.jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The waypoint and its image are saved so that the shared MapItem can be loaded by LID,
        // together with its photo.
        try (WaypointCache waypoints = TopoGPSApp.getInstance(activity).getUserData().createWaypointCache()) {
            waypoints.saveItem(palace);
            ImageItem image = new ImageItem();
            image.setUniqueParentID(palace.getUniqueID());
            ImagesCache images = waypoints.getImagesCache();
            assertTrue(images.saveItem(image, photo));
        }
        List<Object> items = new ArrayList<>();
        items.add(new MapItem(palace.getLID(), MapElementType.NORMAL_WAYPOINT));
        ShareMethod dataAndPhotos = new ShareMethod();
        dataAndPhotos.includeData = true;
        dataAndPhotos.includePhotos = true;
        // The label must match the spinner item text exactly.
        List<File> files = share(items, dataAndPhotos, "SWEREF 99 TM (Sweden), northing first");

        assertEquals(2, files.size());
        String[] lines = text(files.get(0)).split("\r\n");
        assertTrue(lines[0], lines[0].endsWith(",photos,y,x"));
        String[] row = lines[1].split(",");
        // northing (about 6 580 000 m), then easting (about 674 000 m)
        assertEquals(6580000, Double.parseDouble(row[7]), 3000);
        assertEquals(674000, Double.parseDouble(row[8]), 3000);
        // the photos column names the photo file that is sent
        assertEquals(files.get(1).getName(), row[6]);
    }
}
