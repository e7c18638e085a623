/*
 * Downloads a fixed list of tiles into the cache as a populate task rather than a refresh, so each
 * stored tile is reported through didDownloadTile and the end through didFinishPopulateTask. The
 * filtering by access and map bounds, the network checks and the file storage all come from
 * DownloadTilesTask.
 */
package nl.teltevex.topogps.cache;

import android.content.res.AssetManager;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnectionInterface;

/**
 * Populates the cache with the given tiles.
 */
public class PopulateWithTileArrayTask extends DownloadTilesTask {

    private final FList<Tile> tiles;

    public PopulateWithTileArrayTask(FList<Tile> tiles, MapID mapID, BaseMapAccess mapAccess, CacheDirectoriesInterface cacheDirectories, AssetManager assets,
                                     NetworkConnectionInterface networkConnection, boolean allowCellularDownload) {
        super(mapID, mapAccess, cacheDirectories, assets, networkConnection, allowCellularDownload, false);
        this.tiles = tiles.shallowCopy();
    }

    @Override
    protected boolean downloadTiles() {
        // downloadAll skips the tiles mayDownload refuses and returns false if any fetch failed,
        // the task was cancelled, or downloading stopped on the current connection.
        return downloadAll(tiles);
    }
}
