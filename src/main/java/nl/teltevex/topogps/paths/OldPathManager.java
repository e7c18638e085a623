/*
 * A view layer that draws the path tiles of a list of route paths at the tile view's current zoom
 * level and scale. Adding, removing or clearing paths, or switching drawing on or off, calls
 * invalidate so the view repaints. When drawing is off, only the parent layout's own drawing runs.
 */
package nl.teltevex.topogps.paths;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.qozix.tileview.detail.DetailManager;

import java.util.ArrayList;

import nl.teltevex.topogps.layouts.StaticLayout;
import nl.teltevex.topogps.route.RoutePath;

public class OldPathManager extends StaticLayout {
    private boolean shouldDraw = true;

    private DetailManager detailManager;
    private Path drawingPath = new Path();
    private Matrix matrix = new Matrix();
    private ArrayList<RoutePath> routePaths= new ArrayList<>();

    public OldPathManager(Context context, DetailManager detailManager) {
        super(context);
        // Layouts skip onDraw by default; clearing this flag makes Android call onDraw so the
        // paths get painted.
        setWillNotDraw(false);
        this.detailManager = detailManager;
    }

    public void addRoutePath(RoutePath routePath) {
        this.routePaths.add(routePath);
        invalidate();
    }

    public void removePath(RoutePath routePath) {
        this.routePaths.remove(routePath);
        invalidate();
    }

    public void clear() {
        this.routePaths.clear();
        invalidate();
    }

    public void setShouldDraw(boolean shouldDraw) {
        this.shouldDraw = shouldDraw;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(shouldDraw) {
            // Any exception while reading the detail level or drawing a tile is printed and ends
            // the path drawing for this frame. super.onDraw still runs.
            try {
                double scale = detailManager.getScale();
                int level = detailManager.getCurrentDetailLevel().getZoomLevel();
                for (RoutePath routePath : routePaths) {
                    for (PathTile pathTile : routePath.getAllPathTilesAtLevel(level)) {
                        // Tiles are drawn with no offset, scaled by the detail manager's current
                        // scale.
                        pathTile.drawInCanvas(canvas, scale, 0, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Skips the drawPath call when the path's bounds fall fully outside the canvas clip.
     */
    public void draw(Canvas canvas, Path p, Paint paint) {
        if(!canvas.quickReject(p, Canvas.EdgeType.BW)) {
            canvas.drawPath(p, paint);
        }
    }
}
