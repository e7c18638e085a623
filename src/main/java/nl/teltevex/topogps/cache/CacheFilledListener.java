package nl.teltevex.topogps.cache;

/**
 * Told when the cache knows which tiles it holds, so percentages can be shown.
 */
public interface CacheFilledListener {

    void cacheIsFilled();
}
