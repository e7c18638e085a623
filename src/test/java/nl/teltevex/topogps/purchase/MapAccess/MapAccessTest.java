/*
 * Checks which maps and app layers a MapAccess grants. A new MapAccess is built for each test over
 * fresh Preferences in the Robolectric application, so no access carries over between tests.
 * Whole-map access comes from giveAccess or from the free map set, and it spreads from a main map
 * to its connected maps in one direction only. Bought tiles count as a purchase of a map without
 * granting whole-map access; they appear in that map's tile access table instead.
 */
package nl.teltevex.topogps.purchase.MapAccess;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.tools.functional.FList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapAccessTest {

    private MapAccess mapAccess;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        mapAccess = new MapAccess(context, new Preferences(context));
    }

    @Test
    public void anUnpaidUserHasOnlyTheFreeMaps() {
        // With nothing bought, paid maps, paid layers and the world map are all closed, and no map
        // counts as purchased.
        assertFalse(mapAccess.hasAccess(MapID.NL_TOPO));
        assertFalse(mapAccess.hasPurchased(MapID.UK_TOPO));
        assertFalse(mapAccess.hasAccess(AppLayerID.BICYCLE_NODE_NETWORK));
        assertFalse(mapAccess.hasAccessToWorldMap());
        assertFalse(mapAccess.hasPurchasedAMap());
        assertTrue(mapAccess.hasAccess(MapID.NO_JM_TOPO));     // MapSets.freeMaps
    }

    @Test
    public void aBoughtMainMapOpensItsConnectedMapsButNotTheReverse() {
        // Access spreads from SK_TOPO to SK_TOPO25 but not to an unrelated map such as
        // NZ_TOPO_NIUE.
        mapAccess.giveAccess(MapID.SK_TOPO);
        assertTrue(mapAccess.hasAccess(MapID.SK_TOPO25));
        assertFalse(mapAccess.hasAccess(MapID.NZ_TOPO_NIUE));

        // AU_QLD_TOPO does not open AU_QLD_TOPO_HR, yet having it still counts as having purchased
        // a map.
        mapAccess.giveAccess(MapID.AU_QLD_TOPO);
        assertFalse(mapAccess.hasAccess(MapID.AU_QLD_TOPO_HR));
        assertTrue(mapAccess.hasPurchasedAMap());
    }

    @Test
    public void boughtTilesOpenATileMapWithoutFullAccess() throws Exception {
        // A map sold in tiles starts with an empty table. A map not sold in tiles has no table at
        // all, as the null for NL_TOPO below shows.
        assertEquals(0, mapAccess.tileAccessTable(MapID.FR_TOPO).getMergedAccessTable().numberOfSwitchedOnTiles());
        FList<Tile> tiles = new FList<>();
        // Two neighbouring tiles, (10, 20) and (11, 20); the merged table is later queried at (11,
        // 20).
        tiles.add(new Tile(10, 20, 3, null, null));
        tiles.add(new Tile(11, 20, 3, null, null));
        mapAccess.getTileAccessManager().saveBoughtTiles(MapID.FR_TOPO, tiles);

        // Saving tiles marks FR_TOPO as purchased but leaves whole-map access closed, and it
        // changes nothing for any other map.
        assertTrue(mapAccess.hasPurchased(MapID.FR_TOPO));
        assertFalse(mapAccess.hasAccess(MapID.FR_TOPO));
        assertTrue(mapAccess.tileAccessTable(MapID.FR_TOPO).getMergedAccessTable().isSwitchedOn(11, 20));
        assertFalse(mapAccess.hasPurchased(MapID.UK_TOPO));
        assertEquals(null, mapAccess.tileAccessTable(MapID.NL_TOPO));
    }
}
