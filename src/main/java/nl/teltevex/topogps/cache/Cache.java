package nl.teltevex.topogps.cache;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.cache.database.updateService.TileCacheUpdateServiceStarter;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.boundary.TileBoundary;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.map.mapusage.MapUsageRegisterer;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.tools.Ordering;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnection;

/**
 * TILE CACHE
 *
 * Cache downloads tiles for offline use.
 *
 * Internal structure:
 *
 * - cacheTable
 * - cacheToBeUpdatedTable
 *
 * REMOVE
 * When a tile is removed, it's switched off in both tables.
 *
 * DOWNLOAD
 * When a tile is downloaded, it's switched off in the to be updated table and switched on in the regular cacheTable.
 *
 * UPDATING TILE DATE TABLE
 * Downloaded tiles are collected in memory.
 * For passing them on to the tile cache update service, the flush method should be called.
 */

public class Cache implements CacheUpdateListener, CacheTableFillListener {

    private static final int TILE_FLUSH_CACHE_MAX_SIZE = 50;

    private final Context         context;
    private final NetworkConnection networkConnection;

    private CacheInfo    cacheInfo;

    private final FList<CacheFilledListener> cacheFilledListeners = new FList<>();
    private boolean hasFilledCacheTable = false;

    // Bulk
    private DownloadTilesTask populateTask;
    private CacheRemoveTask      removeTask;
    private DownloadTilesTask refreshTask;

    private CacheTable cacheTable;
    private CacheToBeUpdatedTable cacheToBeUpdatedTable;
    private boolean isPopulating = false;
    private boolean isRefreshing = false;
    private boolean isRemoving   = false;

    private DBRect bulk_xyRect;
    private FList<Tile> bulkTiles;

    private final TileBoundary tileBoundary;
    private final BaseMapAccess mapAccess;
    private final MapUsageRegisterer mapUsageRegisterer;

    // Update property
    private boolean updateTileCacheAsynchronously = true;

    // Info & Listener
    private CacheListener listener;
    private boolean lastBulkOperationSucceeded = true;

    // Allow downloading through cellular network
    private boolean allowCellularDownload = false;

    // Cache size information
    private CacheSizeInfoManager sizeInfoManager;

    private final CacheDirectoriesInterface cacheDirectories;

    private final BaseMap map;

    // Fill cache table
    private CacheTableFillTask cacheTableFillTask;

    private final ExecutorService excecutor;

    private final FList<Tile> toBeUpdatedTiles;

    private final Ordering populateLevelOrdering;

    public Cache(final Context context, final MapID mapID, final BaseMapAccess mapAccess, final CacheDirectoriesInterface cacheDirectories, MapUsageRegisterer mapUsageRegisterer) {

        // Every background job (table fill, populate, refresh, remove, min/max date fetch) runs on
        // this one thread, one at a time and in submission order. A newly started bulk task waits
        // until the task ahead of it returns.
        excecutor = Executors.newSingleThreadExecutor();

        toBeUpdatedTiles = new FList<>();

        this.cacheInfo = new CacheInfo();

        this.cacheDirectories = cacheDirectories;

        this.context = context.getApplicationContext();
        this.networkConnection = NetworkConnection.getInstance(context);
        this.mapAccess = mapAccess;

        this.map = MapSelector.getMapWithID(mapID);

        this.cacheTable = new CacheTable(map);
        this.cacheToBeUpdatedTable = new CacheToBeUpdatedTable(map);

        this.tileBoundary = new TileBoundary(this.context.getAssets(), mapID);

        sizeInfoManager = new CacheSizeInfoManager(cacheDirectories, map.getMapID(), map.meanTileSizeInMB);

        this.mapUsageRegisterer = mapUsageRegisterer;

        populateLevelOrdering = map.getCachePopulateLevelOrdering();

        // Fill cache table asynchronously (bulk setup waits until the cache is filled)
        this.hasFilledCacheTable = false;
        cacheTableFillTask = new CacheTableFillTask(mapID, cacheDirectories, mapAccess);
        cacheTableFillTask.setCacheTableFillListener(this);
        // The fill task is queued first, so any bulk task submitted later runs only after it. Bulk
        // setup is refused until didFillCacheTable sets hasFilledCacheTable.
        excecutor.submit(cacheTableFillTask);
    }

    public void destroy()  {
        stopPopulating();
        stopRefreshing();
        stopRemoving();
        cacheTableFillTask.cancel();
        // Tasks are cancelled first and running work is then interrupted. Any later submit to this
        // executor throws RejectedExecutionException, so the Cache cannot be reused after destroy.
        this.excecutor.shutdownNow();
    }

    public void setAllowCellularDownload(final boolean allow) {
        this.allowCellularDownload = allow;
    }

    public void setListener(final CacheListener listener) {
        this.listener = listener;
    }

    public boolean didLastBulkOperationSucceed() {
        return lastBulkOperationSucceeded;
    }

    public boolean getAllowCellularDownload() {
        return(this.allowCellularDownload);
    }

    public void setUpdateTileCacheAsynchronously(boolean updateTileCacheAsynchronously) {
        this.updateTileCacheAsynchronously = updateTileCacheAsynchronously;
    }

    public CacheInfo getCacheInfo() {
        return(cacheInfo);
    }

    public CacheSizeInfo getCacheSizeInfo() { return(sizeInfoManager.getSizeInfo()); }

    public CacheSizeInfoManager getSizeInfoManager() {
        return(sizeInfoManager);
    }

    public void reloadTileCache() {
        // Pending downloaded tiles are handed on before the tables are rebuilt.
        // hasFilledCacheTable stays true, so the old tables stay in use until the new fill calls
        // back.
        flushToBeUpdatedTiles();
        if (cacheTableFillTask != null) {
            cacheTableFillTask.cancel();
        }
        cacheTableFillTask = new CacheTableFillTask(map.getMapID(), cacheDirectories, mapAccess);
        cacheTableFillTask.setCacheTableFillListener(this);
        excecutor.submit(cacheTableFillTask);
    }

    public void addCacheFilledListener(final CacheFilledListener listener){
        // Duplicates are ignored so each listener gets exactly one cacheIsFilled per fill.
        if(cacheFilledListeners.contains(listener))return;
        cacheFilledListeners.add(listener);
    }

    public void removeCacheFilledListener(final CacheFilledListener listener){
        cacheFilledListeners.remove(listener);
    }

    @Override
    public void didFillCacheTable(CacheTable cacheTable, CacheToBeUpdatedTable cacheToBeUpdatedTable) {
        // Pass on reference
        this.hasFilledCacheTable = true;
        // The filled tables replace the placeholders created in the constructor. All later counts
        // and switches use them.
        this.cacheTable = cacheTable;
        this.cacheToBeUpdatedTable = cacheToBeUpdatedTable;

        for(CacheFilledListener listener : cacheFilledListeners) {
            listener.cacheIsFilled();
        }
    }

    public boolean hasFilledCacheTable() {
        return(hasFilledCacheTable);
    }

    //
    // _____ Percentage cached in XY rect ___________________________________________________________
    //

    public float percentageCachedInXYrect(final DBRect xyRect) {

        final int cachedNumber = cacheTable.countSwitchOnInXYRect(xyRect);
        final int totalNumber  = tileBoundary.getNumberOfTilesInXYRect(xyRect);
        TL.v(this, "CachedNumber" + cachedNumber);
        TL.v(this, "TotalNumber" + totalNumber);
        // An area with no tiles counts as fully cached (1 = 100%), which also avoids dividing by
        // zero. The min caps the ratio at 1 when the cached count exceeds the boundary count.
        if(totalNumber == 0)return(1);
        else return(Math.min((float)cachedNumber/(float)totalNumber, 1));
    }

    //
    // _____ SETUP FOR BULK DOWNLOADING ____________________________________________________________
    //

    public void setupForBulk(final DBRect xyRect, final int currentLevel) {

        // Before the table is filled, only an empty CacheInfo is shown. Running tasks and the
        // previous bulk_xyRect/bulkTiles are left as they were.
        if(!hasFilledCacheTable) {
            cacheInfo = new CacheInfo();
            return;
        }

        // Stop all bulk operations.
        stopPopulating();
        stopRefreshing();
        stopRemoving();

        // After setup exactly one of bulk_xyRect and bulkTiles is non-null. The start methods pick
        // the task type from whichever is set.
        this.bulkTiles  = null;
        this.bulk_xyRect = xyRect;

        InitialCacheState initialCacheState = new InitialCacheState();
        initialCacheState.cachedNumberOfTiles = cacheTable.countSwitchOnInXYRect(bulk_xyRect);
        initialCacheState.totalNumberOfTiles  = tileBoundary.getNumberOfTilesInXYRect(bulk_xyRect);

        // Use the TO-BE-UPDATED information if the map has it.
        // When it does not, all cached tiles are counted as 'tiles that should be updated'.
        if(map.hasTileUpdateInformation) {
            initialCacheState.toBeUpdatedNumberOfTiles = cacheToBeUpdatedTable.countSwitchOnInXYRect(bulk_xyRect);
        }
        else {
            initialCacheState.toBeUpdatedNumberOfTiles = initialCacheState.cachedNumberOfTiles;
        }

        initialCacheState.currentLevel = currentLevel;
        initialCacheState.cachedNumberOfTilesThroughCurrentLevel = cacheTable.countSwitchedOnInXYRect(bulk_xyRect, currentLevel);

        // The filter accepts every tile, so all tiles reported by tasks are counted.
        cacheInfo = new CacheInfo(initialCacheState, sizeInfoManager.getSizeInfo().getMeanTileSizeInMB(), tile -> true);
    }

    /**
     * A tile is downloaded when it is not cached yet or is flagged as to-be-updated.
     */
    private boolean shouldBulkDownloadTile(Tile tile) {
        return !cacheTable.isSwitchedOnTile(tile) || cacheToBeUpdatedTable.isSwitchedOnTile(tile);
    }

    // Set up for bulk download based on tile array
    public void setupForBulk(final FList<Tile> tiles) {

        if (!hasFilledCacheTable) {
            return;
        }

        stopPopulating();
        stopRefreshing();
        stopRemoving();

        // Tiles outside the map boundary are dropped before anything is counted.
        // totalNumberOfTiles therefore counts boundary tiles only.
        final FList<Tile> boundaryTiles = tiles.filter(tileBoundary::containsTile);
        final FList<Tile> boundaryTilesToBeUpdated = boundaryTiles.filter(this::shouldBulkDownloadTile);

        this.bulk_xyRect  = null;
        this.bulkTiles    = boundaryTilesToBeUpdated.shallowCopy();

        final InitialCacheState initialCacheState = new InitialCacheState();

        initialCacheState.cachedNumberOfTiles     = cacheTable.countSwitchedOnTiles(boundaryTiles);
        if(map.hasTileUpdateInformation) {
            initialCacheState.toBeUpdatedNumberOfTiles = cacheToBeUpdatedTable.countSwitchedOnTiles(boundaryTiles);
        }
        else {
            // Unlike the rectangle setup, a tile array without update information counts no tiles
            // as to-be-updated.
            initialCacheState.toBeUpdatedNumberOfTiles = 0;
        }

        initialCacheState.totalNumberOfTiles      = boundaryTiles.size();

        // Only tiles selected for download are counted by this CacheInfo.
        cacheInfo = new CacheInfo(initialCacheState, sizeInfoManager.getSizeInfo().getMeanTileSizeInMB(), tile -> boundaryTilesToBeUpdated.contains(tile));
    }

    //
    // _____ Bulk operations ________________________________________________________________________
    //

    public boolean isRemoving() {
        return(isRemoving);
    }

    public boolean isPopulating() {
        return(isPopulating);
    }

    public boolean isRefreshing() {
        return(isRefreshing);
    }

    public void startPopulating() {

        // Check whether it should commence bulk download (based on the network connection)
        if (!networkConnection.canDownload(allowCellularDownload)) {
            return;
        }

        if(populateTask != null) {
            populateTask.cancel();
        }

        // If initialised through XY Rectangle
        if(bulk_xyRect != null) {
            // The task receives its own CacheTable built from the current one. didDownloadTile
            // keeps switching tiles in this.cacheTable while the task walks its table.
            final CacheTable cacheTableCopy = new CacheTable(cacheTable);
            populateTask = new CacheTableDownloadTask(cacheTableCopy, bulk_xyRect, mapAccess, cacheDirectories, context.getAssets(), networkConnection, allowCellularDownload, populateLevelOrdering);
            populateTask.setCacheUpdateListener(this);
            excecutor.submit(populateTask);
            isPopulating = true;
        }
        // If initialised through tile-array
        if(bulkTiles != null) {
            populateTask = new PopulateWithTileArrayTask(bulkTiles, map.getMapID(), mapAccess, cacheDirectories, context.getAssets(), networkConnection, allowCellularDownload);
            populateTask.setCacheUpdateListener(this);
            excecutor.submit(populateTask);
            isPopulating = true;
        }
    }

    public void stopPopulating() {
        isPopulating = false;
        if(populateTask != null) {
            populateTask.cancel();
        }
    }

    public void startRemoving() {
        isRemoving = bulk_xyRect != null;
        // Always cancel existing task.
        if(removeTask != null) {
            removeTask.cancel();
        }
        // And create new task if xyRect is defined
        if(bulk_xyRect != null) {
            final CacheTable cacheTableCopy = new CacheTable(cacheTable);
            // The current level comes from the rectangle setup. The tile-array setup leaves it at
            // its default.
            removeTask = new CacheRemoveTask(cacheTableCopy, cacheDirectories, bulk_xyRect, cacheInfo.getCurrentLevel());
            removeTask.setCacheUpdateListener(this);
            excecutor.submit(removeTask);
        }
    }

    public void stopRemoving() {
        isRemoving = false;
        if(removeTask != null) {
            removeTask.cancel();
        }
    }

    public void startRefreshing() {

        // Check whether it should commence bulk download (based on the network connection)
        if (!networkConnection.canDownload(allowCellularDownload)) {
            return;
        }

        // If there's an existing task, cancel it.
        if(refreshTask != null) {
            refreshTask.cancel();
        }

        isRefreshing = bulk_xyRect != null;

        if(bulk_xyRect != null) {

            // If the map has to-be-updated information
            if(map.hasTileUpdateInformation) {
                // Create the task
                final CacheTable updateTableCopy = new CacheTable(cacheToBeUpdatedTable);
                refreshTask = new CacheTableUpdateTask(updateTableCopy, bulk_xyRect, mapAccess, cacheDirectories, this.context.getAssets(), networkConnection, allowCellularDownload, populateLevelOrdering);
                refreshTask.setCacheUpdateListener(this);
                excecutor.submit(refreshTask);
            }
            // If the map does not have to-be-updated information
            else {
                // Refresh the map by refreshing the tiles that are in the cache
                refreshTask = new RefreshWithTileCacheTask(map.getMapID(), bulk_xyRect, mapAccess, cacheDirectories, context.getAssets(), networkConnection, allowCellularDownload);
                refreshTask.setCacheUpdateListener(this);
                excecutor.submit(refreshTask);
            }
        }
    }

    public void stopRefreshing() {
        if(refreshTask != null) {
            refreshTask.cancel();
        }
        isRefreshing = false;
    }

    //
    // _____ Bulk operations update methods _________________________________________________________
    //

    @Override
    public void didDownloadTile(final Tile tile) {

        // This should never happen, but anyway. Make sure no errors occur.
        if(tile == null) {
            return;
        }

        // Tiles are queued for the update service before the map check, so tiles of another map
        // are still passed on.
        addToBeUpdatedTile(tile);

        // Ignore tiles that belong to another map.
        if(tile.getMapID() != map.getMapID()) {
            return;
        }

        // Register usage
        if (mapUsageRegisterer != null) {
            mapUsageRegisterer.registerDownload(tile);
        }

        // Update tile property
        if(cacheTable.isSwitchedOnTile(tile)) {

            // If the map has tile update information: check the information, it also tells us whether we have an 'update' or a 'new' tile.
            if(map.hasTileUpdateInformation) {
                // Read before switchOffTile below clears the flag.
                boolean shouldUpdate = cacheToBeUpdatedTable.isSwitchedOnTile(tile);
                cacheInfo.didDownloadTile(tile, shouldUpdate);
            }
            else {
                cacheInfo.didDownloadTile(tile, true);
            }
        }
        else {
            // Size is only added for new tiles, so a refreshed tile is not counted twice.
            sizeInfoManager.didDownloadTile(tile); // Update size manager, but only if tile is really new
            cacheInfo.didDownloadTile(tile, false);
        }

        // Update table
        cacheTable.switchOnTile(tile);

        cacheToBeUpdatedTable.switchOffTile(tile);

        // Propagate
        if(listener != null) {
            listener.didUpdateCache();
        }
    }

    @Override
    public void didRefreshTile(Tile tile) {

        // A refreshed tile is recorded exactly like a downloaded one.
        didDownloadTile(tile);
    }

    private void addToBeUpdatedTile(final Tile tile) {
        toBeUpdatedTiles.add(tile);
        // Tiles are handed on in batches. With a maximum of 50 the flush happens on the 51st tile,
        // and the rest waits for a finish callback or an explicit flush.
        if (toBeUpdatedTiles.size() > TILE_FLUSH_CACHE_MAX_SIZE) {
            flushToBeUpdatedTiles();
        }
    }

    public void flushToBeUpdatedTiles() {

        if (toBeUpdatedTiles.size() == 0) {
            return;
        }

        // Asynchronous by default. The synchronous path finishes the work before returning.
        if (updateTileCacheAsynchronously) {
            TileCacheUpdateServiceStarter.startService(context, toBeUpdatedTiles, cacheDirectories.getDatabaseDirectory());
        }
        // Use testServiceSync for testing only!
        // when starting a service in a test, the service needs to finish its work synchronously (before the test ends). When it's tested with startService, it runs in the next test (or not at all).
        else {
            TileCacheUpdateServiceStarter.testServiceSync(context, toBeUpdatedTiles, cacheDirectories.getDatabaseDirectory());
        }
        // The list is cleared only after handing it on, so no tile is passed twice.
        toBeUpdatedTiles.clear();
    }

    @Override
    public void didRemoveTile(final Tile tile) {

        // This should never happen, but anyway.
        if(tile == null) {
            return;
        }

        // Remove the tile from both tables.
        cacheTable.switchOffTile(tile);
        cacheToBeUpdatedTable.switchOffTile(tile);

        // Update cache info with tile information.
        cacheInfo.didRemoveTile(tile, false);

        // Update size manager.
        sizeInfoManager.didRemoveTile(tile);

        if(listener != null) {
            listener.didUpdateCache();
        }
    }

    public void updateMinMaxDate() {

        // Dates are fetched only for maps without tile update information and only after a
        // rectangle setup.
        if(map.hasTileUpdateInformation) return;
        if(bulk_xyRect == null) return;

        final int tileWidth  = map.getLayerParameters().tileWidth;
        final int tileHeight = map.getLayerParameters().tileHeight;

        // Convert the pixel rectangle to tile coordinates
        final DBRect xyTileRect = new DBRect(bulk_xyRect.left/tileWidth, bulk_xyRect.top/tileHeight, bulk_xyRect.right/tileWidth, bulk_xyRect.bottom/tileHeight);

        MinMaxDateFetcher fetcher = new MinMaxDateFetcher(cacheDirectories.getDatabaseDirectory(), map.getMapID(), xyTileRect);

        fetcher.setListener(datesToSet -> {
            // Pass to cacheInfo
            cacheInfo.setMinDate(datesToSet.first);
            cacheInfo.setMaxDate(datesToSet.second);
            // Do callback
            if (listener != null) {
                listener.didUpdateCache();
            }
        });

        // Queued behind any bulk task still on the single thread.
        excecutor.submit(fetcher);
    }

    @Override
    public void didFinishPopulateTask(boolean isSuccess) {

        lastBulkOperationSucceeded = isSuccess;
        isPopulating = false;

        // Flushes the tiles left below the batch threshold when the task ends. The remove finish
        // skips this because removals never add to toBeUpdatedTiles.
        flushToBeUpdatedTiles();

        updateMinMaxDate();

        if(listener != null) listener.didCompleteBulkOperation();
    }

    @Override
    public void didFinishRefreshTask(boolean isSuccess) {

        lastBulkOperationSucceeded = isSuccess;
        isRefreshing = false;

        flushToBeUpdatedTiles();

        updateMinMaxDate();

        if(listener != null) listener.didCompleteBulkOperation();
    }

    @Override
    public void didFinishRemoveTask(boolean isSuccess) {

        lastBulkOperationSucceeded = isSuccess;
        isRemoving = false;

        updateMinMaxDate();

        if(listener != null) listener.didCompleteBulkOperation();
    }

    //
    // _____ SHOULD UPDATE VERSION __________________________________________________________________
    //

    public boolean shouldUpdateTile(final Tile tile) {

        // Null tiles and tiles of other maps are never updated.
        if(tile == null) return(false);

        // Tiles from another map are never updated
        if(tile.getMapID() != map.getMapID()) return(false);

        // Make determination based on the to be updated table.
        if(cacheToBeUpdatedTable.isSwitchedOnTile(tile)) {
            TL.v(this, "SHOULD UPDATE: " + tile);
            return(true);
        }
        else {
            return(false);
        }
    }

    public boolean hasTileUpdateInformation() {
        return(map.hasTileUpdateInformation);
    }

}
