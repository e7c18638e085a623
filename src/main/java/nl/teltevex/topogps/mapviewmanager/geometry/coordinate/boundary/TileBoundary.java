package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.boundary;

import android.content.res.AssetManager;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;

/**
 * The tiles a map has: at tile level L (0 the finest) the columns 0 .. ceil(baseCols / 2^L) - 1
 * and rows likewise, for every level of the map. xy rectangles are in base-level pixels.
 * No per-map boundary asset ships with the app, so the boundary is the map's tile grid.
 */
public class TileBoundary {

    private final BaseMap map;

    public TileBoundary(AssetManager assets, MapID mapID) {
        this.map = MapSelector.getMapWithID(mapID);
    }

    public boolean containsTile(Tile tile) {
        MapLayerParameters p = map.getLayerParameters();
        int level = tile.getLevel();
        if (level < 0 || level >= p.numberOfZoomLevels) return false;
        return tile.getCol() >= 0 && tile.getCol() < gridSize(p.numberOfBaseLevelCols, level)
            && tile.getRow() >= 0 && tile.getRow() < gridSize(p.numberOfBaseLevelRows, level);
    }

    /** Number of tiles, summed over all levels, that overlap xyRect. */
    public int getNumberOfTilesInXYRect(DBRect xyRect) {
        int total = 0;
        for (int level = 0; level < map.getLayerParameters().numberOfZoomLevels; level++) {
            int[] r = tileRange(map, xyRect, level);
            if (r != null) total += (r[1] - r[0] + 1) * (r[3] - r[2] + 1);
        }
        return total;
    }

    private static int gridSize(int baseTiles, int level) {
        int tiles = 1 << level;
        return (baseTiles + tiles - 1) / tiles;
    }

    /**
     * {minCol, maxCol, minRow, maxRow} of the tiles of the level that overlap xyRect (right and
     * bottom edges exclusive), clipped to the map's grid; null when none. The corners may come in any order.
     */
    public static int[] tileRange(BaseMap map, DBRect xyRect, int level) {
        MapLayerParameters p = map.getLayerParameters();
        double tileWidth = (double) p.tileWidth * (1 << level);
        double tileHeight = (double) p.tileHeight * (1 << level);
        double left = Math.min(xyRect.left, xyRect.right), right = Math.max(xyRect.left, xyRect.right);
        double top = Math.min(xyRect.top, xyRect.bottom), bottom = Math.max(xyRect.top, xyRect.bottom);
        int minCol = Math.max(0, (int) Math.floor(left / tileWidth));
        int minRow = Math.max(0, (int) Math.floor(top / tileHeight));
        int maxCol = Math.min(gridSize(p.numberOfBaseLevelCols, level) - 1, (int) Math.ceil(right / tileWidth) - 1);
        int maxRow = Math.min(gridSize(p.numberOfBaseLevelRows, level) - 1, (int) Math.ceil(bottom / tileHeight) - 1);
        if (maxCol < minCol || maxRow < minRow) return null;
        return new int[]{minCol, maxCol, minRow, maxRow};
    }
}
