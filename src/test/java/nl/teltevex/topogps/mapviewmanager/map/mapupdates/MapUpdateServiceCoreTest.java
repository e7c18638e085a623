/*
 * Checks the map-updates pass end to end. setUp starts a MapServerStandIn, sends HTTP requests to
 * it through a system property, and counts BROADCAST_ACTION_DID_SET_TO_BE_UPDATED_TILES
 * broadcasts. Each test first fills the NL_Topo cache, then publishes an update covering two
 * level-3 tiles, runs MapUpdateServiceCore, and idles the main looper so queued broadcasts arrive.
 * It then reads the processed version from MapUpdatePreferences and the tile marks from a reopened
 * Cache. The first test also refreshes the marked tiles and checks that their marks clear. The
 * second test stops the server first and checks that nothing is recorded or marked.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.cache.CacheDirectories;
import nl.teltevex.topogps.cache.CacheTest;
import nl.teltevex.topogps.cache.DownloadTilesTask;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.misc.MapUpdatePreferences;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

/**
 * The map-updates check against the stand-in settings server, on NL_Topo tiles cached from it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapUpdateServiceCoreTest {

    /**
     * Started in setUp and stopped in tearDown. The server-down test also stops it early.
     */
    private MapServerStandIn standIn;
    private Context context;
    private CacheDirectories cacheDirectories;
    /**
     * Counts broadcasts. It is raised only by the receiver registered in setUp.
     */
    private final AtomicInteger broadcasts = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        standIn = new MapServerStandIn(0);
        standIn.start();
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, standIn.getBaseURL());
        context = RuntimeEnvironment.getApplication();
        cacheDirectories = new CacheDirectories(context, null);
        // LocalBroadcastManager delivers broadcasts through the main looper, so the count changes
        // only after the looper is idled.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) { broadcasts.incrementAndGet(); }
        }, new IntentFilter(MapUpdateServiceCore.BROADCAST_ACTION_DID_SET_TO_BE_UPDATED_TILES));
    }

    @After
    public void tearDown() {
        standIn.stop();
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
    }

    /** The intent MapUpdateServiceStarter hands to the service. */
    private Intent checkIntent() {
        // The only extra is the cache database directory. The check's map IDs and scales come from
        // the server's published updates.
        return new Intent().putExtra(MapUpdateServiceCore.CACHE_DATABASE_DIRECTORY_KEY, cacheDirectories.getDatabaseDirectory());
    }

    /** Publishes an update of the RD area of the two cached level-3 tiles (cols 38-39, row 46). */
    private void publishUpdateOfTwoTiles() {
        // The arguments are the map's raw ID, then the RD rectangle from 152500, 462500 to 159500,
        // 465500, then level 3 as both first and last level. The update is dated one minute after
        // now.
        standIn.publish(new MapServerStandIn.MapUpdate(MapID.NL_TOPO.getRawValue(), 152500, 462500, 159500, 465500, 3, 3,
                new Date(System.currentTimeMillis() + 60000)));
    }

    private Cache filledCache() throws InterruptedException {
        Cache cache = new Cache(context, MapID.NL_TOPO, CacheTest.UNPAID, cacheDirectories, null);
        // Synchronous tile-cache updates and allowed cellular download let the refresh below
        // complete within waitFor.
        cache.setUpdateTileCacheAsynchronously(false);
        cache.setAllowCellularDownload(true);
        // shouldUpdateTile reads the cache table, so the cache is returned only once that table is
        // filled.
        CacheTest.waitFor(cache::hasFilledCacheTable);
        return cache;
    }

    @Test
    public void marksTheTilesOfAPublishedUpdateAndRefreshesThem() throws Exception {
        CacheTest.populatedCache(context, cacheDirectories).destroy();
        publishUpdateOfTwoTiles();

        // Runs the check through MapUpdateJobService, the way the system would, rather than
        // calling the core directly.
        Robolectric.buildService(MapUpdateJobService.class).create().get().onHandleWork(checkIntent());

        shadowOf(Looper.getMainLooper()).idle();
        // The published update is recorded as version 1 and gives exactly one broadcast.
        assertEquals(1, new MapUpdatePreferences(context).getMapUpdatesVersion());
        assertEquals(1, broadcasts.get());
        BaseMap map = MapSelector.getMapWithID(MapID.NL_TOPO);
        Cache cache = filledCache();
        assertTrue(cache.shouldUpdateTile(new Tile(38, 46, 3, null, map)));
        assertTrue(cache.shouldUpdateTile(new Tile(39, 46, 3, null, map)));
        // A level-4 tile lies outside the update's level range, so it is not marked.
        assertFalse(cache.shouldUpdateTile(new Tile(19, 23, 4, null, map)));
        cache.setupForBulk(CacheTest.AREA, 8);

        // The same version is not processed twice.
        new MapUpdateServiceCore(context).processIntent(checkIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, broadcasts.get());

        // Refreshing downloads the two again and clears their mark.
        File[] marked = {DownloadTilesTask.tileFile(cacheDirectories, map, new Tile(38, 46, 3, null, map), map.mostRecentTileVersion),
                DownloadTilesTask.tileFile(cacheDirectories, map, new Tile(39, 46, 3, null, map), map.mostRecentTileVersion)};
        // Deleting the tile files means the refresh can bring them back only by downloading them
        // again.
        for (File file : marked) assertTrue(file.delete());
        cache.startRefreshing();
        // Refreshing runs in the background, so the test polls until it finishes.
        CacheTest.waitFor(() -> !cache.isRefreshing());
        for (File file : marked) assertTrue(file.isFile());
        // A downloaded tile loses its update mark.
        assertFalse(cache.shouldUpdateTile(new Tile(38, 46, 3, null, map)));
        assertFalse(cache.shouldUpdateTile(new Tile(39, 46, 3, null, map)));
        cache.destroy();
    }

    @Test
    public void failsCleanlyWhenTheServerIsDown() throws Exception {
        CacheTest.populatedCache(context, cacheDirectories).destroy();
        publishUpdateOfTwoTiles();
        // The update is published, but the server is stopped before the check can fetch it.
        standIn.stop();

        new MapUpdateServiceCore(context).processIntent(checkIntent());
        shadowOf(Looper.getMainLooper()).idle();

        // Nothing is recorded when the fetch fails, so a later run can still process version 1.
        assertEquals(0, new MapUpdatePreferences(context).getMapUpdatesVersion());
        assertEquals(0, broadcasts.get());
        Cache cache = filledCache();
        assertFalse(cache.shouldUpdateTile(new Tile(38, 46, 3, null, MapSelector.getMapWithID(MapID.NL_TOPO))));
        cache.destroy();
    }
}
