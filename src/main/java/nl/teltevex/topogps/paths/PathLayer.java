/*
 * A drawable tile layer that paints route paths at the current zoom level. It first paints the
 * list of added paths, then the plan, record and drawing paths, so later ones cover earlier ones.
 * For each path it takes that level's path tiles and skips the path unless one of the base class's
 * visibleTiles holds a tile. It may draw into an alpha layer, scales the canvas, draws the visible
 * tiles with the layer offsets, restores, and then adds direction arrows.
 */
package nl.teltevex.topogps.paths;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;

import com.qozix.tileview.detail.DetailManager;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.layers.BaseDrawableTilesLayer;
import nl.teltevex.topogps.route.RoutePath;
import nl.teltevex.topogps.route.RoutePathTiles;

public class PathLayer extends BaseDrawableTilesLayer {

    private ArrayList<RoutePath> routePaths= new ArrayList<>();
    /**
     * Levels above this value draw nothing. It starts at 1000 and only setMaxLevel changes it.
     */
    private int maxLevel = 1000;

    private RoutePath recordPath;
    private RoutePath planPath;
    private RoutePath drawingPath;

    /**
     * When false, path alpha is ignored and paths are drawn opaque.
     */
    private boolean allowTransparantDrawing = true;

    public PathLayer(Context context, DetailManager detailManager, int maxLevel) {
        super(context, detailManager, maxLevel);
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setAllowTransparantDrawing(boolean allowTransparantDrawing) {
        this.allowTransparantDrawing = allowTransparantDrawing;
    }

    public boolean getAllowTransparentDrawing() {
        return allowTransparantDrawing;
    }

    /**
     * The record, plan and drawing paths are single slots beside the list; setting one replaces
     * the old one, and null stops drawing it.
     */
    public void setRecordPath(RoutePath recordPath) {
        this.recordPath = recordPath;
        invalidate();
    }

    public void setPlanPath(RoutePath planPath) {
        this.planPath = planPath;
        invalidate();
    }

    public void setDrawingPath(RoutePath drawingPath) {
        this.drawingPath = drawingPath;
        invalidate();
    }

    public void addRoutePath(RoutePath routePath) {
        this.routePaths.add(routePath);
        invalidate();
    }

    public void removePath(RoutePath routePath) {
        this.routePaths.remove(routePath);
        invalidate();
    }

    /**
     * Only the list of added paths is cleared; the plan, record and drawing slots keep their
     * paths.
     */
    @Override
    public void clear() {
        this.routePaths.clear();
        invalidate();
    }

    @Override
    protected void drawLayer(Canvas canvas, int level, double scale) {
        if (level > maxLevel) {
            return;
        }
        // Drawing order sets the stacking: added paths first, then plan, record and drawing paths
        // on top.
        for (RoutePath routePath : routePaths) {
            drawRoutePath(routePath, canvas, level, scale);
        }
        if (planPath != null) {
            drawRoutePath(planPath, canvas, level, scale);
        }
        if (recordPath != null) {
            drawRoutePath(recordPath, canvas, level, scale);
        }
        if (drawingPath != null) {
            drawRoutePath(drawingPath, canvas, level, scale);
        }
    }

    /**
     * Returns true at the first visible tile that has a path tile, so a path with nothing on
     * screen costs no canvas work.
     */
    private boolean shouldDrawRoutePath(RoutePathTiles routePathTiles) {
        boolean shouldDraw = false;
        for (ColRowPair pCR : visibleTiles) {
            if (routePathTiles.getPathTile(pCR) != null) {
                shouldDraw = true;
                break;
            }
        }
        return shouldDraw;
    }

    private void drawRoutePath(RoutePath routePath, Canvas canvas, int level, double scale) {
        RoutePathTiles routePathTilesAtLevel = routePath.getRoutePathTiles(level);
        if (routePathTilesAtLevel == null) {
            return;
        }
        if (!shouldDrawRoutePath(routePathTilesAtLevel)) {
            return;
        }
        // This outer save lets the final restore undo the scale below.
        canvas.save();
        int alpha = routePath.getAlpha();
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        boolean selfRestore = false;
        // Drawing a translucent path into an offscreen layer and blending it once on restore keeps
        // overlapping strokes within the path from darkening.
        if (alpha < 255 && allowTransparantDrawing) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canvas.saveLayerAlpha(0, 0, width, height, alpha);
            } else {
                // 4: has alpha layer save flag
                canvas.saveLayerAlpha(0, 0, width, height, alpha, 4);
            }
            selfRestore = true;
        }
        int offsetX = this.getHorizontalOffset();
        int offsetY = this.getVerticalOffset();
        canvas.scale((float) scale, (float) scale);
        for (ColRowPair pCR : visibleTiles) {
            PathTile pathTile = routePathTilesAtLevel.getPathTile(pCR);
            if (pathTile != null) {
                pathTile.drawInCanvas(canvas, scale, offsetX, offsetY);
            }
        }
        // The alpha layer is popped first, then the outer save, so both are undone in the order
        // they were pushed.
        if (selfRestore) {
           canvas.restore();
        }
        canvas.restore();
        // Arrows are drawn after the restores, so they get neither the canvas scale nor the path's
        // alpha; the scale is passed in instead.
        routePath.drawDirectionArrowsInCanvasAtLevel(canvas, scale, level, offsetX, offsetY);
    }
}
