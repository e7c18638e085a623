/*
 * Runs a full MainActivity under Robolectric against a MapServerStandIn reached through the
 * URLConnectionTools.EXAMPLE_HOSTS_REDIRECT system property. Each test then opens a settings
 * screen by intent and checks that TopoGPSApp reflects the choice without a restart. The cache
 * test waits for the visible tiles to be cached, switches storage, and waits again until the same
 * tiles exist under the external files directory. The photo test picks a size, drives the camera
 * flow by hand and measures the stored image. Setup and teardown share the server and the
 * property, and the property is cleared so it does not carry into other tests.
 */
package nl.teltevex.topogps.miscactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.cache.CacheTest;
import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.database.image.ImagesCache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.dataimpexp.share.ShareFileManager;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.miscactivity.settings.PhotoSizeActivity;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.http.URLConnectionTools;
import nl.teltevex.topogps.waypoint.Waypoint;

/** Settings screens, started as SettingsFragment starts them, change the running app at once. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAppliedAtOnceTest {

    private MapServerStandIn standIn;
    private MainActivity main;
    private TopoGPSApp app;

    @Before
    public void startMainScreen() throws Exception {
        TestProcess.startNew();
        standIn = new MapServerStandIn(0);
        standIn.start();
        // Set before MainActivity is built, so its first tile requests already go to the server
        // just started.
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, standIn.getBaseURL());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app object behind main; the tests read its managers directly rather than through the
        // UI.
        app = TopoGPSApp.getInstance(main);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
    }

    @Test
    public void chosenCacheStorageIsUsedAtOnce() throws Exception {
        // Kept so a later check can prove by identity that the cache object was replaced.
        Cache cacheBefore = app.getMapViewManager().getBaseLayerManager().getBaseLayerCache();
        MapView mapView = app.getMapViewManager().getBaseLayerManager().getMapView();
        // Taken once, so both waits check the same tiles after the cache changes.
        FList<Tile> visible = mapView.getVisibleTiles();
        // Waits until each visible tile has a cached file, so storage is switched only after the
        // first load has settled.
        CacheTest.waitFor(() -> visible.filter(tile -> !mapView.getTileImageLayer().cachedTileFile(tile).exists()).isEmpty());
        CacheDirectoryActivity screen = Robolectric.buildActivity(CacheDirectoryActivity.class, new Intent(main, CacheDirectoryActivity.class)).setup().get();
        // The last row is the footer with the current location: a tap there changes nothing.
        shadowOf(screen.getListView()).performItemClick(screen.getListView().getCount() - 1);
        // The footer tap neither finishes the screen nor changes the storage description.
        assertFalse(screen.isFinishing());
        assertEquals(main.getString(R.string.cache_internalStorage), app.getCacheDirectoriesManager().getCurrentCacheDirectoryDescription());

        // Position 1 selects getExternalFilesDirs(null)[0], as the next checks show, and finishes
        // the screen.
        shadowOf(screen.getListView()).performItemClick(1);
        assertTrue(screen.isFinishing());
        String external = main.getExternalFilesDirs(null)[0].getAbsolutePath();
        assertEquals(external, app.getCacheDirectoriesManager().getCurrentCacheDirectoryDescription());
        // The main map's tiles now go there: its cache was rebuilt on the chosen directories.
        assertTrue(app.getCacheDirectoriesManager().getCacheDirectories().getTilesDirectory().startsWith(external));
        // assertNotSame requires a new Cache object, not the old one pointed elsewhere.
        assertNotSame(cacheBefore, app.getMapViewManager().getBaseLayerManager().getBaseLayerCache());
        // The tiles in view are fetched into the new storage at once.
        CacheTest.waitFor(() -> visible.filter(tile -> !mapView.getTileImageLayer().cachedTileFile(tile).getPath().startsWith(external)
                || !mapView.getTileImageLayer().cachedTileFile(tile).exists()).isEmpty());
    }

    /**
     * Depth-first search from view, children in index order, for the first TextView whose text
     * equals text. Returns null when nothing matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findByText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chosenPhotoSizeIsUsedForTheNextPhoto() throws Exception {
        // The photo size screen is opened on its own, as SettingsFragment would open it, and no
        // other setting is touched.
        PhotoSizeActivity screen = Robolectric.buildActivity(PhotoSizeActivity.class, new Intent(main, PhotoSizeActivity.class)).setup().get();
        shadowOf(screen.getListView()).performItemClick(1); // small, 1024 px

        // The camera button; the camera app leaves a 3000 x 2000 photo; the position is the last known one.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.1);
        location.setLongitude(5.1);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // Finds the dashboard button by its label text; no camera app runs, the test supplies the
        // result itself.
        findByText(main.getWindow().getDecorView(), main.getString(R.string.dashboard_camera)).performClick();
        // The intent MainActivity started for a result; the same intent is needed to hand the
        // result back.
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        // The 3000 x 2000 JPEG is written to camera.jpg in the share directory before the result
        // arrives, so the app finds it when handling RESULT_OK.
        try (FileOutputStream out = new FileOutputStream(new File(ShareFileManager.getShareDirectoryFilePath(main), "camera.jpg"))) {
            Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        // Runs the pending main-looper work so the result is fully processed before the databases
        // are read.
        shadowOf(Looper.getMainLooper()).idle();

        Waypoint photoWaypoint;
        try (WaypointCache waypoints = app.getUserData().createWaypointCache()) {
            // get(0) relies on the photo waypoint being the first stored item in this fresh
            // process.
            photoWaypoint = waypoints.getMetadataCache().fetchAllItems().get(0);
        }
        try (ImagesCache images = app.getUserData().createWaypointImagesCache()) {
            ImageItem item = images.getAllImageItemsOfParentWithUniqueID(photoWaypoint.getUniqueID()).get(0);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // With inJustDecodeBounds, decodeFile fills only outWidth and outHeight and loads no
            // pixels.
            BitmapFactory.decodeFile(images.imagePathForUniqueID(item.getUniqueID()).getPath(), bounds);
            // Only the longer side is checked: from 3000 x 2000, the longer side must now be 1024.
            assertEquals(1024, Math.max(bounds.outWidth, bounds.outHeight));
        }
    }
}
