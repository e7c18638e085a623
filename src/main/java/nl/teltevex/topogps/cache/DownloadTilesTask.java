package nl.teltevex.topogps.cache;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.boundary.TileBoundary;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.tools.http.URLRequest;
import nl.teltevex.topogps.tools.network.NetworkConnectionInterface;

/**
 * A bulk download of tiles into the cache, run on a background thread. Each subclass chooses the
 * tiles; this class fetches them from the map's tile server into the cache directory and tells
 * the listener, on the main thread, about every stored tile and the end of the task.
 *
 * A tile is fetched only when the user may see it (access to the map, a free level, or a bought
 * tile), it lies within the map and not below the map's lowest cache download level. The task
 * stops, unsuccessfully, when downloading is no longer allowed on the current connection.
 */
public abstract class DownloadTilesTask implements Runnable {

    protected final BaseMap map;
    private final BaseMapAccess mapAccess;
    private final CacheDirectoriesInterface cacheDirectories;
    private final TileBoundary tileBoundary;
    private final NetworkConnectionInterface networkConnection;
    private final boolean allowCellularDownload;
    private final boolean refresh;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled = false;
    private boolean stopped = false;
    private volatile CacheUpdateListener listener;

    /** refresh: the tiles replace cached ones (didRefreshTile, didFinishRefreshTask). */
    protected DownloadTilesTask(MapID mapID, BaseMapAccess mapAccess, CacheDirectoriesInterface cacheDirectories, AssetManager assets,
                                NetworkConnectionInterface networkConnection, boolean allowCellularDownload, boolean refresh) {
        this.map = MapSelector.getMapWithID(mapID);
        this.mapAccess = mapAccess;
        this.cacheDirectories = cacheDirectories;
        this.tileBoundary = new TileBoundary(assets, mapID);
        this.networkConnection = networkConnection;
        this.allowCellularDownload = allowCellularDownload;
        this.refresh = refresh;
    }

    public void setCacheUpdateListener(CacheUpdateListener listener) {
        this.listener = listener;
    }

    /** Stops the task before its next tile; tiles already stored are still told, the end is not. */
    public void cancel() {
        cancelled = true;
    }

    /** False once cancelled or once downloading is no longer allowed. */
    protected boolean shouldContinue() {
        return !cancelled && !stopped;
    }

    /** Downloads the task's tiles through downloadTile; false when one failed or downloading stopped. */
    protected abstract boolean downloadTiles();

    @Override
    public final void run() {
        if (cancelled) return;
        boolean success;
        try {
            success = downloadTiles();
        } catch (RuntimeException e) {
            success = false;
        }
        if (cancelled) return;
        final boolean result = success;
        mainHandler.post(() -> {
            CacheUpdateListener l = listener;
            if (l == null || cancelled) return;
            if (refresh) l.didFinishRefreshTask(result);
            else l.didFinishPopulateTask(result);
        });
    }

    /** Whether the tile may and should be downloaded by any bulk task. */
    protected boolean mayDownload(Tile tile) {
        if (!tileBoundary.containsTile(tile)) return false;
        // Cached downloads stop at this level: finer levels (lower numbers) are not cached.
        Integer maxCacheDownloadLevel = map.getMaxCacheDownloadLevel();
        if (maxCacheDownloadLevel != null && tile.getLevel() < maxCacheDownloadLevel) return false;
        if (tile.getLevel() >= map.minFreelyAccesibleLevel || mapAccess.hasAccess(map.getMapID())) return true;
        return mapAccess.tileAccessTable(map.getMapID()) != null
            && mapAccess.tileAccessTable(map.getMapID()).getMergedAccessTable().isFullySwitchedOn(tile.getCol(), tile.getRow(), tile.getLevel());
    }

    /**
     * Fetches one tile into the cache. Returns false when the tile could not be fetched; throws
     * when downloading is not allowed any more, which ends the task.
     */
    protected boolean downloadTile(Tile tile) throws StopException {
        if (!networkConnection.canDownload(allowCellularDownload)) throw new StopException();
        int version = map.mostRecentTileVersion;
        int scale = map.mapScale(tile.getLevel());
        try {
            byte[] data = new URLRequest(new URL(map.serverURL(scale, tile.getX(), tile.getY(), version))).performAndGetBytes();
            File file = tileFile(cacheDirectories, map, tile, version);
            File temporary = new File(file.getPath() + ".part");
            //noinspection ResultOfMethodCallIgnored
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(temporary)) {
                out.write(data);
            }
            if (!temporary.renameTo(file)) throw new IOException("Cannot store " + file);
        } catch (IOException e) {
            return false;
        }
        final Tile stored = new Tile(tile.getCol(), tile.getRow(), tile.getLevel(), version, map);
        // Told even after a cancel: the file is in the cache.
        mainHandler.post(() -> {
            CacheUpdateListener l = listener;
            if (l == null) return;
            if (refresh) l.didRefreshTile(stored);
            else l.didDownloadTile(stored);
        });
        return true;
    }

    /** Downloads the tiles that mayDownload allows; false when one failed or downloading stopped. */
    protected boolean downloadAll(Iterable<Tile> tiles) {
        boolean success = true;
        try {
            for (Tile tile : tiles) {
                if (cancelled) return false;
                if (mayDownload(tile)) success &= downloadTile(tile);
            }
        } catch (StopException e) {
            stopped = true;
            return false;
        }
        return success;
    }

    /** The cache file of a tile version. */
    public static File tileFile(CacheDirectoriesInterface cacheDirectories, BaseMap map, Tile tile, int version) {
        int scale = map.mapScale(tile.getLevel());
        return new File(cacheDirectories.getTilesDirectory(), map.localTileFileName(scale, tile.getX(), tile.getY(), version));
    }

    /** Thrown when downloading is no longer allowed on the current network connection. */
    protected static class StopException extends Exception {}
}
