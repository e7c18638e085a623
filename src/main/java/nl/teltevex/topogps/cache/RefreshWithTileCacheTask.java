package nl.teltevex.topogps.cache;

import android.content.res.AssetManager;

import nl.teltevex.topogps.cache.database.TileCache;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnectionInterface;

/**
 * Refreshes a map without update information: downloads again every cached tile of the rectangle,
 * as listed in the tile cache database.
 */
public class RefreshWithTileCacheTask extends DownloadTilesTask {

    private final DBRect xyRect;
    private final String databaseDirectory;

    public RefreshWithTileCacheTask(MapID mapID, DBRect xyRect, BaseMapAccess mapAccess, CacheDirectoriesInterface cacheDirectories, AssetManager assets,
                                    NetworkConnectionInterface networkConnection, boolean allowCellularDownload) {
        super(mapID, mapAccess, cacheDirectories, assets, networkConnection, allowCellularDownload, true);
        this.xyRect = xyRect;
        this.databaseDirectory = cacheDirectories.getDatabaseDirectory();
    }

    @Override
    protected boolean downloadTiles() {
        FList<Tile> tiles;
        TileCache tileCache = new TileCache(databaseDirectory);
        try {
            tiles = tileCache.cachedTilesInXYRect(map, xyRect);
        } finally {
            tileCache.close();
        }
        return downloadAll(tiles);
    }
}
