package nl.teltevex.topogps.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.boundary.TileBoundary;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;

@RunWith(RobolectricTestRunner.class)
public class CacheTableTest {

    /** OSM's finest levels have 2^34 tiles: kept as sets, without index overflow, and counted per rectangle. */
    @Test
    public void countsTilesOnDeepGrids() {
        BaseMap osm = MapSelector.getMapWithID(MapID.OSM);
        CacheTable table = new CacheTable(osm);
        Tile fine = new Tile(100000, 90000, 0, null, osm);
        Tile coarse = new Tile(3, 2, 10, null, osm);
        table.switchOnTile(fine);
        table.switchOnTile(coarse);
        table.switchOnTile(new Tile(131072, 0, 0, null, osm)); // outside the grid: ignored

        assertTrue(table.isSwitchedOnTile(fine));
        assertFalse(table.isSwitchedOnTile(new Tile(90000, 100000, 0, null, osm)));
        DBRect aroundFine = new DBRect(100000 * 256, 90000 * 256, 100001 * 256, 90001 * 256);
        assertEquals(1, table.countSwitchedOnInXYRect(aroundFine, 0));
        assertEquals(2, table.countSwitchOnInXYRect(new DBRect(0, 0, 131072 * 256, 131072 * 256)));
        assertEquals(2, new CacheTable(table).countSwitchOnInXYRect(new DBRect(0, 0, 131072 * 256, 131072 * 256)));

        table.switchOffTile(fine);
        assertEquals(0, table.countSwitchedOnInXYRect(aroundFine, 9));
    }

    /** A rectangle ending on a tile edge does not reach into the next tile; the map's edge clips it. */
    @Test
    public void tileEdgesAreExclusiveAndClipped() {
        BaseMap nlTopo = MapSelector.getMapWithID(MapID.NL_TOPO);
        TileBoundary boundary = new TileBoundary(null, MapID.NL_TOPO);
        // One level-0 tile (400 px) is one tile at each of the 9 levels.
        assertEquals(9, boundary.getNumberOfTilesInXYRect(new DBRect(400, 400, 800, 800)));
        // Half of it lies west of the map: only column 0 counts at level 0.
        assertEquals(9, boundary.getNumberOfTilesInXYRect(new DBRect(-400, 0, 400, 400)));
        assertFalse(boundary.containsTile(new Tile(-1, 0, 0, null, nlTopo)));
        assertFalse(boundary.containsTile(new Tile(0, 0, 9, null, nlTopo)));
    }
}
