/*
 * Turns a route's WGS84 points into polylines in base-level map pixels and serves them for
 * drawing, framing and hit testing. startPath opens a polyline under a new ID, addPointToPath
 * projects each point through the map's coordinate and feeds the optional course and distance
 * marker builders, and finishPath closes it. Path tiles for a level are built only when
 * getRoutePathTiles is asked and are then cached in tilesPerLevel. Adding a point, removing a
 * path, or changing colour or width clears that cache, so the next request rebuilds it.
 * getBoundingBox and distanceTo scan every stored point, while the direction arrows are drawn
 * straight onto a canvas.
 */
package nl.teltevex.topogps.route;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.paths.ColRowPair;
import nl.teltevex.topogps.paths.PathCourseMarkers;
import nl.teltevex.topogps.paths.PathDistanceMarkers;
import nl.teltevex.topogps.paths.PathTile;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The drawable form of a route on one map: one or more polylines (one per track, each with an ID)
 * in base-level map pixels, cut into path tiles per tile level, with optional course and distance
 * markers along them.
 */
public class RoutePath {

    private final BaseMap map;
    private final Coordinate coordinate;
    private final float pixelDensity;
    /**
     * Polylines by ID; the linked map keeps insertion order, so every scan and every tile build
     * visits the paths in the order they were started.
     */
    private final LinkedHashMap<Integer, ArrayList<DBPoint>> paths = new LinkedHashMap<>();
    /**
     * Built tile sets by level; cleared on any change that alters geometry, colour or width,
     * because each tile keeps the paint and width it was made with.
     */
    private final HashMap<Integer, RoutePathTiles> tilesPerLevel = new HashMap<>();
    /**
     * Null when course markers are off; every use checks for null first.
     */
    private final PathCourseMarkers courseMarkers;
    private final PathDistanceMarkers distanceMarkers;
    /**
     * The list that addPointToPath fills; null after finishPath or after that path is removed.
     */
    private ArrayList<DBPoint> currentPath;
    /**
     * Counts up from 0 and is never reset, so an ID is not handed out twice by the same object.
     */
    private int nextPathID = 0;
    private int color = Color.BLUE;
    /**
     * In points; multiplied by pixelDensity when tiles and arrows are drawn.
     */
    private float lineWidth = 4;

    public RoutePath(BaseMap map, float pixelDensity, boolean showCourseMarkers, boolean showDistanceMarkers,
                     FormatSystemOfMeasurement systemOfMeasurement, AngleFormat angleFormat, String parentID, Double lengthInKM) {
        this.map = map;
        this.coordinate = new Coordinate(map.getProjectionParameters());
        this.pixelDensity = pixelDensity;
        this.courseMarkers = showCourseMarkers ? new PathCourseMarkers(systemOfMeasurement, angleFormat, parentID, lengthInKM) : null;
        this.distanceMarkers = showDistanceMarkers ? new PathDistanceMarkers(systemOfMeasurement, parentID) : null;
    }

    /** Starts a new polyline and returns its ID. */
    public int startPath(double minimalDistanceThresholdInKM) {
        currentPath = new ArrayList<>();
        int pathID = nextPathID++;
        paths.put(pathID, currentPath);
        // The marker builders get the same start call, so their own per-path state lines up with
        // the polylines.
        if (courseMarkers != null) courseMarkers.startPath(minimalDistanceThresholdInKM);
        if (distanceMarkers != null) distanceMarkers.startPath(minimalDistanceThresholdInKM);
        return pathID;
    }

    /** Adds a WGS84 point (x = latitude, y = longitude) to the current polyline. */
    public void addPointToPath(DBPoint wgs) {
        // Points added without a prior startPath open a path with a threshold of 0.
        if (currentPath == null) startPath(0);
        DBPoint xy = coordinate.xyFromWGS(wgs);
        currentPath.add(xy);
        // The marker builders get both the WGS point and its projected pixel point.
        if (courseMarkers != null) courseMarkers.wgsTraverse(wgs, xy);
        if (distanceMarkers != null) distanceMarkers.wgsTraverse(wgs, xy);
        tilesPerLevel.clear();
    }

    public void finishPath() {
        currentPath = null;
    }

    public void removePathWithID(int pathID) {
        ArrayList<DBPoint> removed = paths.remove(pathID);
        // Compared by reference: when the open path is removed, later points start a fresh path
        // instead of filling a list that is no longer stored.
        if (removed == currentPath) currentPath = null;
        tilesPerLevel.clear();
    }

    public void setColor(int color) {
        this.color = color;
        tilesPerLevel.clear();
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        tilesPerLevel.clear();
    }

    public int getAlpha() {
        // The alpha is kept here because the tiles' paint is forced opaque.
        return Color.alpha(color);
    }

    public FList<Marker> getMarkers() {
        FList<Marker> markers = new FList<>();
        if (courseMarkers != null) markers.addAll(courseMarkers.getCourseMarkers());
        if (distanceMarkers != null) markers.addAll(distanceMarkers.getDistanceMarkers());
        return markers;
    }

    /** The smallest rectangle (base-level map pixels) holding all points, or null without points. */
    public DBRect getBoundingBox() {
        // Sentinels that any real point replaces; the flag rather than the values decides whether
        // there was a point.
        double left = Double.MAX_VALUE, top = Double.MAX_VALUE, right = -Double.MAX_VALUE, bottom = -Double.MAX_VALUE;
        boolean any = false;
        for (List<DBPoint> path : paths.values()) {
            for (DBPoint p : path) {
                left = Math.min(left, p.x);
                right = Math.max(right, p.x);
                top = Math.min(top, p.y);
                bottom = Math.max(bottom, p.y);
                any = true;
            }
        }
        return any ? new DBRect(left, top, right, bottom) : null;
    }

    /** Distance (base-level pixels) from xy to the nearest point of the path; Double.MAX_VALUE without points. */
    public double distanceTo(DBPoint xy) {
        double best = Double.MAX_VALUE;
        for (List<DBPoint> path : paths.values()) {
            for (int i = 1; i < path.size(); i++) {
                best = Math.min(best, distanceToSegment(xy, path.get(i - 1), path.get(i)));
            }
            // A single-point path has no segment, so its distance is the plain distance to that
            // point.
            if (path.size() == 1) best = Math.min(best, Math.hypot(xy.x - path.get(0).x, xy.y - path.get(0).y));
        }
        return best;
    }

    private static double distanceToSegment(DBPoint p, DBPoint a, DBPoint b) {
        double dx = b.x - a.x, dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        // t is where the perpendicular from p meets line ab, clamped to the segment; a zero-length
        // segment uses a. Example: a(0,0), b(10,0), p(15,3) gives t = 150/100 = 1.5, clamped to 1,
        // so the result is hypot(5, 3) ≈ 5.83.
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }

    /** The path tiles at a tile level: every segment goes into each tile its bounding box touches. */
    public RoutePathTiles getRoutePathTiles(int level) {
        RoutePathTiles tiles = tilesPerLevel.get(level);
        if (tiles != null) return tiles;
        tiles = new RoutePathTiles();
        // A tile at a level covers tileWidth·2^level base-level pixels. Example: tileWidth 256 at
        // level 2 spans 1024 pixels, so x = 2500 falls in column floor(2500/1024) = 2.
        double tileWidth = (double) map.getLayerParameters().tileWidth * (1 << level);
        double tileHeight = (double) map.getLayerParameters().tileHeight * (1 << level);
        Paint paint = new Paint();
        // OR-ing in 0xFF000000 sets the alpha to 255, so segments are stroked opaque.
        paint.setColor(color | 0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setAntiAlias(true);
        float lineWidthInPixels = lineWidth * pixelDensity;
        for (List<DBPoint> path : paths.values()) {
            for (int i = 1; i < path.size(); i++) {
                DBPoint a = path.get(i - 1);
                DBPoint b = path.get(i);
                // The column and row range of the segment's bounding box; a diagonal segment may
                // go into corner tiles it never crosses.
                int minCol = (int) Math.floor(Math.min(a.x, b.x) / tileWidth);
                int maxCol = (int) Math.floor(Math.max(a.x, b.x) / tileWidth);
                int minRow = (int) Math.floor(Math.min(a.y, b.y) / tileHeight);
                int maxRow = (int) Math.floor(Math.max(a.y, b.y) / tileHeight);
                for (int col = minCol; col <= maxCol; col++) {
                    for (int row = minRow; row <= maxRow; row++) {
                        ColRowPair key = new ColRowPair(col, row);
                        PathTile pathTile = tiles.getPathTile(key);
                        if (pathTile == null) {
                            // One Paint object is shared by all tiles created in this build.
                            pathTile = new PathTile(paint, lineWidthInPixels);
                            tiles.putPathTile(key, pathTile);
                        }
                        pathTile.addSegment(a, b);
                    }
                }
            }
        }
        tilesPerLevel.put(level, tiles);
        return tiles;
    }

    public FList<PathTile> getAllPathTilesAtLevel(int level) {
        return new FList<>(getRoutePathTiles(level).getAllPathTiles());
    }

    /**
     * Draws white chevrons on each polyline, every 100 points of screen length, pointing in the
     * direction of travel; canvas unscaled, offsetX/offsetY the screen position of map pixel (0, 0).
     */
    public void drawDirectionArrowsInCanvasAtLevel(Canvas canvas, double scale, int level, int offsetX, int offsetY) {
        float spacing = 100 * pixelDensity;
        float size = 0.8f * lineWidth * pixelDensity;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Math.max(1, lineWidth * pixelDensity / 3));
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (List<DBPoint> path : paths.values()) {
            // The first arrow sits half a spacing from each polyline's start.
            double along = spacing / 2;
            for (int i = 1; i < path.size(); i++) {
                // Map pixels become screen pixels through scale and the offset of map pixel (0,
                // 0).
                double ax = path.get(i - 1).x * scale + offsetX, ay = path.get(i - 1).y * scale + offsetY;
                double dx = path.get(i).x * scale + offsetX - ax, dy = path.get(i).y * scale + offsetY - ay;
                double length = Math.hypot(dx, dy);
                // along is the distance from the segment start; several arrows can fall on one
                // long segment.
                for (; along <= length; along += spacing) {
                    float ux = (float) (dx / length), uy = (float) (dy / length);
                    float x = (float) (ax + dx * along / length), y = (float) (ay + dy * along / length);
                    // Arrows whose tip lies more than one arrow size off the canvas are skipped
                    // but still counted for spacing.
                    if (x < -size || y < -size || x > canvas.getWidth() + size || y > canvas.getHeight() + size) continue;
                    android.graphics.Path arrow = new android.graphics.Path();
                    // Each wing goes back from the tip by size along the travel direction and by
                    // size to one side, which gives a chevron pointing forward.
                    arrow.moveTo(x - size * (ux - uy), y - size * (uy + ux));
                    arrow.lineTo(x, y);
                    arrow.lineTo(x - size * (ux + uy), y - size * (uy - ux));
                    canvas.drawPath(arrow, paint);
                }
                // Carries the leftover distance into the next segment. Example: with spacing 100
                // and a 120-pixel segment, one arrow falls at 50, along reaches 150, and 30
                // remains for the next segment.
                along -= length;
            }
        }
    }
}
