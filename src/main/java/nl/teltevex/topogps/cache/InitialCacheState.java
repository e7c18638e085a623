package nl.teltevex.topogps.cache;

/**
 * The counts of a bulk area when it is set up.
 */
public class InitialCacheState {
    public int cachedNumberOfTiles;
    public int totalNumberOfTiles;
    public int toBeUpdatedNumberOfTiles;
    public int currentLevel;
    /** Cached tiles at the levels 0 (finest) through currentLevel. */
    public int cachedNumberOfTilesThroughCurrentLevel;
}
