package nl.teltevex.topogps.purchase.boughttable;

import java.util.HashSet;

import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The tiles of a map that are switched on (bought, downloaded, ...), kept as columns and rows at
 * one base level. A tile of a coarser level covers 2^(level − baseLevel) base tiles along each side.
 */
public class BoughtTable {

    private final MapID        mapID;
    private final int          baseLevel;
    private final HashSet<Long> switchedOnTiles = new HashSet<>();

    public BoughtTable(MapID mapID, int baseLevel) {
        this.mapID     = mapID;
        this.baseLevel = baseLevel;
    }

    private static long key(int col, int row) {
        return (((long) col) << 32) | (row & 0xffffffffL);
    }

    public MapID getMapID()   { return mapID; }
    public int getBaseLevel() { return baseLevel; }

    public void switchOnTile(int col, int row)  { switchedOnTiles.add(key(col, row)); }
    public void switchOffTile(int col, int row) { switchedOnTiles.remove(key(col, row)); }

    /** Whether the base-level tile is switched on. */
    public boolean isSwitchedOn(int col, int row) {
        return switchedOnTiles.contains(key(col, row));
    }

    /**
     * Whether the whole tile (col, row) of the level is switched on: at or below the base level
     * the base tile holding it, above it every base tile it covers.
     */
    public boolean isFullySwitchedOn(int col, int row, int level) {
        if (level <= baseLevel) {
            int tiles = 1 << (baseLevel - level);
            return isSwitchedOn(Math.floorDiv(col, tiles), Math.floorDiv(row, tiles));
        }
        int tiles = 1 << (level - baseLevel);
        for (int c = col * tiles; c < (col + 1) * tiles; c++) {
            for (int r = row * tiles; r < (row + 1) * tiles; r++) {
                if (!isSwitchedOn(c, r)) return false;
            }
        }
        return true;
    }

    /** The switched-on tiles, as tiles of the map at the base level. */
    public FList<Tile> getSwitchedOnTiles(BaseMap map) {
        FList<Tile> tiles = new FList<>();
        for (long key : switchedOnTiles) tiles.add(new Tile((int) (key >> 32), (int) key, baseLevel, null, map));
        return tiles;
    }

    public int numberOfSwitchedOnTiles() {
        return switchedOnTiles.size();
    }

    /** Switches on every tile that is on in the other table, which must have the same base level. */
    public void joinTable(BoughtTable table) {
        switchedOnTiles.addAll(table.switchedOnTiles);
    }

    public void resetTable() {
        switchedOnTiles.clear();
    }
}
