package nl.teltevex.topogps.cache;

import java.util.Date;

import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.tools.functional.Predicate;

/**
 * What the cache holds of the bulk area: counts from the set-up, kept current as tiles are
 * downloaded and removed (only tiles the filter accepts count), and the download dates.
 */
public class CacheInfo {

    private int cachedNumberOfTiles;
    private int totalNumberOfTiles;
    private int toBeUpdatedNumberOfTiles;
    private int currentLevel;
    private int cachedNumberOfTilesThroughCurrentLevel;
    private float meanTileSizeInMB;
    private Predicate<Tile> filter = tile -> false;
    private Date minDate;
    private Date maxDate;

    /** No area set up: all counts 0. */
    public CacheInfo() {}

    public CacheInfo(InitialCacheState state, float meanTileSizeInMB, Predicate<Tile> filter) {
        cachedNumberOfTiles = state.cachedNumberOfTiles;
        totalNumberOfTiles = state.totalNumberOfTiles;
        toBeUpdatedNumberOfTiles = state.toBeUpdatedNumberOfTiles;
        currentLevel = state.currentLevel;
        cachedNumberOfTilesThroughCurrentLevel = state.cachedNumberOfTilesThroughCurrentLevel;
        this.meanTileSizeInMB = meanTileSizeInMB;
        this.filter = filter;
    }

    /** wasToBeUpdated: the tile was cached and outdated (one less to update); else it is new. */
    public synchronized void didDownloadTile(Tile tile, boolean wasToBeUpdated) {
        if (!filter.test(tile)) return;
        if (wasToBeUpdated) {
            toBeUpdatedNumberOfTiles = Math.max(0, toBeUpdatedNumberOfTiles - 1);
        } else {
            cachedNumberOfTiles = Math.min(totalNumberOfTiles, cachedNumberOfTiles + 1);
            if (tile.getLevel() <= currentLevel) cachedNumberOfTilesThroughCurrentLevel++;
        }
    }

    public synchronized void didRemoveTile(Tile tile, boolean wasToBeUpdated) {
        if (!filter.test(tile)) return;
        cachedNumberOfTiles = Math.max(0, cachedNumberOfTiles - 1);
        if (tile.getLevel() <= currentLevel) {
            cachedNumberOfTilesThroughCurrentLevel = Math.max(0, cachedNumberOfTilesThroughCurrentLevel - 1);
        }
        if (wasToBeUpdated) toBeUpdatedNumberOfTiles = Math.max(0, toBeUpdatedNumberOfTiles - 1);
    }

    public int getCurrentLevel() { return currentLevel; }

    public synchronized void setMinDate(Date minDate) { this.minDate = minDate; }
    public synchronized void setMaxDate(Date maxDate) { this.maxDate = maxDate; }
}
