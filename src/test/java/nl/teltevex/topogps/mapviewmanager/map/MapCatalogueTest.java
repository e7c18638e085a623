package nl.teltevex.topogps.mapviewmanager.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;

@RunWith(RobolectricTestRunner.class)
public class MapCatalogueTest {

    @Test
    public void nlTopoGivesTileURLAndCopyrightPerLevel() {
        BaseMap map = MapSelector.getMapWithID(MapID.NL_TOPO);
        // The third argument is the tile level that tile.getLevel() returns on the next line.
        Tile tile = new Tile(10, 20, 3, null, map);

        // For NL_Topo the scale is 2^level, so level 3 gives scale 8. That 8 appears as the path
        // segment after the version in the URL.
        int scale = map.mapScale(tile.getLevel());
        String url = map.serverURL(scale, tile.getX(), tile.getY(), map.mostRecentTileVersion);

        assertTrue(url.startsWith("https://tiles-nl.mapservice.example/nl-topo/v2/8/"));
        assertEquals("Top25Raster \u00a9 Kadaster", map.getCopyright(2, false));
        assertEquals("Top250Raster \u00a9 Kadaster CC\u2011BY\u00a04.0", map.getCopyright(6, true));
    }

    @Test
    public void everyMapIDHasAMapWithTitle() {
        // The MapID name is the assertion message, so a failure names the map that lacks a
        // description or title.
        for (MapID mapID : MapID.values()) {
            BaseMapDescription description = MapSelector.getMapDescriptionWithID(mapID);
            assertSame(mapID.name(), mapID, description.getMapID());
            assertNotNull(mapID.name(), description.getShortTitle(RuntimeEnvironment.getApplication().getResources()));
        }
        // DE_BY_TOPO has DE_TOPO as its parent map.
        assertSame(MapID.DE_TOPO, MapSelector.getMapDescriptionWithID(MapID.DE_BY_TOPO).getParentMapID());
    }

    @Test
    public void levelsAndScalesConvertBothWays() {
        // Own tile server, map scale = level + startScale (1 for LU): level 0 is scale 1, a png level.
        BaseMapStandard lu = (BaseMapStandard) MapSelector.getMapWithID(MapID.LU_TOPO);
        // Level 0 plus startScale 1 gives scale 1.
        assertEquals(1, lu.mapScale(0));
        assertEquals("png", lu.extensionForScale(lu.mapScale(0)));
        assertEquals("jpg", lu.extensionForScale(lu.mapScale(3)));

        // NL_Topo: scale 2^level and back.
        BaseMap nl = MapSelector.getMapWithID(MapID.NL_TOPO);
        // Every zoom level survives the trip level, then scale, then level again.
        for (int level = 0; level < nl.getLayerParameters().numberOfZoomLevels; level++) {
            assertEquals(level, nl.tileLevel(nl.mapScale(level)));
        }

        // XYZ server: level 0 is the bottom zoom (19), the top level zoom 6. The map grid starts 55
        // top-level tiles right of the server's origin, 55 * 2^13 tiles at the bottom.
        BaseMap qld = MapSelector.getMapWithID(MapID.AU_QLD_AERIAL);
        // Scale falls by one per level: level 13 gives 19 - 13 = 6.
        assertEquals(19, qld.mapScale(0));
        assertEquals(6, qld.mapScale(13));
        assertEquals(13, qld.tileLevel(6));
        // At level 0 the column offset of 55 top-level tiles becomes 55 * 2^13 = 450560 tiles. The
        // row offset becomes 32 * 8192 in the same way.
        Tile bottom = new Tile(3, 4, 0, null, qld);
        assertEquals(55 * 8192 + 3, bottom.getX());
        assertEquals(32 * 8192 + 4, bottom.getY());
        // At the top level the offset is 55 tiles unscaled, so column 2 becomes 57.
        Tile top = new Tile(2, 1, 13, null, qld);
        assertEquals(57, top.getX());
        // tileCol and tileRow undo the offset at scale 6 and give back column 2 and row 1.
        assertEquals(2, qld.tileCol(6, top.getX(), top.getY()));
        assertEquals(1, qld.tileRow(6, top.getX(), top.getY()));
    }
}
