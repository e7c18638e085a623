/*
 * setUp builds a source store holding a route folder with two routes, a waypoint folder tree, a
 * loose waypoint and a style folder, plus an empty second store for imports. Each test exports
 * some of these, as MapItems or objects, through a handler and a FileExportDataWriter, or through
 * FileExporter. It then checks the written file names and contents. The files are imported into
 * the second store, where the assertion helpers reload every item the import listener reported and
 * compare it with the fixtures. Because importBack adds to the shared imported list, a test can
 * import several files before checking.
 */
package nl.teltevex.topogps.dataimpexp.exporting.ItemHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.database.image.ImagesCache;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.database.newfolder.WaypointStylesCache;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.GPXExportParameters;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.TracksJoinMethod;
import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportCompressionMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportImageParameters;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportParameters;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportRequest;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportResult;
import nl.teltevex.topogps.dataimpexp.exporting.FileExporter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportRouteDataFormat;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportWaypointDataFormat;
import nl.teltevex.topogps.dataimpexp.importing.FileImportError;
import nl.teltevex.topogps.dataimpexp.importing.FileImportListener;
import nl.teltevex.topogps.dataimpexp.importing.FileImportTask;
import nl.teltevex.topogps.dataimpexp.share.ShareMethod;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapElementType;
import nl.teltevex.topogps.mapviewmanager.mapelement.MapItem;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.RouteStyle;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.userdata.UserDataFilenames;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.style.StandardWaypointStyles;
import nl.teltevex.topogps.waypoint.style.WaypointIcon;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolverData;

/**
 * Stores routes, waypoints and a style through UserData, exports them with the handlers (and
 * through FileExporter) and imports the files back through FileImportTask into a second UserData.
 */
@RunWith(RobolectricTestRunner.class)
public class FileExportRoundTripTest {

    private Context context;
    private UserData userData;
    /**
     * The import target has its own database and image file names, so imported items never mix
     * with the exported ones in userData.
     */
    private UserData back;
    /**
     * Built from the standard styles, then refreshed with all saved styles including tent-1. Every
     * waypoint and route handler receives it.
     */
    private WaypointStyleResolverData resolverData;
    /**
     * A fresh temporary folder under the app cache. Writers put their files in dir/out, and
     * archives are created beside that folder.
     */
    private File dir;
    private Route walk, ride;
    /**
     * Local ids exist only after save or saveItem has run. They identify the folders and the
     * single waypoint in the exported MapItems.
     */
    private int routeFolderLID, placesLID, churchLID, stylesFolderLID;
    /**
     * Filled by every importBack call within one test. JUnit creates a new instance for each test,
     * so it starts empty each time.
     */
    private final FList<MapItem> imported = new FList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // FileProvider keeps the roots of the first test's data folder in a static cache; each test has its own folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        userData = new UserData(context, new UserDataFilenames());
        back = new UserData(context, new UserDataFilenames("r2.db", "w2.db", "rw2.db", "s2.db", "wi2.db", "rwi2.db", "i2/w", "i2/rw", "i2/t"));
        dir = Files.createTempDirectory(context.getCacheDir().toPath(), "export").toFile();
        File photo = new File(dir, "photo.jpg");
        // A blank 8x8 JPEG serves as the photo attached to both View and Hut & Co.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);

        try (WaypointStylesCache styles = userData.createWaypointStylesCache()) {
            WaypointStyle folder = new WaypointStyle(null, "Outdoor", null);
            folder.isFolder = true;
            // The folder must be saved first because its LID becomes the tent's parentLID.
            styles.saveItem(folder);
            stylesFolderLID = folder.LID;
            // Hut & Co refers to the unique id tent-1. Its size 30, fill 0x8000FF00 and
            // inscription "T" are checked after the WSF round trip.
            WaypointStyle tent = new WaypointStyle("tent-1", "Tent", new WaypointIcon("circle", 30, null, 0xFFFFFFFF, 0x8000FF00, "T"));
            tent.parentLID = folder.LID;
            styles.saveItem(tent);
            resolverData = new WaypointStyleResolverData(new StandardWaypointStyles().getAllStyles(), tent);
            resolverData.updateAllStyles(styles.fetchAllItems());
        }

        try (RouteCache routes = userData.createRouteCache()) {
            Route folder = new Route(true);
            folder.setFolder(true);
            // The '&' tests XML escaping in KML names and hrefs, while file and folder names keep
            // it unchanged.
            folder.setTitle("Trips & Tours");
            routes.save(folder);
            routeFolderLID = folder.getLID();
            // '<' and '>' in the title become '_' in file names, giving "Walk _1_". The second
            // track ends with a NaN altitude.
            walk = route("Walk <1>", folder, new double[]{52.0, 5.0, 10, 52.001, 5.001, 11}, new double[]{52.002, 5.002, 12, 52.003, 5.003, Double.NaN});
            // Elevation 9 differs from altitude 10, so comparisons that include elevation can tell
            // whether elevation is kept on its own.
            walk.getTracks().getTracks().get(0).getTrackPoints().get(0).setElevation(9);
            Waypoint view = new Waypoint(new DBPoint(52.0005, 5.0005), "View", "Wide", true);
            view.setAltitude(15);
            walk.addWaypoint(view);
            // View is stored as a waypoint of the route, not in the waypoint cache.
            routes.save(walk);
            addPhoto(userData.createRouteWaypointImagesCache(), view, photo);
            ride = route("Ride", folder, new double[]{53.0, 6.0, 1, 53.01, 6.01, 2, 53.02, 6.02, 3});
            routes.save(ride);
        }

        try (WaypointCache waypoints = userData.createWaypointCache()) {
            Waypoint places = waypoint("Places", null, null, 0);
            places.setFolder(true);
            waypoints.saveItem(places);
            placesLID = places.getLID();
            Waypoint hut = waypoint("Hut & Co", places, new DBPoint(52.5, 5.5), 12.5);
            // The comma and quotes force CSV export to quote and escape this field, and the
            // assertions expect both back intact.
            hut.setDescription("Open, \"daily\"");
            hut.styleID = "tent-1";
            waypoints.saveItem(hut);
            addPhoto(waypoints.getImagesCache(), hut, photo);
            // Mill has a NaN altitude and no photo.
            waypoints.saveItem(waypoint("Mill", places, new DBPoint(52.6, 5.6), Double.NaN));
            // A folder with no contents; the GPX export writes no file for it.
            Waypoint empty = waypoint("Empty", places, null, 0);
            empty.setFolder(true);
            waypoints.saveItem(empty);
            // Church has no parent and is passed to exports as an item of its own.
            Waypoint church = waypoint("Church", null, new DBPoint(52.7, 5.7), 3);
            waypoints.saveItem(church);
            churchLID = church.getLID();
        }
    }

    /**
     * Each array is one track of latitude, longitude, altitude triples, and a length that is not a
     * multiple of 3 runs past the end. Only the folder's unique id is used, as the parent.
     */
    private static Route route(String title, Route folder, double[]... tracks) {
        Route route = new Route(true);
        route.setTitle(title);
        route.setUniqueParentID(folder.getUniqueID());
        for (double[] track : tracks) {
            FList<RouteItem> items = new FList<>();
            for (int i = 0; i < track.length; i += 3) items.add(new RouteItem(new DBPoint(track[i], track[i + 1]), track[i + 2]));
            route.getTracks().addTrack(new RouteTrack(items));
        }
        return route;
    }

    private static Waypoint waypoint(String title, Waypoint folder, DBPoint position, double altitude) {
        // Folders are given a null position, and a null folder leaves the waypoint at the top
        // level.
        Waypoint waypoint = new Waypoint(position, title, null, true);
        waypoint.setAltitude(altitude);
        if (folder != null) waypoint.setUniqueParentID(folder.getUniqueID());
        return waypoint;
    }

    /**
     * Links the photo to the waypoint through its unique id, fails the test if saving fails, and
     * closes the images cache that was passed in.
     */
    private static void addPhoto(ImagesCache images, Waypoint waypoint, File photo) {
        ImageItem image = new ImageItem();
        image.setUniqueParentID(waypoint.getUniqueID());
        assertTrue(images.saveItem(image, photo));
        images.close();
    }

    /** Runs the handler on the items; returns the archive, or the folder of plain files. */
    private File export(FileExportItemHandler handler, FileExportDataWriter writer, String archiveName, Object... items) throws Exception {
        handler.export(new FList<>(items));
        writer.close();
        if (!writer.writesToCompressedFile()) return new File(dir, "out");
        File archive = new File(dir, archiveName);
        // After compress the plain files are still in dir/out, which the KMZ route test reads.
        writer.compress(archive);
        return archive;
    }

    private FileExportDataWriter writer(FileExportCompressionMethod compression) {
        // All writers target dir/out, so each test that uses this helper builds one writer and
        // exports once.
        return new FileExportDataWriter(new File(dir, "out"), compression);
    }

    private static FileExportImageParameters photos() {
        FileExportImageParameters parameters = new FileExportImageParameters();
        parameters.includeImagesInCompressedFile = true;
        return parameters;
    }

    private FileExportRouteHandler routeHandler(FileExportDataWriter writer, FileExportRouteDataFormat format) {
        return new FileExportRouteHandler(writer, format, ProjectionID.WGS84, photos(), new RouteStyle(0xFFFF0000, 3), resolverData, userData, context.getResources());
    }

    private FileExportWaypointHandler waypointHandler(FileExportDataWriter writer, FileExportWaypointDataFormat format) {
        return new FileExportWaypointHandler(writer, format, ProjectionID.WGS84, photos(), resolverData, userData);
    }

    private void importBack(File file) throws IOException {
        FList<FileImportError> errors = new FList<>();
        // Imports into back, using a folder under dir as its working directory.
        FileImportTask task = new FileImportTask(context, back, new File(dir, "temp"));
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
        task.importFile(file, null);
        // This check right after importFile relies on didFinishImporting having been called by the
        // time importFile returns.
        assertEquals(0, errors.size());
    }

    private FList<Route> importedRoutes() throws IOException {
        FList<Route> routes = new FList<>();
        try (RouteCache cache = back.createRouteCache()) {
            for (MapItem item : imported) {
                // Each reported ROUTE item is reloaded from back by its LID to see what was
                // actually stored.
                if (item.getMapElementType() == MapElementType.ROUTE) routes.add(cache.loadItemWithLID(item.getLID()));
            }
        }
        // Sorting puts "Ride" before "Walk <1>", the order that assertRoutesCameBack expects.
        routes.fsort((a, b) -> a.getTitle().compareTo(b.getTitle()));
        return routes;
    }

    private FList<Waypoint> importedWaypoints() {
        FList<Waypoint> waypoints = new FList<>();
        try (WaypointCache cache = back.createWaypointCache()) {
            for (MapItem item : imported) {
                if (item.getMapElementType() == MapElementType.NORMAL_WAYPOINT) waypoints.add(cache.loadItemWithLID(item.getLID()));
            }
        }
        // Gives Church, Hut & Co, Mill, which assertWaypointsCameBack indexes as 0, 1 and 2.
        waypoints.fsort((a, b) -> a.getTitle().compareTo(b.getTitle()));
        return waypoints;
    }

    /** Ride and Walk come back with their titles, tracks, points and heights. */
    private void assertRoutesCameBack(boolean withElevation) throws IOException {
        FList<Route> routes = importedRoutes();
        assertEquals(2, routes.size());
        Route[] expected = {ride, walk};
        for (int r = 0; r < 2; r++) {
            assertEquals(expected[r].getTitle(), routes.get(r).getTitle());
            FList<RouteTrack> tracks = routes.get(r).getTracks().getTracks();
            assertEquals(expected[r].getTracks().getTracks().size(), tracks.size());
            for (int t = 0; t < tracks.size(); t++) {
                FList<RouteItem> points = expected[r].getTracks().getTracks().get(t).getTrackPoints();
                assertEquals(points.size(), tracks.get(t).getTrackPoints().size());
                for (int p = 0; p < points.size(); p++) {
                    RouteItem item = tracks.get(t).getTrackPoints().get(p);
                    assertEquals(points.get(p).getPositionWGS(), item.getPositionWGS());
                    // Altitude is compared for every point, including the NaN at the end of Walk's
                    // second track.
                    assertEquals(points.get(p).getAltitude(), item.getAltitude());
                    // Elevation is compared only for formats that keep it, where Walk's first
                    // point must come back with 9 beside altitude 10. The KML tests pass false.
                    if (withElevation) assertEquals(points.get(p).getElevation(), item.getElevation());
                }
            }
        }
        // Index 1 is Walk, whose only waypoint is View.
        Waypoint view = routes.get(1).getWaypoints().get(0);
        assertEquals("View", view.getTitle());
        assertEquals(15.0, view.getAltitude(), 0);
    }

    /** Church, Hut & Co and Mill come back with their positions and heights. */
    private FList<Waypoint> assertWaypointsCameBack() {
        FList<Waypoint> waypoints = importedWaypoints();
        assertEquals(Arrays.asList("Church", "Hut & Co", "Mill"), waypoints.map(Waypoint::getTitle));
        assertEquals(new DBPoint(52.7, 5.7), waypoints.get(0).getPositionWGS());
        assertEquals(3.0, waypoints.get(0).getAltitude(), 0);
        assertEquals(new DBPoint(52.5, 5.5), waypoints.get(1).getPositionWGS());
        assertEquals(12.5, waypoints.get(1).getAltitude(), 0);
        assertEquals("Open, \"daily\"", waypoints.get(1).getDescription());
        // Mill's missing altitude must stay NaN and not turn into 0.
        assertTrue(Double.isNaN(waypoints.get(2).getAltitude()));
        return waypoints;
    }

    private static TreeSet<String> entries(File zip) throws IOException {
        TreeSet<String> names = new TreeSet<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            // The TreeSet keeps names sorted, so last() returns the lexicographically greatest
            // entry.
            for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements(); ) names.add(e.nextElement().getName());
        }
        return names;
    }

    @Test
    public void routeFolderAsGpxInZipComesBackWithPhotosAndHeights() throws Exception {
        FileExportDataWriter writer = writer(FileExportCompressionMethod.ZIP);
        FileExportRouteHandler handler = routeHandler(writer, FileExportRouteDataFormat.GPX);
        // Passing the folder's MapItem exports both routes inside it, under a directory named
        // after the folder.
        File zip = export(handler, writer, "routes.zip", new MapItem(routeFolderLID, MapElementType.ROUTE));

        assertEquals("Trips & Tours", handler.getSuggestedArchiveTitle());
        assertEquals(2, handler.getExportedRoutes().size());
        TreeSet<String> entries = entries(zip);
        // Two GPX files plus one image, View's photo.
        assertEquals(3, entries.size());
        assertTrue(entries.containsAll(Arrays.asList("Trips & Tours/Ride.gpx", "Trips & Tours/Walk _1_.gpx")));
        // After the shared prefix "Walk _1_", '_' (0x5F) sorts after '.' (0x2E), so the images
        // entry follows "Walk _1_.gpx" and comes last.
        assertTrue(entries.last().startsWith("Trips & Tours/Walk _1__images/"));
        importBack(zip);
        assertRoutesCameBack(true);
        // Index 1 is Walk, and its photo must exist as a file after the import.
        ImageItem photo = importedRoutes().get(1).getWaypoints().get(0).getImageItems().get(0);
        assertTrue(new File(photo.getPath()).isFile());
    }

    /** Joined tracks drop only the point where the next track starts, not a point repeated while standing still. */
    @Test
    public void joinedGpxTracksDropOnlyTheSharedStartOfTheNextTrack() throws Exception {
        FileExportDataWriter writer = writer(FileExportCompressionMethod.NONE);
        FileExportRouteHandler handler = routeHandler(writer, FileExportRouteDataFormat.GPX);
        GPXExportParameters join = new GPXExportParameters();
        join.tracksJoinMethod = TracksJoinMethod.JOIN_CONSECUTIVE;
        handler.setGpxExportParameters(join);
        // Track 1 stands still by repeating (52.001, 5.001), and track 2 starts at that same
        // point. The folder is an unsaved route, used only for its unique id.
        Route stop = route("Stop", new Route(true), new double[]{52.0, 5.0, 1, 52.001, 5.001, 2, 52.001, 5.001, 2}, new double[]{52.001, 5.001, 2, 52.002, 5.002, 3});
        File gpx = new File(export(handler, writer, null, stop), "Stop.gpx");
        // There are 5 points in all. Joining drops track 2's first point and keeps the repeat
        // inside track 1, leaving 4 trkpt elements; the split count minus one gives the number of
        // occurrences.
        assertEquals(4, new String(Files.readAllBytes(gpx.toPath()), StandardCharsets.UTF_8).split("<trkpt ").length - 1);
    }

    @Test
    public void routesAsPlainKmlComeBackAndEscapeTitles() throws Exception {
        FileExportDataWriter writer = writer(FileExportCompressionMethod.NONE);
        // Route objects are passed directly instead of MapItems.
        File out = export(routeHandler(writer, FileExportRouteDataFormat.KML), writer, null, walk, ride);

        File walkFile = new File(out, "Walk _1_.kml");
        assertEquals(new TreeSet<>(Arrays.asList("Ride.kml", "Walk _1_.kml")), new TreeSet<>(Arrays.asList(out.list())));
        // Inside the KML, '<' and '>' are written as entities, while the file name uses '_'.
        assertTrue(new String(Files.readAllBytes(walkFile.toPath()), StandardCharsets.UTF_8).contains("<name>Walk &lt;1&gt;</name>"));
        importBack(walkFile);
        importBack(new File(out, "Ride.kml"));
        assertRoutesCameBack(false);
    }

    @Test
    public void routeFolderAsKmzHasDocWithLinksAndComesBack() throws Exception {
        FileExportDataWriter writer = writer(FileExportCompressionMethod.ZIP);
        File kmz = export(routeHandler(writer, FileExportRouteDataFormat.KML), writer, "routes.kmz", new MapItem(routeFolderLID, MapElementType.ROUTE));

        // In the KMZ, doc.kml sits at the root and each route lies under routes/ followed by its
        // folder path.
        assertTrue(entries(kmz).containsAll(Arrays.asList("doc.kml", "routes/Trips & Tours/Ride.kml", "routes/Trips & Tours/Walk _1_.kml")));
        String doc = new String(Files.readAllBytes(new File(dir, "out/doc.kml").toPath()), StandardCharsets.UTF_8);
        assertTrue(doc.contains("<Folder><name>Trips &amp; Tours</name>"));
        // Each route becomes a Link to its own file, and '&' is escaped in both the name and the
        // href.
        assertTrue(doc.contains("<name>Ride</name><Link><href>routes/Trips &amp; Tours/Ride.kml</href>"));
        importBack(kmz);
        assertRoutesCameBack(false);
    }

    @Test
    public void waypointsAsPlainGpxGiveAFilePerFolderAndNoneForAnEmptyFolder() throws Exception {
        FileExportDataWriter writer = writer(FileExportCompressionMethod.NONE);
        FileExportWaypointHandler handler = waypointHandler(writer, FileExportWaypointDataFormat.GPX);
        // Places holds Hut & Co, Mill and the empty folder Empty, while Church is passed as an
        // item of its own.
        File out = export(handler, writer, null, new MapItem(placesLID, MapElementType.NORMAL_WAYPOINT), new MapItem(churchLID, MapElementType.NORMAL_WAYPOINT));

        // Without compression no photos are written, only the data files side by side.
        assertEquals(new TreeSet<>(Arrays.asList("Church.gpx", "Places.gpx")), new TreeSet<>(Arrays.asList(out.list())));
        // With these two items the suggested title starts with "waypoints_" instead of a folder
        // title.
        assertTrue(handler.getSuggestedArchiveTitle().startsWith("waypoints_"));
        importBack(new File(out, "Places.gpx"));
        importBack(new File(out, "Church.gpx"));
        FList<Waypoint> waypoints = assertWaypointsCameBack();
        // Hut & Co keeps its styleID, and tent-1 is recreated in back with the same fill, although
        // back started without it.
        assertEquals("tent-1", waypoints.get(1).styleID);
        try (WaypointStylesCache styles = back.createWaypointStylesCache()) {
            assertEquals(0x8000FF00, styles.fetchItemWithUniqueID("tent-1").icon.fillColor);
        }
    }

    @Test
    public void waypointsAsCsvInZipComeBackWithPhotos() throws Exception {
        FileExportDataWriter writer = writer(FileExportCompressionMethod.ZIP);
        File zip = export(waypointHandler(writer, FileExportWaypointDataFormat.CSV), writer, "points.zip",
                new MapItem(placesLID, MapElementType.NORMAL_WAYPOINT), new MapItem(churchLID, MapElementType.NORMAL_WAYPOINT));

        // A folder's contents go into a directory named after the folder, while Church's file
        // stays at the root.
        assertTrue(entries(zip).containsAll(Arrays.asList("Places/Places.csv", "Church.csv")));
        importBack(zip);
        // Hut & Co, at index 1, has its one photo again.
        assertEquals(1, assertWaypointsCameBack().get(1).getImageItems().size());
    }

    @Test
    public void waypointsAsKmzHaveDocKmlAndComeBackWithPhotos() throws Exception {
        FileExportDataWriter writer = writer(FileExportCompressionMethod.ZIP);
        File kmz = export(waypointHandler(writer, FileExportWaypointDataFormat.KML), writer, "points.kmz",
                new MapItem(placesLID, MapElementType.NORMAL_WAYPOINT), new MapItem(churchLID, MapElementType.NORMAL_WAYPOINT));

        assertTrue(entries(kmz).contains("doc.kml"));
        importBack(kmz);
        Waypoint hut = assertWaypointsCameBack().get(1);
        assertEquals(1, hut.getImageItems().size());
        // The image path must point to a real file after the import.
        assertTrue(new File(hut.getImageItems().get(0).getPath()).isFile());
    }

    @Test
    public void styleFolderAsWsfComesBackInItsFolder() throws Exception {
        FileExportDataWriter writer = writer(FileExportCompressionMethod.NONE);
        FileExportWaypointStyleHandler handler = new FileExportWaypointStyleHandler(writer, new FileExportImageParameters(), userData);
        // The style folder's MapItem exports the styles inside it, and Tent is written as Tent.wsf
        // in dir/out.
        File out = export(handler, writer, null, new MapItem(stylesFolderLID, MapElementType.WAYPOINT_STYLE));

        assertEquals("Outdoor", handler.getSuggestedArchiveTitle());
        importBack(new File(out, "Tent.wsf"));
        try (WaypointStylesCache styles = back.createWaypointStylesCache()) {
            WaypointStyle tent = styles.fetchItemWithUniqueID("tent-1");
            assertEquals("Tent", tent.title);
            assertEquals(30.0, tent.icon.size, 0);
            assertEquals(0x8000FF00, tent.icon.fillColor);
            assertEquals("T", tent.icon.inscription);
            // The import recreates the Outdoor folder and links tent-1 to it through parentLID.
            assertEquals("Outdoor", styles.fetchItemWithLID(tent.parentLID).title);
        }
    }

    /** Runs a FileExporter as the share popup does and waits for its result. */
    private FileExportResult runExporter(FileExportParameters parameters, double[] progress, Object... items) throws InterruptedException {
        FileExportRequest request = new FileExportRequest();
        request.parameters = parameters;
        request.items.addAll(Arrays.asList(items));
        // FileExporter needs an activity, so Robolectric builds and sets up a FragmentActivity for
        // it.
        FileExporter exporter = new FileExporter(Robolectric.buildActivity(FragmentActivity.class).setup().get(), userData);
        // One-element arrays let the lambdas store values, since lambdas may only capture
        // effectively final locals.
        FileExportResult[] result = {null};
        exporter.setProgressListener(fraction -> progress[0] = fraction);
        exporter.process(request, r -> result[0] = r);
        // Polls up to 500 times, 10 ms apart (about 5 seconds). Each round idles the main looper
        // so that callbacks posted to the main thread get to run.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertNull(result[0].error);
        return result[0];
    }

    @Test
    public void fileExporterPutsEverythingInOneZipThatComesBack() throws Exception {
        FileExportParameters parameters = new FileExportParameters();
        parameters.compressionMethod = FileExportCompressionMethod.ZIP;
        parameters.archiveTitle = "All items";
        parameters.imageParameters.includeImagesInCompressedFile = true;
        double[] progress = {0};
        FileExportResult result = runExporter(parameters, progress, new MapItem(routeFolderLID, MapElementType.ROUTE),
                new MapItem(placesLID, MapElementType.NORMAL_WAYPOINT), new MapItem(churchLID, MapElementType.NORMAL_WAYPOINT));

        // Progress must have reached 1.0, within 1e-9, by the time the result arrives.
        assertEquals(1.0, progress[0], 1e-9);
        File zip = result.geodataFilePaths.get(0);
        // The archive is named from archiveTitle plus ".zip".
        assertEquals("All items.zip", zip.getName());
        ShareMethod data = new ShareMethod();
        data.includeData = true;
        // With includeData the share MIME type is the zip's, and the URI goes through the app's
        // file provider authority.
        assertEquals("application/zip", result.getMimeType(data));
        assertEquals("nl.teltevex.topo.gps.fileprovider", result.getFileUris(data, context).get(0).getAuthority());
        importBack(zip);
        assertRoutesCameBack(true);
        assertEquals(1, assertWaypointsCameBack().get(1).getImageItems().size());
        // clean() removes the generated archive.
        result.clean();
        assertFalse(zip.exists());
    }

    @Test
    public void fileExporterNamesKmlRoutesKmzAndHandsPhotosOnBesideUncompressedData() throws Exception {
        FileExportParameters parameters = new FileExportParameters();
        parameters.compressionMethod = FileExportCompressionMethod.ZIP;
        parameters.routeFormat = FileExportRouteDataFormat.KML;
        FileExportResult kmz = runExporter(parameters, new double[1], new MapItem(routeFolderLID, MapElementType.ROUTE));
        // With no archiveTitle, the lone route folder's title names the archive, with .kmz because
        // the format is KML.
        assertEquals("Trips & Tours.kmz", kmz.geodataFilePaths.get(0).getName());

        parameters = new FileExportParameters();
        // The second run keeps default compression and asks for photos to be included separately
        // and copied for sharing.
        parameters.imageParameters.includeImagesSeparately = true;
        parameters.copyImagesToShareDirectory = true;
        FileExportResult plain = runExporter(parameters, new double[1], new MapItem(placesLID, MapElementType.NORMAL_WAYPOINT));
        assertEquals(Arrays.asList("Places.gpx"), plain.geodataFilePaths.map(File::getName));
        // Only Hut & Co has a photo, so exactly one image file is produced.
        assertEquals(1, plain.imageFilePaths.size());
        // The photo lies under the parent of the GPX file's directory, beside the data rather than
        // inside it.
        assertTrue(plain.imageFilePaths.get(0).getPath().startsWith(plain.geodataFilePaths.get(0).getParentFile().getParent()));
    }
}
