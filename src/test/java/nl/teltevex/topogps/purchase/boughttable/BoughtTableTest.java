package nl.teltevex.topogps.purchase.boughttable;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

public class BoughtTableTest {

    @Test
    public void tilesOfOtherLevelsAreOnOnlyWhenFullyCovered() {
        BoughtTable table = new BoughtTable(MapID.UK_TOPO, 3);
        table.switchOnTile(4, 6);
        table.switchOnTile(5, 6);
        table.switchOnTile(4, 7);
        table.switchOnTile(-1, 0);

        // Finer tiles lie in one base tile: level 1 cols 16-19, rows 24-27 are in base tile (4, 6).
        assertTrue(table.isFullySwitchedOn(19, 27, 1));
        assertFalse(table.isFullySwitchedOn(24, 27, 1));
        // Negative columns round down: level 2 col -1 lies in base col -1.
        assertTrue(table.isFullySwitchedOn(-1, 1, 2));
        // A coarser tile needs every base tile it covers: (2, 3) at level 4 lacks (5, 7).
        assertFalse(table.isFullySwitchedOn(2, 3, 4));
        table.switchOnTile(5, 7);
        assertTrue(table.isFullySwitchedOn(2, 3, 4));
    }
}
