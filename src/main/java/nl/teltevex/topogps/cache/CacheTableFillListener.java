package nl.teltevex.topogps.cache;

/**
 * Told (on the main thread) when the cache tables have been filled from the tile cache database.
 */
public interface CacheTableFillListener {

    void didFillCacheTable(CacheTable cacheTable, CacheToBeUpdatedTable cacheToBeUpdatedTable);
}
