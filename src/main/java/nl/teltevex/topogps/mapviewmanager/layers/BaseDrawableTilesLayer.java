package nl.teltevex.topogps.mapviewmanager.layers;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.qozix.tileview.detail.DetailLevel;
import com.qozix.tileview.detail.DetailManager;

import java.util.ArrayList;

import nl.teltevex.topogps.paths.ColRowPair;

/**
 * A view over the map that draws its content tile by tile: before each draw it collects the tiles
 * of the current level that the viewport of the DetailManager touches, then calls drawLayer.
 * Levels above maxLevel are not drawn.
 */
public abstract class BaseDrawableTilesLayer extends View {

    protected final DetailManager detailManager;
    protected final ArrayList<ColRowPair> visibleTiles = new ArrayList<>();
    private final int maxLevel;

    public BaseDrawableTilesLayer(Context context, DetailManager detailManager, int maxLevel) {
        super(context);
        this.detailManager = detailManager;
        this.maxLevel = maxLevel;
        setWillNotDraw(false);
    }

    protected abstract void drawLayer(Canvas canvas, int level, double scale);

    public abstract void clear();

    /** Screen x (pixels) of map pixel 0. */
    public int getHorizontalOffset() {
        return (int) Math.round(-detailManager.getViewportLeft() * detailManager.getScale());
    }

    /** Screen y (pixels) of map pixel 0. */
    public int getVerticalOffset() {
        return (int) Math.round(-detailManager.getViewportTop() * detailManager.getScale());
    }

    /** Recomputes visibleTiles from the viewport and the tile size of the current level. */
    protected void updateVisibleTiles() {
        visibleTiles.clear();
        DetailLevel detailLevel = detailManager.getCurrentDetailLevel();
        if (detailLevel.getTileWidth() <= 0 || detailLevel.getTileHeight() <= 0) return;
        int minCol = (int) Math.floor(detailManager.getViewportLeft() / detailLevel.getTileWidth());
        int maxCol = (int) Math.floor(detailManager.getViewportRight() / detailLevel.getTileWidth());
        int minRow = (int) Math.floor(detailManager.getViewportTop() / detailLevel.getTileHeight());
        int maxRow = (int) Math.floor(detailManager.getViewportBottom() / detailLevel.getTileHeight());
        for (int col = minCol; col <= maxCol; col++) {
            for (int row = minRow; row <= maxRow; row++) {
                visibleTiles.add(new ColRowPair(col, row));
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int level = detailManager.getCurrentDetailLevel().getZoomLevel();
        if (level > maxLevel) return;
        updateVisibleTiles();
        drawLayer(canvas, level, detailManager.getScale());
    }
}
