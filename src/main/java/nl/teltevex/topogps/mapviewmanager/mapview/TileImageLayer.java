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

import nl.teltevex.topogps.cache.CacheDirectoriesInterface;
import nl.teltevex.topogps.cache.DownloadTilesTask;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;

/**
 * Renderer stand-in for the tile images: draws the visible tiles of the map view's current level
 * from the tile cache (files as DownloadTilesTask stores them); a tile not in the cache is left to
 * the map background. Encrypted tiles are not decoded.
 */
public class TileImageLayer extends View {

    private final MapView mapView;
    private final BaseMap map;
    private final CacheDirectoriesInterface cacheDirectories;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean hasFullAccess = true;
    private boolean destroyed = false;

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

    public boolean hasFullAccess() {
        return hasFullAccess;
    }

    /** The cache file of a tile at the map's most recent tile version, or null without a cache. */
    public File cachedTileFile(Tile tile) {
        if (cacheDirectories == null) return null;
        return DownloadTilesTask.tileFile(cacheDirectories, map, tile, map.mostRecentTileVersion);
    }

    public void destroy() {
        destroyed = true;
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
            File file = cachedTileFile(tile);
            if (file == null || !file.exists()) continue;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) continue;
            float x = (float) ((tile.getCol() * tileWidth - left) * scale);
            float y = (float) ((tile.getRow() * tileHeight - top) * scale);
            canvas.drawBitmap(bitmap, null, new RectF(x, y, x + (float) (tileWidth * scale), y + (float) (tileHeight * scale)), paint);
            bitmap.recycle();
        }
    }
}
