/*
 * Refreshes the cache. It uses the same level walk as a populate task, over the to-be-updated
 * table, and downloads the tiles that are on there. Refresh mode makes the listener receive
 * didRefreshTile and didFinishRefreshTask.
 */
package nl.teltevex.topogps.cache;

import android.content.res.AssetManager;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.tools.Ordering;
import nl.teltevex.topogps.tools.network.NetworkConnectionInterface;

/**
 * Refreshes the cache: downloads again every tile of the rectangle that is on in the (to be
 * updated) table.
 */
public class CacheTableUpdateTask extends CacheTableDownloadTask {

    public CacheTableUpdateTask(CacheTable toBeUpdatedTable, DBRect xyRect, BaseMapAccess mapAccess, CacheDirectoriesInterface cacheDirectories, AssetManager assets,
                                NetworkConnectionInterface networkConnection, boolean allowCellularDownload, Ordering levelOrdering) {
        // The table given is the to-be-updated one, so its switched-on tiles are the outdated
        // ones.
        super(toBeUpdatedTable, xyRect, mapAccess, cacheDirectories, assets, networkConnection, allowCellularDownload, levelOrdering, true);
    }

    @Override
    protected boolean shouldDownload(boolean isSwitchedOnInTable) {
        // This is the inverse of populate: only switched-on tiles are fetched again.
        return isSwitchedOnInTable;
    }
}
