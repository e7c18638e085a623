/*
 * Exercises UserData's caches against Robolectric's application context. Routes, waypoints and a
 * waypoint photo are saved through separate caches, reopened and checked, then removed. Folder
 * removal is checked with and without force, and the height summary of a two-point track is
 * checked against worked numbers. Each cache is opened in try-with-resources and closed before the
 * next is created, so every reload goes through a new cache instance. The helpers point, route and
 * inFolder build the fixtures the tests share.
 */
package nl.teltevex.topogps.userdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.database.image.ImagesCache;
import nl.teltevex.topogps.database.newfolder.FolderDatabase;
import nl.teltevex.topogps.database.newfolder.FolderDatabaseRemoveResult;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.route.track.height.RouteHeightSummary;
import nl.teltevex.topogps.route.track.height.RouteTracksHeightSummaryComputer;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

@RunWith(RobolectricTestRunner.class)
public class UserDataTest {

    /**
     * Rebuilt by setUp before each test, so every test starts from a new UserData over the
     * Robolectric application.
     */
    private UserData userData;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // As TopoGPSApp.createUserData makes it
        userData = new UserData(context, new UserDataFilenames());
    }

    /**
     * Elevation is set after construction because the constructor takes only latitude and
     * longitude.
     */
    private static RouteItem point(double lat, double lon, double elevation) {
        RouteItem item = new RouteItem(lat, lon);
        item.setElevation(elevation);
        return item;
    }

    /**
     * Builds a walking route with one track made of the given points, filed under the folder with
     * the given unique ID (null in the height test, where the route is never saved).
     * setMetadataTrackInfo is called last, after the tracks are set, so it works on the points.
     * The reload test expects getLength to equal the WGS distance between the two points.
     */
    private static Route route(String title, String folderUniqueID, RouteItem... points) {
        Route route = new Route(true);
        route.setTitle(title);
        route.setUniqueParentID(folderUniqueID);
        route.type = RouteType.WALKING;
        RouteTracks tracks = new RouteTracks();
        tracks.addTrack(new RouteTrack(new FList<>(Arrays.asList(points))));
        route.setTracks(tracks);
        route.setMetadataTrackInfo();
        return route;
    }

    /**
     * Sets the title and parent folder on any FolderItem and returns it with the type it was
     * passed, so it can wrap a constructor call inline.
     */
    private static <T extends nl.teltevex.topogps.folder.FolderItem> T inFolder(T item, String title, String folderUniqueID) {
        item.setTitle(title);
        item.setUniqueParentID(folderUniqueID);
        return item;
    }

    @Test
    public void savesReloadsAndRemovesRoutesWaypointsAndPhotos() throws Exception {
        // The LIDs are kept outside the first try block because the items are reloaded through a
        // second cache after the first is closed.
        int routeLID1, routeLID2, routeFolderLID;
        try (RouteCache routeCache = userData.createRouteCache()) {
            Route folder = new Route(true);
            folder.setFolder(true);
            folder.setTitle("Trips");
            // Folders are saved through the metadata cache only, and the folder's LID is read only
            // after that save.
            routeCache.getMetadataCache().saveItem(folder);
            routeFolderLID = folder.getLID();

            // Two points on the same latitude, 0.01 degree of longitude apart, rising from 10 m to
            // 30 m, with one route waypoint. The reload below checks the point count, the 30 m
            // elevation and the waypoint.
            Route first = route("Hill", folder.getUniqueID(), point(52.0, 5.0, 10), point(52.0, 5.01, 30));
            first.addWaypoint(new Waypoint(new DBPoint(52.0, 5.005), "Bench"));
            routeCache.save(first);
            // Saved after the first route, and the reload expects getDescendantNonFolderLIDs to
            // list the two LIDs in that order.
            Route second = route("Flat", folder.getUniqueID(), point(51.0, 4.0, 0), point(51.01, 4.0, 0), point(51.02, 4.0, 0));
            routeCache.save(second);
            routeLID1 = first.getLID();
            routeLID2 = second.getLID();
        }

        int wpFolderLID;
        Waypoint withPhoto;
        try (WaypointCache waypointCache = userData.createWaypointCache()) {
            Waypoint folder = new Waypoint(true);
            folder.setFolder(true);
            folder.setTitle("Places");
            waypointCache.getMetadataCache().saveItem(folder);
            wpFolderLID = folder.getLID();
            // Three waypoints at the same position, told apart only by title.
            for (String title : new String[]{"A", "B", "C"}) {
                Waypoint wp = inFolder(new Waypoint(new DBPoint(52.1, 5.1)), title, folder.getUniqueID());
                waypointCache.getMetadataCache().saveItem(wp);
            }
            // Index 1 is expected to be B, as the reload later asserts, so this relies on the
            // folder contents coming back in save order.
            withPhoto = waypointCache.fetchContentsOfFolderWithLID(wpFolderLID).get(1);
        }
        ImageItem image = new ImageItem();
        image.setUniqueParentID(withPhoto.getUniqueID());
        try (ImagesCache imagesCache = userData.createWaypointImagesCache()) {
            // An 8 by 8 bitmap is enough content for an image file, and saveItem's boolean result
            // must report success.
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            assertTrue(imagesCache.saveItem(image, bitmap, new Date(), new DBPoint(52.1, 5.1), 3.0, 90.0));
        }

        // Reload by LID
        try (RouteCache routeCache = userData.createRouteCache()) {
            // Compared as a list, so order matters: the route saved first is listed first.
            assertEquals(Arrays.asList(routeLID1, routeLID2), routeCache.getMetadataCache().getDescendantNonFolderLIDs(routeFolderLID));
            Route hill = routeCache.loadItemWithLID(routeLID1);
            assertEquals("Hill", hill.getTitle());
            assertEquals(RouteType.WALKING, hill.type);
            assertEquals(2, hill.getTracks().getTracks().get(0).getTrackPoints().size());
            assertEquals(30.0, hill.getTracks().getTracks().get(0).getTrackPoints().get(1).getElevation(), 0);
            assertEquals(1, hill.getWaypoints().size());
            assertEquals("Bench", hill.getWaypoints().get(0).getTitle());
            assertEquals(WaypointType.ROUTE, hill.getWaypoints().get(0).waypointType);
            // With a tolerance of 1e-9, the stored length must match Distance.wgs of the two
            // points, not merely come close.
            assertEquals(Distance.wgs(new DBPoint(52.0, 5.0), new DBPoint(52.0, 5.01)), hill.getLength(), 1e-9);
        }
        String photoPath;
        try (WaypointCache waypointCache = userData.createWaypointCache()) {
            assertEquals(3, waypointCache.getDescendantNonFolderLIDs(wpFolderLID).size());
            Waypoint reloaded = waypointCache.loadItemWithLID(withPhoto.getLID());
            assertEquals("B", reloaded.getTitle());
            // DBPoint equality is exact, so the coordinates must come back unchanged.
            assertEquals(new DBPoint(52.1, 5.1), reloaded.getPositionWGS());
            assertEquals(1, reloaded.getImageItems().size());
            // The path is taken while the waypoint still exists, so the file can be checked again
            // after removal.
            photoPath = reloaded.getImagePaths().get(0);
            assertTrue(new File(photoPath).exists());

            // Remove the waypoint with the photo: the photo goes with it
            waypointCache.removeItemWithLID(withPhoto.getLID(), false);
            // A removed LID must load as null, and the folder drops from three items to two.
            assertNull(waypointCache.loadItemWithLID(withPhoto.getLID()));
            assertEquals(2, waypointCache.getDescendantNonFolderLIDs(wpFolderLID).size());
        }
        // Checked after the cache is closed: the photo file must be gone from disk, and a fresh
        // images cache must hold no images for the removed waypoint's unique ID.
        assertFalse(new File(photoPath).exists());
        try (ImagesCache imagesCache = userData.createWaypointImagesCache()) {
            assertEquals(0, imagesCache.getAllImageItemsOfParentWithUniqueID(withPhoto.getUniqueID()).size());
        }
    }

    /**
     * Builds a folder holding Sub, which holds Inner, a route with one route waypoint, plus an
     * empty top-level folder. Removal without force, bulk removal, and forced removal are then
     * tried in turn.
     */
    @Test
    public void removingAFolderNeedsForceAndTakesItsContentsAndRouteWaypoints() throws Exception {
        try (RouteCache routeCache = userData.createRouteCache()) {
            Route folder = new Route(true);
            folder.setFolder(true);
            routeCache.getMetadataCache().saveItem(folder);
            Route sub = inFolder(new Route(true), "Sub", folder.getUniqueID());
            sub.setFolder(true);
            routeCache.getMetadataCache().saveItem(sub);
            Route inner = route("Inner", sub.getUniqueID(), point(52.0, 5.0, 0), point(52.0, 5.01, 0));
            inner.addWaypoint(new Waypoint(new DBPoint(52.0, 5.0), "Start"));
            routeCache.save(inner);
            Route empty = new Route(true);
            empty.setFolder(true);
            routeCache.getMetadataCache().saveItem(empty);

            // Without force, removing a folder that has contents must throw
            // FolderNotEmptyException; reaching fail means it did not.
            try {
                routeCache.removeItemWithLID(folder.getLID(), false);
                fail("a non-empty folder is kept without force");
            } catch (FolderDatabase.FolderNotEmptyException expected) {
            }
            // Bulk removal without force does not stop at the first refusal. The empty folder is
            // removed, and the non-empty one is reported by LID in failedFolders instead of
            // throwing.
            FolderDatabaseRemoveResult result = routeCache.getMetadataCache()
                    .removeItemsWithLIDs(new FList<>(Arrays.asList(folder.getLID(), empty.getLID())), false);
            assertEquals(Arrays.asList(empty.getLID()), result.removedLIDs);
            assertEquals(1, result.failedFolders.size());
            assertEquals(folder.getLID(), result.failedFolders.get(0).LID);
            // The contents of the refused folder are left intact.
            assertNotNull(routeCache.loadItemWithLID(inner.getLID()));

            // With force, the folder goes together with everything under it, two levels deep.
            routeCache.removeItemWithLID(folder.getLID(), true);
            assertNull(routeCache.loadItemWithLID(inner.getLID()));
            assertNull(routeCache.loadItemWithLID(sub.getLID()));
        }
        // Start belonged to the removed route, so an empty route-waypoint cache shows that forced
        // removal reached route waypoints too.
        try (WaypointCache routeWaypoints = userData.createRouteWaypointCache()) {
            assertEquals(0, routeWaypoints.fetchAllItems().size());
        }
    }

    @Test
    public void heightSummaryOfATwoPointTrack() {
        // 10 m to 30 m over d km: climb 20 m, mean height 20 m, error the half tolerance of 5 m
        DBPoint a = new DBPoint(52.0, 5.0);
        DBPoint b = new DBPoint(52.0, 5.01);
        double d = Distance.wgs(a, b);
        // The points are built from a and b, so the highest position can be compared to b exactly.
        Route hill = route("Hill", null, point(a.x, a.y, 10), point(b.x, b.y, 30));

        RouteHeightSummary summary = new RouteTracksHeightSummaryComputer(hill.getTracks()).computeElevationSummary();

        // The expected grade 20 / (d * 10) is 20 m climbed over d km, written as a percentage. For
        // 0.01 degree of longitude at latitude 52, d is about 0.685 km, which gives about 2.9
        // percent.
        assertEquals(20.0, summary.ascent.totalInMeters, 1e-9);
        assertEquals(2.5, summary.ascent.estimatedErrorInMeters, 1e-9);
        assertEquals(20.0 / (d * 10), summary.ascent.aveageGradeInPercentage, 1e-9);
        assertEquals(0.0, summary.descent.totalInMeters, 1e-9);
        // With two points, the mean is the same whether or not heights are weighted by distance:
        // (10 + 30) / 2 = 20.
        assertEquals(20.0, summary.averageHeightInMeters, 1e-9);
        assertEquals(30.0, summary.highestHeightInMeters, 0);
        assertEquals(b, summary.highestPositionWGS);
        assertEquals(10.0, summary.lowestHeightInMeters, 0);
    }
}
