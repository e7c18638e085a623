/*
 * Builds empty cache and to-be-updated tables for a map on a background thread and fills both from
 * the tile cache database. It then posts them to the listener on the main thread. A cancel before
 * start skips the work; a later cancel only suppresses the callback.
 */
package nl.teltevex.topogps.cache;

import android.os.Handler;
import android.os.Looper;

import nl.teltevex.topogps.cache.database.TileCache;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;

/**
 * Fills a map's cache table and to-be-updated table from the tile cache database on a background
 * thread, and hands them to the listener on the main thread.
 */
public class CacheTableFillTask implements Runnable {

    private final MapID mapID;
    private final CacheDirectoriesInterface cacheDirectories;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because cancel is called from another thread than run.
     */
    private volatile boolean cancelled = false;
    private volatile CacheTableFillListener listener;

    public CacheTableFillTask(MapID mapID, CacheDirectoriesInterface cacheDirectories, BaseMapAccess mapAccess) {
        this.mapID = mapID;
        this.cacheDirectories = cacheDirectories;
    }

    public void setCacheTableFillListener(CacheTableFillListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) return;
        BaseMap map = MapSelector.getMapWithID(mapID);
        final CacheTable cacheTable = new CacheTable(map);
        final CacheToBeUpdatedTable toBeUpdatedTable = new CacheToBeUpdatedTable(map);
        // The database is opened for this run only and closed in finally; if fillTables throws,
        // nothing is posted.
        TileCache tileCache = new TileCache(cacheDirectories.getDatabaseDirectory());
        try {
            tileCache.fillTables(mapID, cacheTable, toBeUpdatedTable);
        } finally {
            tileCache.close();
        }
        mainHandler.post(() -> {
            CacheTableFillListener l = listener;
            // The cancel flag is checked again on the main thread, since a cancel may come after
            // posting.
            if (l != null && !cancelled) l.didFillCacheTable(cacheTable, toBeUpdatedTable);
        });
    }
}
