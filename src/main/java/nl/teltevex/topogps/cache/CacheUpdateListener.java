package nl.teltevex.topogps.cache;

import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;

/**
 * Told by the bulk tasks (on the main thread) about each tile they handle and when they end.
 */
public interface CacheUpdateListener {

    void didDownloadTile(Tile tile);

    void didRefreshTile(Tile tile);

    void didRemoveTile(Tile tile);

    void didFinishPopulateTask(boolean isSuccess);

    void didFinishRefreshTask(boolean isSuccess);

    void didFinishRemoveTask(boolean isSuccess);
}
