/*
 * Deletes the cached tiles of a rectangle. It walks the levels from 0 up to throughLevel and takes
 * the switched-on tiles of each level from the table. For each tile it deletes the file of the
 * most recent version and of every older version, then posts a didRemoveTile to the main thread.
 * When the walk ends, even after a cancel or an exception, it removes the records of all collected
 * tiles from the tile cache database in one call. Unless cancelled, it then reports the overall
 * result through didFinishRemoveTask.
 */
package nl.teltevex.topogps.cache;

import android.os.Handler;
import android.os.Looper;

import java.io.File;

import nl.teltevex.topogps.cache.database.TileCache;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Removes the cached tiles of a rectangle at the levels 0 (finest) through throughLevel: the tile
 * files (every version) and their records. Coarser tiles, which reach beyond the rectangle, stay.
 * Runs on a background thread and tells the listener on the main thread.
 */
public class CacheRemoveTask implements Runnable {

    private final CacheTable table;
    private final CacheDirectoriesInterface cacheDirectories;
    private final DBRect xyRect;
    private final int throughLevel;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile so a cancel from the main thread reaches the worker thread, which checks it before
     * the work, before each level and tile, and after the database step.
     */
    private volatile boolean cancelled = false;
    /**
     * Each posted runnable reads the listener once into a local, so the null check and the call
     * see the same listener even if it is cleared in between.
     */
    private volatile CacheUpdateListener listener;

    public CacheRemoveTask(CacheTable table, CacheDirectoriesInterface cacheDirectories, DBRect xyRect, int throughLevel) {
        this.table = table;
        this.cacheDirectories = cacheDirectories;
        this.xyRect = xyRect;
        this.throughLevel = throughLevel;
    }

    public void setCacheUpdateListener(CacheUpdateListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) return;
        BaseMap map = table.getMap();
        FList<Tile> removed = new FList<>();
        boolean success = true;
        try {
            // The loop runs from the finest level upward; for throughLevel 2 it visits levels 0, 1
            // and 2, and it ends early after a cancel.
            for (int level = 0; level <= throughLevel && !cancelled; level++) {
                for (Tile tile : table.switchedOnTilesInXYRect(xyRect, level, null)) {
                    if (cancelled) break;
                    // Any file that could not be deleted turns the task's result to false, but the
                    // loop goes on with the remaining tiles.
                    success &= removeFiles(map, tile);
                    removed.add(tile);
                    final Tile removedTile = tile;
                    mainHandler.post(() -> {
                        CacheUpdateListener l = listener;
                        if (l != null) l.didRemoveTile(removedTile);
                    });
                }
            }
        } finally {
            // The finally block removes the records of tiles whose files were already handled,
            // even when a cancel or an exception ended the loop.
            TileCache tileCache = new TileCache(cacheDirectories.getDatabaseDirectory());
            try {
                tileCache.removeTiles(removed);
            } finally {
                // The database is closed even when removeTiles throws.
                tileCache.close();
            }
        }
        // A cancelled task reports no end.
        if (cancelled) return;
        final boolean result = success;
        mainHandler.post(() -> {
            CacheUpdateListener l = listener;
            // The cancel flag is checked again here because a cancel may arrive between posting
            // and running this callback.
            if (l != null && !cancelled) l.didFinishRemoveTask(result);
        });
    }

    private boolean removeFiles(BaseMap map, Tile tile) {
        // The result is true only if every version's file is gone.
        boolean success = removeFile(DownloadTilesTask.tileFile(cacheDirectories, map, tile, map.mostRecentTileVersion));
        for (int version : map.olderTileVersions) {
            success &= removeFile(DownloadTilesTask.tileFile(cacheDirectories, map, tile, version));
        }
        return success;
    }

    private static boolean removeFile(File file) {
        // A missing file counts as removed; an existing file counts only if delete succeeds.
        return !file.exists() || file.delete();
    }
}
