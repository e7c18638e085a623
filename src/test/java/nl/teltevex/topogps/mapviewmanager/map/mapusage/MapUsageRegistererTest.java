/*
 * Checks that a MapUsageRegisterer, taken from MapUsageRegisterers on the app's files directory,
 * records UK_TOPO downloads as switched-on base tiles and that both of its tables persist. Each
 * phase builds a fresh MapUsageRegisterers over the same directory, so a restart is played by
 * reading back what saveIfNecessary or save wrote. Once reset and saved, the to-be-registered
 * table stays empty while the downloaded table keeps its tiles.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import nl.teltevex.topogps.cache.CacheTest;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;

@RunWith(RobolectricTestRunner.class)
public class MapUsageRegistererTest {

    /**
     * Each base tile (UK_TOPO: level 4) counts once however many finer tiles of it are downloaded;
     * coarser tiles do not count. The counts survive a restart, and a reset after submission too.
     */
    @Test
    public void countsEachBaseTileOnceAndKeepsTheCounts() {
        File filesDir = RuntimeEnvironment.getApplication().getFilesDir();
        BaseMap map = MapSelector.getMapWithID(MapID.UK_TOPO);
        // Under CacheTest.UNPAID, NL_TOPO gets no registerer, while UK_TOPO gets one on the next
        // line.
        assertNull(new MapUsageRegisterers(CacheTest.UNPAID, filesDir).getMapUsageRegisterer(MapID.NL_TOPO));
        MapUsageRegisterer registerer = new MapUsageRegisterers(CacheTest.UNPAID, filesDir).getMapUsageRegisterer(MapID.UK_TOPO);

        // The base-tile labels in these comments fit integer division by 2^(4 − level): 32/16 = 2
        // and 48/16 = 3, 47/16 = 2 and 63/16 = 3, and for the level-2 tile 6/4 = 1.
        registerer.registerDownload(new Tile(32, 48, 0, null, map));   // base tile (2, 3)
        registerer.registerDownload(new Tile(47, 63, 0, null, map));   // base tile (2, 3) again
        registerer.registerDownload(new Tile(6, 6, 2, null, map));     // base tile (1, 1)
        registerer.registerDownload(new Tile(0, 0, 5, null, map));     // coarser than the base level
        // Three downloads fall on base level or finer but only two distinct base tiles, and the
        // level-5 tile adds none.
        assertEquals(2, registerer.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles());
        registerer.saveIfNecessary();

        MapUsageRegisterer restarted = new MapUsageRegisterers(CacheTest.UNPAID, filesDir).getMapUsageRegisterer(MapID.UK_TOPO);
        assertEquals(2, restarted.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles());
        // Reset is followed by an explicit save, so the next instance reads an empty table from
        // disk.
        restarted.getToBeRegisteredDownloadTable().resetTable();
        restarted.save();
        // Nothing is saved after this download; the next instance sees only what save stored.
        restarted.registerDownload(new Tile(32, 48, 0, null, map));    // already registered

        MapUsageRegisterer again = new MapUsageRegisterers(CacheTest.UNPAID, filesDir).getMapUsageRegisterer(MapID.UK_TOPO);
        assertEquals(0, again.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles());
        assertEquals(2, again.getDownloadedTable().numberOfSwitchedOnTiles());
    }
}
