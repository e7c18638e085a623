package nl.teltevex.topogps.paths;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * The pieces of a route path that cross one tile: polylines in base-level map pixels, drawn with
 * the path's paint.
 */
public class PathTile {

    private final ArrayList<ArrayList<DBPoint>> lines = new ArrayList<>();
    private final Paint paint;
    private final float lineWidthInPixels;

    public PathTile(Paint paint, float lineWidthInPixels) {
        this.paint = paint;
        this.lineWidthInPixels = lineWidthInPixels;
    }

    /** Adds a segment; it joins the last polyline when it starts where that one ends. */
    public void addSegment(DBPoint from, DBPoint to) {
        if (!lines.isEmpty()) {
            ArrayList<DBPoint> last = lines.get(lines.size() - 1);
            if (last.get(last.size() - 1).equals(from)) {
                last.add(to);
                return;
            }
        }
        ArrayList<DBPoint> line = new ArrayList<>();
        line.add(from);
        line.add(to);
        lines.add(line);
    }

    /**
     * Draws on a canvas that is already scaled by scale; offsetX/offsetY are the screen position
     * (unscaled pixels) of map pixel (0, 0). The line keeps its width on screen.
     */
    public void drawInCanvas(Canvas canvas, double scale, int offsetX, int offsetY) {
        paint.setStrokeWidth((float) (lineWidthInPixels / scale));
        double dx = offsetX / scale;
        double dy = offsetY / scale;
        for (ArrayList<DBPoint> line : lines) {
            Path path = new Path();
            path.moveTo((float) (line.get(0).x + dx), (float) (line.get(0).y + dy));
            for (int i = 1; i < line.size(); i++) {
                path.lineTo((float) (line.get(i).x + dx), (float) (line.get(i).y + dy));
            }
            canvas.drawPath(path, paint);
        }
    }
}
