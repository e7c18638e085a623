package nl.teltevex.topogps.cache;

/**
 * Told when the cache changed (a tile downloaded or removed, new dates) and when a bulk operation ended.
 */
public interface CacheListener {

    void didUpdateCache();

    void didCompleteBulkOperation();
}
