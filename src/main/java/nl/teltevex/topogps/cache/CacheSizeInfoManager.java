/*
 * Counts a map's cached tiles once in the tile cache database when it is built, then moves that
 * count by one for each reported download or removal. getSizeInfo pairs the count with the mean
 * tile size. The methods are synchronized so that updates and snapshots from different threads
 * stay consistent.
 */
package nl.teltevex.topogps.cache;

import nl.teltevex.topogps.cache.database.TileCache;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;

/**
 * Keeps the number of cached tiles of a map: counted in the tile cache database once, then
 * followed download by download.
 */
public class CacheSizeInfoManager {

    private final float meanTileSizeInMB;
    private int numberOfTiles;

    public CacheSizeInfoManager(CacheDirectoriesInterface cacheDirectories, MapID mapID, float meanTileSizeInMB) {
        this.meanTileSizeInMB = meanTileSizeInMB;
        // The database query runs on the constructing thread, and the database is closed in
        // finally.
        TileCache tileCache = new TileCache(cacheDirectories.getDatabaseDirectory());
        try {
            numberOfTiles = tileCache.numberOfTiles(mapID);
        } finally {
            tileCache.close();
        }
    }

    public synchronized CacheSizeInfo getSizeInfo() {
        return new CacheSizeInfo(numberOfTiles, meanTileSizeInMB);
    }

    public synchronized void didDownloadTile(Tile tile) {
        numberOfTiles++;
    }

    public synchronized void didRemoveTile(Tile tile) {
        // The count is clamped at 0 so that extra removals cannot make it negative.
        numberOfTiles = Math.max(0, numberOfTiles - 1);
    }
}
