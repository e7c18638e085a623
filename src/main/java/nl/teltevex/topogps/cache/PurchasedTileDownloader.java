/*
 * Turns bought tiles into the list of every finer-level tile beneath them and hands that list to a
 * PopulateWithTileArrayTask on a single-thread executor, so purchases queue and download one after
 * another off the main thread. Only the per-tile downloads reach the caller's listener, on the
 * main thread; the end of a task and its success are not passed on.
 */
package nl.teltevex.topogps.cache;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnection;

/**
 * After tiles of a map are bought, downloads every tile of the finer levels (below the bought
 * tiles' level, down to level 0) that lies under them into the tile cache, one purchase after the
 * other on a background thread.
 */
public class PurchasedTileDownloader {

    public interface TileDownloadedListener {
        void didDownloadTile(Tile tile);
    }

    private final Context context;
    private final MapAccess mapAccess;
    private final CacheDirectoriesManager cacheDirectoriesManager;
    /**
     * One worker thread runs the tasks in submission order, so a later purchase starts downloading
     * only after the earlier task ends.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public PurchasedTileDownloader(Context context, MapAccess mapAccess, CacheDirectoriesManager cacheDirectoriesManager) {
        // Prefers the application context, which lives as long as the app, and falls back to the
        // given context when that is null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.mapAccess = mapAccess;
        this.cacheDirectoriesManager = cacheDirectoriesManager;
    }

    /** The tiles of all levels below each bought tile, finest level last. */
    public static FList<Tile> tilesBelow(FList<Tile> boughtTiles, BaseMap map) {
        FList<Tile> tiles = new FList<>();
        for (Tile bought : boughtTiles) {
            // For a bought tile at col 3, row 5, level 2: level 1 (factor 2) gives cols 6-7 and
            // rows 10-11, four tiles; level 0 (factor 4) gives cols 12-15 and rows 20-23, sixteen
            // tiles. A bought tile at level 0 adds nothing.
            for (int level = bought.getLevel() - 1; level >= 0; level--) {
                int factor = 1 << (bought.getLevel() - level);
                for (int col = bought.getCol() * factor; col < (bought.getCol() + 1) * factor; col++) {
                    for (int row = bought.getRow() * factor; row < (bought.getRow() + 1) * factor; row++) {
                        // The version is left null; the download task fetches the map's most
                        // recent tile version.
                        tiles.add(new Tile(col, row, level, null, map));
                    }
                }
            }
        }
        return tiles;
    }

    public void downloadAllTilesBelowBaseLevel(FList<Tile> boughtTiles, MapID mapID, boolean allowCellularDownload, TileDownloadedListener listener) {
        FList<Tile> tiles = tilesBelow(boughtTiles, MapSelector.getMapWithID(mapID));
        // When every bought tile is at level 0 or none were given, no task is started and the
        // listener is never called.
        if (tiles.isEmpty()) return;
        PopulateWithTileArrayTask task = new PopulateWithTileArrayTask(tiles, mapID, mapAccess, cacheDirectoriesManager.getCacheDirectories(),
                context.getAssets(), NetworkConnection.getInstance(context), allowCellularDownload);
        task.setCacheUpdateListener(new CacheUpdateListener() {
            // A null listener is allowed; the tiles are still stored in the cache.
            @Override public void didDownloadTile(Tile tile) { if (listener != null) listener.didDownloadTile(tile); }
            @Override public void didRefreshTile(Tile tile) { }
            @Override public void didRemoveTile(Tile tile) { }
            @Override public void didFinishPopulateTask(boolean isSuccess) { }
            @Override public void didFinishRefreshTask(boolean isSuccess) { }
            @Override public void didFinishRemoveTask(boolean isSuccess) { }
        });
        executor.execute(task);
    }
}
