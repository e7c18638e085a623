/*
 * Runs hand-written KML, KMZ, CSV, PLT, ZIP, JPEG, WSF and GPX inputs through FileImportTask, then
 * reads the stored items back from the user-data caches and checks their titles, positions,
 * folders and photos. Each test writes its input into a fresh temporary directory and calls
 * importFile. The listener of importFile collects imported map items and errors into the shared
 * imported and errors lists. routes and waypoints then load those items by LID, and folderPath
 * rebuilds the folder chain they were filed under. The assertions read the lists right after
 * importFile returns, so the tests rely on the listener having been called by then.
 */
package nl.teltevex.topogps.dataimpexp.importing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.database.newfolder.WaypointStylesCache;
import nl.teltevex.topogps.folder.FolderItem;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.userdata.UserDataFilenames;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/**
 * Imports files written here through FileImportTask into the app's storage and reads them back.
 */
@RunWith(RobolectricTestRunner.class)
public class FileImportTaskTest {

    private Context context;
    private UserData userData;
    private File dir;
    /**
     * Both lists gather results across every importFile call in a test; JUnit 4 makes a new
     * instance per test, so each test starts with them empty.
     */
    private final FList<MapItem> imported = new FList<>();
    private final FList<FileImportError> errors = new FList<>();

    @Before
    public void setUp() throws IOException {
        // Robolectric's application stands in as the Android context for both the task and the
        // user data.
        context = RuntimeEnvironment.getApplication();
        userData = new UserData(context, new UserDataFilenames()); // as TopoGPSApp.createUserData
        // Each test gets its own uniquely named directory under the cache folder, so input files
        // from different tests never collide.
        dir = Files.createTempDirectory(context.getCacheDir().toPath(), "import").toFile();
    }

    /**
     * A new task is built for each call, with a "temp" file inside the test directory as its third
     * argument. Suggested properties are passed only when a title is given; otherwise the task
     * receives null.
     */
    private void importFile(File file, String title) throws IOException {
        FileImportTask task = new FileImportTask(context, userData, new File(dir, "temp"));
        task.setListener(new FileImportListener() {
            @Override
            public void didImportMapItems(FList<MapItem> mapItems) {
                imported.addAll(mapItems);
            }

            @Override
            public void didFinishImporting(FList<FileImportError> importErrors) {
                errors.addAll(importErrors);
            }
        });
        SuggestedImportProperties properties = null;
        if (title != null) {
            properties = new SuggestedImportProperties();
            properties.title = title;
        }
        task.importFile(file, properties);
    }

    private File write(String name, String text) throws IOException {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * Arguments alternate entry name and content, so each step takes two. A byte[] content is
     * stored as is, and a String is stored as UTF-8. An odd count makes i + 1 run past the end,
     * and any other content type fails the String cast.
     */
    private File zip(String name, Object... entriesAndContents) throws IOException {
        File file = new File(dir, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entriesAndContents.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entriesAndContents[i]));
                Object content = entriesAndContents[i + 1];
                out.write(content instanceof byte[] ? (byte[]) content : ((String) content).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    /**
     * Encodes a black 8 by 8 JPEG. GPS EXIF tags are added only when lat is non-null; lon is then
     * unboxed for setLatLong, so it must be non-null too.
     */
    private static byte[] jpeg(Double lat, Double lon) throws IOException {
        File file = File.createTempFile("photo", ".jpg");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        if (lat != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setLatLong(lat, lon);
            exif.saveAttributes();
        }
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Keeps only ROUTE items and loads them by LID in import order, which is the order the tests
     * index routes by.
     */
    private FList<Route> routes() throws IOException {
        FList<Route> routes = new FList<>();
        try (RouteCache cache = userData.createRouteCache()) {
            for (MapItem item : imported) {
                if (item.getMapElementType() == MapElementType.ROUTE) routes.add(cache.loadItemWithLID(item.getLID()));
            }
        }
        return routes;
    }

    /**
     * Same as routes, but for NORMAL_WAYPOINT items, loaded from the waypoint cache.
     */
    private FList<Waypoint> waypoints() {
        FList<Waypoint> waypoints = new FList<>();
        try (WaypointCache cache = userData.createWaypointCache()) {
            for (MapItem item : imported) {
                if (item.getMapElementType() == MapElementType.NORMAL_WAYPOINT) waypoints.add(cache.loadItemWithLID(item.getLID()));
            }
        }
        return waypoints;
    }

    /** Titles of the folders from the top down to the item's folder. */
    private static String folderPath(FolderDatabase<?> cache, String parentID) {
        StringBuilder path = new StringBuilder();
        // Each parent title is prepended, so the result reads from the top down. For example,
        // Inner under Outer under the top level gives "Outer/Inner/". A null parentID on the first
        // pass gives "". Every ID on the chain must name a FolderItem, or the cast fails.
        while (parentID != null) {
            FolderItem folder = (FolderItem) cache.fetchItemWithUniqueID(parentID);
            path.insert(0, folder.getTitle() + "/");
            parentID = folder.getUniqueParentID();
        }
        return path.toString();
    }

    /**
     * Holds the XML declaration and the opening gpx element on two lines; tests append a body and
     * the closing tag. The line counts in the parse-error test depend on these two lines.
     */
    private static final String GPX_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n";

    @Test
    public void kmlPlacemarksInNestedFoldersAreStoredInThoseFolders() throws IOException {
        // KML coordinates are longitude,latitude[,altitude] tuples separated by any whitespace,
        // here including a newline, so the LineString yields three points. The document name "Doc"
        // does not show up in the expected folder path.
        importFile(write("map.kml", "<?xml version=\"1.0\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document><name>Doc</name>\n"
                + "<Folder><name>Outer</name><Folder><name>Inner</name>\n"
                + "<Placemark><name>Path</name><LineString><coordinates>5.0,52.0,3 5.01,52.01,4\n 5.02,52.02,5</coordinates></LineString></Placemark>\n"
                + "<Placemark><name>Hut</name><description>Open</description><Point><coordinates>5.5,52.5</coordinates></Point></Placemark>\n"
                + "</Folder></Folder></Document></kml>\n"), null);

        assertEquals(0, errors.size());
        FList<Route> routes = routes();
        assertEquals(1, routes.size());
        assertEquals("Path", routes.get(0).getTitle());
        assertEquals(3, routes.get(0).getTracks().getTracks().get(0).getTrackPoints().size());
        // getPositionWGS().x holds latitude: the second tuple 5.01,52.01 gives x = 52.01.
        assertEquals(52.01, routes.get(0).getTracks().getTracks().get(0).getTrackPoints().get(1).getPositionWGS().x, 0);
        try (RouteCache cache = userData.createRouteCache()) {
            // Route folders are looked up through the route cache's metadata cache, while waypoint
            // folders are looked up in the waypoint cache itself.
            assertEquals("Outer/Inner/", folderPath(cache.getMetadataCache(), routes.get(0).getUniqueParentID()));
        }
        FList<Waypoint> waypoints = waypoints();
        assertEquals(1, waypoints.size());
        assertEquals("Hut", waypoints.get(0).getTitle());
        assertEquals("Open", waypoints.get(0).getDescription());
        assertEquals(52.5, waypoints.get(0).getPositionWGS().x, 0);
        assertEquals(5.5, waypoints.get(0).getPositionWGS().y, 0);
        try (WaypointCache cache = userData.createWaypointCache()) {
            assertEquals("Outer/Inner/", folderPath(cache, waypoints.get(0).getUniqueParentID()));
        }
    }

    @Test
    public void kmzDocWithPhotoAndNetworkLinkIsStoredWithPhotoAndLinkedRouteInItsFolder() throws IOException {
        // The placemark's description embeds files/view.jpg through an img tag. Each NetworkLink
        // points at another KML inside the same archive. The second link has no name of its own.
        importFile(zip("trip.kmz",
                "doc.kml", "<?xml version=\"1.0\"?>\n<kml><Document><name>Trip</name>\n"
                        + "<Placemark><name>View</name><description><![CDATA[Nice <img src=\"files/view.jpg\">]]></description>"
                        + "<Point><coordinates>5.1,52.1</coordinates></Point></Placemark>\n"
                        + "<Folder><name>Day 1</name><NetworkLink><name>Walk</name><Link><href>routes/walk.kml</href></Link></NetworkLink></Folder>\n"
                        + "<Folder><name>Day 2</name><NetworkLink><Link><href>routes/ride.kml</href></Link></NetworkLink></Folder>\n"
                        + "</Document></kml>",
                "files/view.jpg", jpeg(null, null),
                "routes/walk.kml", "<kml><Document><Placemark><name>Walk</name>"
                        + "<LineString><coordinates>5.1,52.1 5.2,52.2</coordinates></LineString></Placemark></Document></kml>",
                "routes/ride.kml", "<kml><Document><Placemark><name>Ride</name>"
                        + "<LineString><coordinates>5.2,52.2 5.3,52.3</coordinates></LineString></Placemark></Document></kml>"), null);

        assertEquals(0, errors.size());
        FList<Waypoint> waypoints = waypoints();
        assertEquals(1, waypoints.size());
        // The img markup is gone from the description, leaving "Nice", and the photo becomes an
        // image item whose file exists on disk.
        assertEquals("Nice", waypoints.get(0).getDescription());
        assertEquals(1, waypoints.get(0).getImageItems().size());
        assertTrue(new File(waypoints.get(0).getImageItems().get(0).getPath()).isFile());
        try (WaypointCache cache = userData.createWaypointCache()) {
            assertEquals("Trip/", folderPath(cache, waypoints.get(0).getUniqueParentID()));
        }
        FList<Route> routes = routes();
        assertEquals(2, routes.size());
        // The unnamed link's route takes its title "Ride" from the linked placemark.
        assertEquals("Walk", routes.get(0).getTitle());
        assertEquals("Ride", routes.get(1).getTitle());
        try (RouteCache cache = userData.createRouteCache()) {
            // Linked routes sit only in their link's folder ("Day 1/"), not under the document
            // folder "Trip", unlike the waypoint.
            assertEquals("Day 1/", folderPath(cache.getMetadataCache(), routes.get(0).getUniqueParentID()));
            assertEquals("Day 2/", folderPath(cache.getMetadataCache(), routes.get(1).getUniqueParentID()));
        }
    }

    @Test
    public void csvWaypointsAreStoredInAFolderOfTheSuggestedTitle() throws IOException {
        // The header names the columns. The quoted field keeps its comma, and the second row
        // leaves description and altitude empty. The suggested title "Points" becomes the folder
        // name.
        importFile(write("points.csv", "name,lat,lon,description,altitude\n"
                + "Church,52.1,5.1,\"Tower, old\",3\n"
                + "Mill,52.2,5.2,,\n"), "Points");

        assertEquals(0, errors.size());
        FList<Waypoint> waypoints = waypoints();
        assertEquals(2, waypoints.size());
        assertEquals("Church", waypoints.get(0).getTitle());
        assertEquals("Tower, old", waypoints.get(0).getDescription());
        assertEquals(3.0, waypoints.get(0).getAltitude(), 0);
        assertEquals(52.2, waypoints.get(1).getPositionWGS().x, 0);
        try (WaypointCache cache = userData.createWaypointCache()) {
            assertEquals("Points/", folderPath(cache, waypoints.get(1).getUniqueParentID()));
        }
    }

    @Test
    public void pltTrackIsStoredAsRouteWithATrackPerBreak() throws IOException {
        // After four header lines comes a track line whose fourth field is the title, then a point
        // count of 3. Point fields are latitude, longitude, a flag, altitude in feet and a
        // day-based date. The flags 1, 0, 1 split the points into two tracks: the first two
        // points, then the third.
        importFile(write("track.plt", "OziExplorer Track Point File Version 2.1\r\nWGS 84\r\nAltitude is in Feet\r\nReserved 3\r\n"
                + "0,2,255,Morning run,0,0,2,8421376\r\n3\r\n"
                + "52.0,5.0,1,100,43831.5,01-Jan-20,12:00:00\r\n"
                + "52.001,5.001,0,-777,43831.6,01-Jan-20,14:24:00\r\n"
                + "52.002,5.002,1,0,43831.7,01-Jan-20,16:48:00\r\n"), null);

        assertEquals(0, errors.size());
        FList<Route> routes = routes();
        assertEquals(1, routes.size());
        assertEquals("Morning run", routes.get(0).getTitle());
        assertEquals(2, routes.get(0).getTracks().getTracks().size());
        RouteItem first = routes.get(0).getTracks().getTracks().get(0).getTrackPoints().get(0);
        // 100 feet times 0.3048 gives 30.48 metres.
        assertEquals(30.48, first.getAltitude(), 1e-9);
        // The fraction .5 of 43831.5 is half a day, the 12:00 in the asserted time.
        assertEquals(1577880000000L, first.getTimeStamp().getTime()); // 2020-01-01 12:00 UTC
        // The altitude -777 is stored as NaN rather than as a height.
        assertTrue(Double.isNaN(routes.get(0).getTracks().getTracks().get(0).getTrackPoints().get(1).getAltitude()));
    }

    @Test
    public void zipWithGpxInSubFolderIsStoredInThatFolderTree() throws IOException {
        // The archive's own name does not appear in the folder path; only the entry's directories
        // do.
        importFile(zip("archive.zip", "trips/day1/walk.gpx", GPX_HEAD
                + "<trk><name>Walk</name><trkseg><trkpt lat=\"52.0\" lon=\"5.0\"/><trkpt lat=\"52.1\" lon=\"5.1\"/></trkseg></trk></gpx>"), null);

        assertEquals(0, errors.size());
        FList<Route> routes = routes();
        assertEquals(1, routes.size());
        assertEquals("Walk", routes.get(0).getTitle());
        try (RouteCache cache = userData.createRouteCache()) {
            // trips/day1/walk.gpx is filed under folder "trips" and then "day1".
            assertEquals("trips/day1/", folderPath(cache.getMetadataCache(), routes.get(0).getUniqueParentID()));
        }
    }

    @Test
    public void jpegWithGpsExifIsStoredAsWaypointWithThePhoto() throws IOException {
        File photo = new File(dir, "photo.jpg");
        // The photo carries EXIF GPS at 52.25, 5.75, and the suggested title names the waypoint.
        Files.write(photo.toPath(), jpeg(52.25, 5.75));

        importFile(photo, "Photo spot");

        assertEquals(0, errors.size());
        FList<Waypoint> waypoints = waypoints();
        assertEquals(1, waypoints.size());
        assertEquals("Photo spot", waypoints.get(0).getTitle());
        // A tolerance of 1e-6 allows for EXIF storing coordinates as rationals.
        assertEquals(52.25, waypoints.get(0).getPositionWGS().x, 1e-6);
        assertEquals(5.75, waypoints.get(0).getPositionWGS().y, 1e-6);
        // A standalone photo goes to the top level, with no folder.
        assertNull(waypoints.get(0).getUniqueParentID());
        assertEquals(1, waypoints.get(0).getImageItems().size());
        assertTrue(new File(waypoints.get(0).getImageItems().get(0).getPath()).isFile());
    }

    @Test
    public void wsfStylesAreStoredInTheirFolderExceptStandardOnes() throws Exception {
        // Style "tent" sits inside folder "Outdoor"; "std_circle_red" sits at the root.
        importFile(write("styles.wsf", "<?xml version=\"1.0\"?>\n<wsf version=\"1\"><folder name=\"Outdoor\">"
                + "<wptStyle id=\"tent\"><name>Tent</name><icon><type>circle</type><size>30</size><fillColor>#00FF00</fillColor></icon></wptStyle>"
                + "</folder><wptStyle id=\"std_circle_red\"><name>Red</name></wptStyle></wsf>"), null);

        assertEquals(0, errors.size());
        try (WaypointStylesCache cache = userData.createWaypointStylesCache()) {
            WaypointStyle tent = cache.fetchItemWithUniqueID("tent");
            assertEquals("Tent", tent.title);
            assertEquals(30.0, tent.icon.size, 0);
            // #00FF00 is read as an opaque ARGB colour: alpha FF in front of 00FF00.
            assertEquals(0xFF00FF00, tent.icon.fillColor);
            assertEquals("Outdoor", cache.fetchItemWithLID(tent.parentLID).title);
            // Standard styles are not stored, so the lookup returns null.
            assertNull(cache.fetchItemWithUniqueID("std_circle_red"));
        }
    }

    @Test
    public void brokenGpxGivesParseErrorWithLineAndColumn() throws IOException {
        // The trkpt element is never closed before </trk>, which breaks the nesting on the fourth
        // line: two header lines, then <trk><trkseg>, then this one.
        importFile(write("broken.gpx", GPX_HEAD
                + "<trk><trkseg>\n"
                + "<trkpt lat=\"52.0\" lon=\"5.0\"></trk>\n"
                + "</gpx>\n"), null);

        // Nothing from the failed file is stored, even the point read before the error.
        assertEquals(0, imported.size());
        FileImportError parseError = null;
        // The list may also hold errors of other types; the last PARSE error is the one checked.
        for (FileImportError error : errors) {
            if (error.type == FileImportError.Type.PARSE) parseError = error;
        }
        assertNotNull(parseError);
        assertEquals("broken.gpx", parseError.name);
        assertEquals(4, parseError.lineNumber);
        // <trkpt lat="52.0" lon="5.0"> is 28 characters and </trk> adds 6 more, so 35 is the
        // column just past the mismatched end tag.
        assertEquals(35, parseError.columnNumber);
        assertTrue(parseError.getDescription(context.getResources()).contains("line 4, column 35"));
    }

    @Test
    public void wrongRootIsAParseErrorWhileAnUnknownExtensionTriesTheOtherFormats() throws IOException {
        String kml = "<?xml version=\"1.0\"?>\n<kml><Placemark><name>P</name><Point><coordinates>5,52</coordinates></Point></Placemark></kml>";
        importFile(write("wrong.gpx", kml), null);
        assertEquals(FileImportError.Type.PARSE, errors.get(0).type);
        assertEquals(2, errors.get(0).lineNumber);
        assertEquals(0, errors.get(0).columnNumber);
        assertEquals(0, imported.size());

        // errors accumulates across calls, so it is cleared. imported is not cleared, but the
        // first import added nothing, so index 0 is the new waypoint.
        errors.clear();
        // An extension the importer does not know lets it try the other formats until KML parses.
        importFile(write("guess.dat", kml), null);
        assertEquals(0, errors.size());
        assertEquals("P", waypoints().get(0).getTitle());
    }
}
