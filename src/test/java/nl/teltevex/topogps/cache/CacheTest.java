package nl.teltevex.topogps.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

/**
 * Offline cache of NL_Topo tiles, downloaded from the stand-in tile server. The user has bought
 * nothing, so only the free levels (3 and up) are downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * Base-level pixels (1.25 m each) of a small area near Amersfoort: two tiles at level 3
     * (cols 38-39, row 46), one at each of the levels 4-8, two at each of the levels 0-2.
     */
    public static final DBRect AREA = new DBRect(124600, 147300, 125000, 147500);

    /** Access of a user who has bought nothing. */
    public static final BaseMapAccess UNPAID = new BaseMapAccess() {
        @Override public boolean hasAccess(MapID mapID) { return false; }
        @Override public boolean hasPurchased(MapID mapID) { return false; }
        @Override public boolean hasAccessToWorldMap() { return false; }
        @Override public Collection<MapID> getAccessibleDetailedMapIDs() { return Collections.emptyList(); }
        @Override public MapID getLastAccessedWorldMapID() { return null; }
        @Override public TileAccessTable tileAccessTable(MapID mapID) { return null; }
    };

    private MapServerStandIn standIn;
    private Context context;
    private CacheDirectories cacheDirectories;

    @Before
    public void startStandIn() throws Exception {
        standIn = new MapServerStandIn(0);
        standIn.start();
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, standIn.getBaseURL());
        context = RuntimeEnvironment.getApplication();
        cacheDirectories = new CacheDirectories(context, null);
    }

    @After
    public void stopStandIn() {
        standIn.stop();
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
    }

    /** Runs the main looper until the condition holds (background tasks post their results there). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Fills the NL_Topo cache of AREA from the stand-in; returns the cache. */
    public static Cache populatedCache(Context context, CacheDirectories cacheDirectories) throws InterruptedException {
        Cache cache = new Cache(context, MapID.NL_TOPO, UNPAID, cacheDirectories, null);
        cache.setUpdateTileCacheAsynchronously(false);
        cache.setAllowCellularDownload(true);
        waitFor(cache::hasFilledCacheTable);
        cache.setupForBulk(AREA, 8);
        cache.startPopulating();
        assertTrue(cache.isPopulating());
        waitFor(() -> !cache.isPopulating());
        return cache;
    }

    private File tileFile(BaseMap map, int col, int row, int level) {
        return DownloadTilesTask.tileFile(cacheDirectories, map, new Tile(col, row, level, null, map), map.mostRecentTileVersion);
    }

    @Test
    public void populatesFreeLevelsOfAreaAndRemovesThem() throws Exception {
        BaseMap map = MapSelector.getMapWithID(MapID.NL_TOPO);
        Cache cache = populatedCache(context, cacheDirectories);

        // 7 of the 13 tiles over AREA: levels 3-8; levels 0-2 need a purchase.
        assertEquals(7f / 13f, cache.percentageCachedInXYrect(AREA), 1e-6);
        assertTrue(tileFile(map, 38, 46, 3).isFile());
        assertTrue(tileFile(map, 39, 46, 3).isFile());
        assertTrue(tileFile(map, 1, 1, 8).isFile());
        assertFalse(tileFile(map, 311, 368, 0).exists());

        // A second cache of the map reads what is cached from the tile cache database.
        Cache reloaded = new Cache(context, MapID.NL_TOPO, UNPAID, cacheDirectories, null);
        waitFor(reloaded::hasFilledCacheTable);
        assertEquals(7f / 13f, reloaded.percentageCachedInXYrect(AREA), 1e-6);
        reloaded.destroy();

        // Removing at level 3 removes levels 0-3 only: the coarser tiles reach beyond the area.
        cache.setupForBulk(AREA, 3);
        cache.startRemoving();
        waitFor(() -> !cache.isRemoving());
        assertEquals(5f / 13f, cache.percentageCachedInXYrect(AREA), 1e-6);
        assertFalse(tileFile(map, 38, 46, 3).exists());
        assertTrue(tileFile(map, 19, 23, 4).isFile());

        cache.setupForBulk(AREA, 8);
        cache.startRemoving();
        waitFor(() -> !cache.isRemoving());
        assertEquals(0f, cache.percentageCachedInXYrect(AREA), 0);
        assertFalse(tileFile(map, 1, 1, 8).exists());
        cache.destroy();

        Cache afterRemoval = new Cache(context, MapID.NL_TOPO, UNPAID, cacheDirectories, null);
        waitFor(afterRemoval::hasFilledCacheTable);
        assertEquals(0f, afterRemoval.percentageCachedInXYrect(AREA), 0);
        afterRemoval.destroy();
    }
}
