package nl.teltevex.topogps.mapviewmanager.mapview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.cache.CacheDirectoriesInterface;
import nl.teltevex.topogps.cache.CacheUpdateListener;
import nl.teltevex.topogps.cache.DownloadTilesTask;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.mapusage.MapUsageRegisterer;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnectionInterface;

/**
 * Renderer stand-in for the tile images: draws the visible tiles of the map view's current level
 * that the user may see from the tile cache (files as DownloadTilesTask stores them), and fetches
 * the missing ones through a DownloadTilesTask once downloading is set up; a tile not in the cache
 * is left to the map background. Encrypted tiles are not decoded.
 */
public class TileImageLayer extends View implements CacheUpdateListener {

    private final MapView mapView;
    private final BaseMap map;
    private final CacheDirectoriesInterface cacheDirectories;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean hasFullAccess = true;
    private boolean destroyed = false;
    private BaseMapAccess mapAccess;
    private NetworkConnectionInterface networkConnection;
    private Cache cache;
    private MapUsageRegisterer mapUsageRegisterer;
    private boolean allowCellularDownload = false;
    private final HashSet<Tile> requestedTiles = new HashSet<>();
    private ExecutorService downloader;

    public TileImageLayer(Context context, MapView mapView, BaseMap map, CacheDirectoriesInterface cacheDirectories) {
        super(context);
        this.mapView = mapView;
        this.map = map;
        this.cacheDirectories = cacheDirectories;
        setWillNotDraw(false);
    }

    public void setColorFilter(ColorMatrixColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidate();
    }

    public void setHasFullAccess(boolean hasFullAccess) {
        this.hasFullAccess = hasFullAccess;
        invalidate();
    }

    /**
     * Lets the layer download the visible tiles that are not cached; each stored tile goes to the
     * cache (which registers its usage) or, without a cache, to the usage registerer.
     */
    public void setTileDownloading(BaseMapAccess mapAccess, NetworkConnectionInterface networkConnection, Cache cache,
                                   MapUsageRegisterer mapUsageRegisterer, boolean allowCellularDownload) {
        this.mapAccess = mapAccess;
        this.networkConnection = networkConnection;
        this.cache = cache;
        this.mapUsageRegisterer = mapUsageRegisterer;
        this.allowCellularDownload = allowCellularDownload;
        // The cache may now lie in other storage: tiles requested before are looked for, or fetched, there again.
        requestedTiles.clear();
        fetchVisibleTiles();
    }

    public void setAllowCellularDownload(boolean allowCellularDownload) {
        this.allowCellularDownload = allowCellularDownload;
        fetchVisibleTiles();
    }

    /** Whether the user may see the tile: every level with full access, else the free levels and bought tiles. */
    public boolean maySee(Tile tile) {
        if (hasFullAccess || tile.getLevel() >= map.minFreelyAccesibleLevel) return true;
        TileAccessTable table = mapAccess == null ? null : mapAccess.tileAccessTable(map.getMapID());
        return table != null && table.getMergedAccessTable().isFullySwitchedOn(tile.getCol(), tile.getRow(), tile.getLevel());
    }

    /** Downloads, in the background, the visible tiles that the user may see and that are neither cached nor requested. */
    public void fetchVisibleTiles() {
        if (destroyed || networkConnection == null || cacheDirectories == null || map.getSecretKeyForDisplayingTiles() != null
                || !networkConnection.canDownload(allowCellularDownload)) return;
        final FList<Tile> tiles = new FList<>();
        for (Tile tile : mapView.getVisibleTiles()) {
            if (maySee(tile) && !requestedTiles.contains(tile) && !cachedTileFile(tile).exists()) tiles.add(tile);
        }
        if (tiles.isEmpty()) return;
        requestedTiles.addAll(tiles);
        DownloadTilesTask task = new DownloadTilesTask(map.getMapID(), mapAccess, cacheDirectories, getContext().getAssets(),
                networkConnection, allowCellularDownload, false) {
            @Override
            protected boolean downloadTiles() {
                return downloadAll(tiles);
            }

            // The tiles are chosen by maySee; unlike a bulk download, the finest levels are fetched too.
            @Override
            protected boolean mayDownload(Tile tile) {
                return true;
            }
        };
        task.setCacheUpdateListener(this);
        if (downloader == null) downloader = Executors.newSingleThreadExecutor();
        downloader.submit(task);
    }

    @Override
    public void didDownloadTile(Tile tile) {
        if (destroyed) return;
        if (cache != null) cache.didDownloadTile(tile);
        else if (mapUsageRegisterer != null) mapUsageRegisterer.registerDownload(tile);
        invalidate();
    }

    /** After a failed download the tiles that are still missing may be requested again. */
    @Override
    public void didFinishPopulateTask(boolean isSuccess) {
        if (!isSuccess) requestedTiles.removeIf(tile -> !cachedTileFile(tile).exists());
    }

    @Override public void didRefreshTile(Tile tile) {}
    @Override public void didRemoveTile(Tile tile) {}
    @Override public void didFinishRefreshTask(boolean isSuccess) {}
    @Override public void didFinishRemoveTask(boolean isSuccess) {}

    /** The cache file of a tile at the map's most recent tile version, or null without a cache. */
    public File cachedTileFile(Tile tile) {
        if (cacheDirectories == null) return null;
        return DownloadTilesTask.tileFile(cacheDirectories, map, tile, map.mostRecentTileVersion);
    }

    public void destroy() {
        destroyed = true;
        if (downloader != null) downloader.shutdown();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (destroyed || map.getSecretKeyForDisplayingTiles() != null) return;
        double scale = mapView.getScale();
        int level = mapView.getLevel();
        double tileWidth = (double) map.getLayerParameters().tileWidth * (1 << level);
        double tileHeight = (double) map.getLayerParameters().tileHeight * (1 << level);
        double left = mapView.getXYBounds().left;
        double top = mapView.getXYBounds().top;
        for (Tile tile : mapView.getVisibleTiles()) {
            if (!maySee(tile)) continue;
            File file = cachedTileFile(tile);
            if (file == null || !file.exists()) continue;
            Bitmap bitmap;
            // Read as a stream: the host's native decoder (Robolectric) cannot open file paths.
            try (FileInputStream in = new FileInputStream(file)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                continue;
            }
            if (bitmap == null) continue;
            float x = (float) ((tile.getCol() * tileWidth - left) * scale);
            float y = (float) ((tile.getRow() * tileHeight - top) * scale);
            canvas.drawBitmap(bitmap, null, new RectF(x, y, x + (float) (tileWidth * scale), y + (float) (tileHeight * scale)), paint);
            bitmap.recycle();
        }
    }
}
