package nl.teltevex.topogps.cache;

import java.util.BitSet;
import java.util.HashSet;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.boundary.TileBoundary;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * One on/off bit per tile of a map, per tile level (0 the finest). Tiles outside the map's grid
 * are never on. A level whose grid is too large for a small bit set (deep XYZ maps) keeps a set of
 * the switched-on tiles instead. Safe to use from several threads.
 */
public class CacheTable {

    private final BaseMap map;
    /** Largest grid kept as a bit set (2 MB); a bit set grows to its highest switched-on tile. */
    private static final long MAX_BIT_SET_TILES = 1L << 24;

    private final BitSet[] levels;
    private final HashSet<Long>[] largeLevels;
    private final int[] cols;
    private final int[] rows;

    public CacheTable(BaseMap map) {
        this.map = map;
        MapLayerParameters p = map.getLayerParameters();
        int n = p.numberOfZoomLevels;
        levels = new BitSet[n];
        //noinspection unchecked
        largeLevels = new HashSet[n];
        cols = new int[n];
        rows = new int[n];
        for (int level = 0; level < n; level++) {
            cols[level] = (p.numberOfBaseLevelCols + (1 << level) - 1) >> level;
            rows[level] = (p.numberOfBaseLevelRows + (1 << level) - 1) >> level;
            if ((long) cols[level] * rows[level] <= MAX_BIT_SET_TILES) levels[level] = new BitSet();
            else largeLevels[level] = new HashSet<>();
        }
    }

    /** An independent copy of table (of its bits, not its subclass). */
    public CacheTable(CacheTable table) {
        this(table.map);
        synchronized (table) {
            for (int level = 0; level < levels.length; level++) {
                if (levels[level] != null) levels[level].or(table.levels[level]);
                else largeLevels[level].addAll(table.largeLevels[level]);
            }
        }
    }

    public BaseMap getMap() {
        return map;
    }

    /** Index of the tile in its level, -1 outside the grid. */
    private long index(int col, int row, int level) {
        if (level < 0 || level >= levels.length) return -1;
        if (col < 0 || row < 0 || col >= cols[level] || row >= rows[level]) return -1;
        return (long) row * cols[level] + col;
    }

    public synchronized boolean isSwitchedOn(int col, int row, int level) {
        long i = index(col, row, level);
        if (i < 0) return false;
        return levels[level] != null ? levels[level].get((int) i) : largeLevels[level].contains(i);
    }

    private synchronized void set(int col, int row, int level, boolean on) {
        long i = index(col, row, level);
        if (i < 0) return;
        if (levels[level] != null) levels[level].set((int) i, on);
        else if (on) largeLevels[level].add(i);
        else largeLevels[level].remove(i);
    }

    public void switchOn(int col, int row, int level) {
        set(col, row, level, true);
    }

    public boolean isSwitchedOnTile(Tile tile) {
        return isSwitchedOn(tile.getCol(), tile.getRow(), tile.getLevel());
    }

    public void switchOnTile(Tile tile) {
        switchOn(tile.getCol(), tile.getRow(), tile.getLevel());
    }

    public void switchOffTile(Tile tile) {
        set(tile.getCol(), tile.getRow(), tile.getLevel(), false);
    }

    /** Switched-on tiles overlapping xyRect, all levels. */
    public int countSwitchOnInXYRect(DBRect xyRect) {
        return countSwitchedOnInXYRect(xyRect, levels.length - 1);
    }

    /** Switched-on tiles overlapping xyRect at the levels 0 through throughLevel. */
    public synchronized int countSwitchedOnInXYRect(DBRect xyRect, int throughLevel) {
        int count = 0;
        for (int level = 0; level <= Math.min(throughLevel, levels.length - 1); level++) {
            int[] r = TileBoundary.tileRange(map, xyRect, level);
            if (r == null) continue;
            if (levels[level] == null) {
                long area = (long) (r[1] - r[0] + 1) * (r[3] - r[2] + 1);
                if (area <= largeLevels[level].size()) {
                    for (int row = r[2]; row <= r[3]; row++) {
                        for (int col = r[0]; col <= r[1]; col++) {
                            if (largeLevels[level].contains((long) row * cols[level] + col)) count++;
                        }
                    }
                } else {
                    for (long i : largeLevels[level]) {
                        long row = i / cols[level], col = i % cols[level];
                        if (col >= r[0] && col <= r[1] && row >= r[2] && row <= r[3]) count++;
                    }
                }
                continue;
            }
            for (int row = r[2]; row <= r[3]; row++) {
                int start = row * cols[level];
                count += levels[level].get(start + r[0], start + r[1] + 1).cardinality();
            }
        }
        return count;
    }

    public synchronized int countSwitchedOnTiles(FList<Tile> tiles) {
        int count = 0;
        for (Tile tile : tiles) {
            if (isSwitchedOnTile(tile)) count++;
        }
        return count;
    }

    /** The switched-on tiles overlapping xyRect at one level. */
    public synchronized FList<Tile> switchedOnTilesInXYRect(DBRect xyRect, int level, Integer version) {
        FList<Tile> tiles = new FList<>();
        int[] r = level < levels.length ? TileBoundary.tileRange(map, xyRect, level) : null;
        if (r == null) return tiles;
        for (int row = r[2]; row <= r[3]; row++) {
            for (int col = r[0]; col <= r[1]; col++) {
                if (isSwitchedOn(col, row, level)) tiles.add(new Tile(col, row, level, version, map));
            }
        }
        return tiles;
    }
}
