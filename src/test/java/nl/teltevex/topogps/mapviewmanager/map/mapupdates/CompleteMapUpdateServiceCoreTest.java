/*
 * Runs CompleteMapUpdateServiceCore on an intent that names the cache database directory, one map
 * and a list of scales. It then reopens the cache to check which tiles were marked for updating.
 * HTTP requests go to a local MapServerStandIn through a system property. tearDown clears that
 * property and stops the server, so later tests do not reach it.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapupdates;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.cache.CacheDirectories;
import nl.teltevex.topogps.cache.CacheTest;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

@RunWith(RobolectricTestRunner.class)
public class CompleteMapUpdateServiceCoreTest {

    /**
     * The field stays null until the test starts the server, which is why tearDown checks it.
     */
    private MapServerStandIn standIn;

    @After
    public void tearDown() {
        // If the test fails before the server is created, the field is still null, so stop is
        // skipped.
        if (standIn != null) standIn.stop();
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
    }

    /** A map scale names one tile level: NL_Topo scale 8 marks the level-3 tiles only. */
    @Test
    public void marksTheTilesOfTheGivenScale() throws Exception {
        standIn = new MapServerStandIn(0);
        standIn.start();
        // Sends the hosts behind URLConnectionTools.EXAMPLE_HOSTS_REDIRECT to the server on its
        // own port.
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, standIn.getBaseURL());
        Context context = RuntimeEnvironment.getApplication();
        CacheDirectories cacheDirectories = new CacheDirectories(context, null);
        // Fills the cache for NL_Topo, then destroys the handle so the service and the new Cache
        // below open the database themselves.
        CacheTest.populatedCache(context, cacheDirectories).destroy();

        Intent intent = new Intent()
                .putExtra(CompleteMapUpdateServiceCore.CACHE_DATABASE_DIRECTORY_KEY, cacheDirectories.getDatabaseDirectory())
                .putExtra(CompleteMapUpdateServiceCore.MAP_ID_KEY, MapID.NL_TOPO.getRawValue())
                .putIntegerArrayListExtra(CompleteMapUpdateServiceCore.SCALES_KEY, new ArrayList<>(Collections.singletonList(8)));
        new CompleteMapUpdateServiceCore(context).processIntent(intent);

        BaseMap map = MapSelector.getMapWithID(MapID.NL_TOPO);
        Cache cache = new Cache(context, MapID.NL_TOPO, CacheTest.UNPAID, cacheDirectories, null);
        // The assertions read the cache table, so they wait until it is filled.
        CacheTest.waitFor(cache::hasFilledCacheTable);
        // These two level-3 tiles, columns 38 and 39 in row 46, carry the update mark.
        assertTrue(cache.shouldUpdateTile(new Tile(38, 46, 3, null, map)));
        assertTrue(cache.shouldUpdateTile(new Tile(39, 46, 3, null, map)));
        // A tile at level 8 does not carry the mark, because scale 8 names level 3 only.
        assertFalse(cache.shouldUpdateTile(new Tile(1, 1, 8, null, map)));
        cache.destroy();
    }
}
