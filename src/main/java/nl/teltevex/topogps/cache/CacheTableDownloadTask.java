/*
 * Populates the cache through DownloadTilesTask. downloadTiles visits every zoom level of the map
 * in the chosen order and takes the tile range of the rectangle from TileBoundary. It collects the
 * tiles that shouldDownload accepts, given their bit in the table, and passes each level's list to
 * downloadAll, which filters with mayDownload and fetches the tiles. CacheTableUpdateTask reuses
 * this walk, with the test inverted and in refresh mode.
 */
package nl.teltevex.topogps.cache;

import android.content.res.AssetManager;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.boundary.TileBoundary;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.tools.Ordering;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnectionInterface;

/**
 * Populates the cache: downloads every tile of the rectangle that the table does not have, level
 * by level in the given order (DESCENDING: the coarsest level first).
 */
public class CacheTableDownloadTask extends DownloadTilesTask {

    private final CacheTable table;
    private final DBRect xyRect;
    private final Ordering levelOrdering;

    public CacheTableDownloadTask(CacheTable table, DBRect xyRect, BaseMapAccess mapAccess, CacheDirectoriesInterface cacheDirectories, AssetManager assets,
                                  NetworkConnectionInterface networkConnection, boolean allowCellularDownload, Ordering levelOrdering) {
        // The public constructor makes a populate task: refresh is false, so the listener receives
        // didDownloadTile and didFinishPopulateTask.
        this(table, xyRect, mapAccess, cacheDirectories, assets, networkConnection, allowCellularDownload, levelOrdering, false);
    }

    protected CacheTableDownloadTask(CacheTable table, DBRect xyRect, BaseMapAccess mapAccess, CacheDirectoriesInterface cacheDirectories, AssetManager assets,
                                     NetworkConnectionInterface networkConnection, boolean allowCellularDownload, Ordering levelOrdering, boolean refresh) {
        super(table.getMap().getMapID(), mapAccess, cacheDirectories, assets, networkConnection, allowCellularDownload, refresh);
        this.table = table;
        this.xyRect = xyRect;
        this.levelOrdering = levelOrdering;
    }

    /** Whether a tile is to be downloaded, from its state in the table. */
    protected boolean shouldDownload(boolean isSwitchedOnInTable) {
        // A populate task fetches only the tiles that are not yet on in the table.
        return !isSwitchedOnInTable;
    }

    @Override
    protected boolean downloadTiles() {
        int levels = map.getLayerParameters().numberOfZoomLevels;
        boolean success = true;
        for (int i = 0; i < levels; i++) {
            // With 5 levels, DESCENDING gives 4, 3, 2, 1, 0; any other ordering gives 0 through 4.
            int level = levelOrdering == Ordering.DESCENDING ? levels - 1 - i : i;
            int[] r = TileBoundary.tileRange(map, xyRect, level);
            // A null range means the rectangle misses this level's grid, so the level is skipped;
            // otherwise r holds the first and last column, then the first and last row.
            if (r == null) continue;
            FList<Tile> tiles = new FList<>();
            for (int row = r[2]; row <= r[3]; row++) {
                for (int col = r[0]; col <= r[1]; col++) {
                    // A null version leaves the choice to downloadTile, which stores the map's
                    // most recent version.
                    if (shouldDownload(table.isSwitchedOn(col, row, level))) tiles.add(new Tile(col, row, level, null, map));
                }
            }
            // A failed tile at one level does not stop later levels; it only makes the final
            // result false.
            success &= downloadAll(tiles);
            // After a cancel or a lost download permission, the task stops between levels and
            // reports false.
            if (!shouldContinue()) return false;
        }
        return success;
    }
}
