package nl.teltevex.topogps.mapviewmanager.mapview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.detail.DetailLevel;
import com.qozix.tileview.detail.DetailManager;

import java.util.List;

import nl.teltevex.topogps.cache.CacheDirectoriesInterface;
import nl.teltevex.topogps.layouts.MarkerLayout;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.marker.markerview.MarkerIconViewManager;
import nl.teltevex.topogps.paths.PathLayer;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * The view of one base map. Coordinates: xy are pixels of the map's finest tile level (level 0,
 * "base level"); the scale is screen pixels per base-level pixel. Level L shows tiles covering
 * tileWidth * 2^L base pixels and is used for scales in (2^-(L+1), 2^-L]; the map's copyright and
 * legend take this level, its server map.mapScale(level). Layers from bottom to top: tile images,
 * paths, markers.
 */
public class MapView extends MapScrollView {

    private final BaseMap map;
    private final float pixelDensity;
    private final Coordinate coordinate;
    private final DetailManager detailManager = new DetailManager();
    private final TileImageLayer tileImageLayer;
    private final PathLayer pathLayer;
    private final MarkerIconViewManager markerManager;
    private final MapRuler mapRuler;
    private final int estimatedWidth;
    private final int estimatedHeight;
    private boolean allowAdditionalZoomingIn = false;
    private GridID gridID = null;
    private ScreenCoverHeightsProvider screenCoverHeightsProvider;

    public MapView(Context context, BaseMap map, CacheDirectoriesInterface cacheDirectories, float pixelDensity,
                   int estimatedWidth, int estimatedHeight) {
        super(context);
        this.map = map;
        this.pixelDensity = pixelDensity;
        this.estimatedWidth = estimatedWidth;
        this.estimatedHeight = estimatedHeight;
        this.coordinate = new Coordinate(map.getProjectionParameters());
        this.mapRuler = new MapRuler(context);
        setBackgroundColor(map.getMapBackgroundColor());
        // The marker layout keeps screen size but places its markers at map pixels, far outside its own box.
        setClipChildren(false);

        tileImageLayer = new TileImageLayer(context, this, map, cacheDirectories);
        pathLayer = new PathLayer(context, detailManager, Integer.MAX_VALUE);
        markerManager = new MarkerIconViewManager(context, pixelDensity);
        MarkerLayout markerLayout = markerManager.getLayout();
        markerLayout.setPivotX(0);
        markerLayout.setPivotY(0);
        markerLayout.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                child.setScaleX((float) (1 / scale));
                child.setScaleY((float) (1 / scale));
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        addView(tileImageLayer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(pathLayer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(markerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        MapLayerParameters layer = map.getLayerParameters();
        scale = constrainScale(layer.minimumZoomScale);
        xyCenter = new DBPoint(layer.numberOfBaseLevelCols * layer.tileWidth / 2.0, layer.numberOfBaseLevelRows * layer.tileHeight / 2.0);
        updateLayers();
    }

    // ----- map, level and tiles

    public BaseMap getMap() {
        return map;
    }

    public float getPixelDensity() {
        return pixelDensity;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    /** The tile level for a scale: floor(log2(1 / scale)), kept within the map's levels. */
    public static int levelForScale(double scale, int numberOfZoomLevels) {
        int level = (int) Math.floor(-Math.log(scale) / Math.log(2) + 1e-9);
        return Math.max(0, Math.min(numberOfZoomLevels - 1, level));
    }

    @Override
    public int getLevel() {
        return levelForScale(scale, map.getLayerParameters().numberOfZoomLevels);
    }

    /** The zoom level that the map's copyright and legend take: the current tile level. */
    public int getZoomLevel() {
        return getLevel();
    }

    /**
     * The smallest scale at which the given zoom level is still shown (exclusive): below it the
     * next coarser level takes over.
     */
    public double minimumZoomScale(int zoomLevel) {
        return Math.pow(2, -(zoomLevel + 1));
    }

    @Override
    protected double constrainScale(double newScale) {
        MapLayerParameters layer = map.getLayerParameters();
        double maximum = allowAdditionalZoomingIn ? 2 * layer.maximumZoomScale : layer.maximumZoomScale;
        if (Double.isNaN(newScale)) return scale;
        return Math.max(layer.minimumZoomScale, Math.min(maximum, newScale));
    }

    public void setAllowAdditionalZoomingIn(boolean allowAdditionalZoomingIn) {
        this.allowAdditionalZoomingIn = allowAdditionalZoomingIn;
        setScaleFromCenter(scale);
    }

    /** The map tiles of the current level that the view shows, limited to the map's extent. */
    public FList<Tile> getVisibleTiles() {
        MapLayerParameters layer = map.getLayerParameters();
        DBRect bounds = getXYBounds();
        double left = Math.max(0, bounds.left);
        double top = Math.max(0, bounds.top);
        double right = Math.min((double) layer.numberOfBaseLevelCols * layer.tileWidth, bounds.right);
        double bottom = Math.min((double) layer.numberOfBaseLevelRows * layer.tileHeight, bounds.bottom);
        if (right <= left || bottom <= top) return new FList<>();
        // The right and bottom edges are exclusive: a view ending exactly on a tile border does not show the next tile.
        return map.tilesInXYRect(new DBRect(left, top, Math.nextDown(right), Math.nextDown(bottom)), getLevel());
    }

    // ----- size

    @Override
    protected int viewWidth() {
        return getWidth() > 0 ? getWidth() : estimatedWidth;
    }

    @Override
    protected int viewHeight() {
        return getHeight() > 0 ? getHeight() : estimatedHeight;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        boundsDidChange(false);
    }

    // ----- centre, bounds and zooming in WGS84 (x = latitude, y = longitude)

    public DBPoint getWGSCenter() {
        return coordinate.wgsFromXY(xyCenter);
    }

    public void setWGSCenter(DBPoint wgs) {
        setXYCenter(coordinate.xyFromWGS(wgs));
    }

    public void setWGSCenter(DBPoint wgs, double scale) {
        setXYCenter(coordinate.xyFromWGS(wgs), scale);
    }

    /** Centres the waypoint at the given scale. */
    public void zoomToWaypoint(Waypoint waypoint, double scale) {
        if (waypoint == null || waypoint.getPositionWGS() == null) return;
        setWGSCenter(waypoint.getPositionWGS(), scale);
    }

    public WGSBounds getWGSBounds() {
        DBRect r = getXYBounds();
        DBPoint[] corners = {
                coordinate.wgsFromXY(new DBPoint(r.left, r.top)), coordinate.wgsFromXY(new DBPoint(r.right, r.top)),
                coordinate.wgsFromXY(new DBPoint(r.left, r.bottom)), coordinate.wgsFromXY(new DBPoint(r.right, r.bottom))};
        double north = -90, south = 90, west = 180, east = -180;
        for (DBPoint c : corners) {
            north = Math.max(north, c.x);
            south = Math.min(south, c.x);
            west = Math.min(west, c.y);
            east = Math.max(east, c.y);
        }
        return new WGSBounds(north, south, west, east);
    }

    /** wgsRect: left = west, top = north, right = east, bottom = south (WGSBounds.convertToWGSRect). */
    public void setWGSRect(DBRect wgsRect, double fraction) {
        FList<DBPoint> points = new FList<>();
        points.add(new DBPoint(wgsRect.top, wgsRect.left));
        points.add(new DBPoint(wgsRect.bottom, wgsRect.right));
        points.add(new DBPoint(wgsRect.top, wgsRect.right));
        points.add(new DBPoint(wgsRect.bottom, wgsRect.left));
        zoomToWGSPoints(points, false, Double.NaN, fraction);
    }

    /** Shows the waypoints within the given fraction of the view. */
    public boolean zoomToWaypoints(List<nl.teltevex.topogps.waypoint.Waypoint> waypoints, double fraction) {
        FList<DBPoint> points = new FList<>();
        for (nl.teltevex.topogps.waypoint.Waypoint waypoint : waypoints) points.addIfNotNull(waypoint.getPositionWGS());
        return zoomToWGSPoints(points, false, Double.NaN, fraction);
    }

    public boolean zoomToWGSPoints(List<DBPoint> wgsPoints, boolean animated) {
        return zoomToWGSPoints(wgsPoints, animated, Double.NaN, 0.9);
    }

    /**
     * Shows all points within the given fraction of the view. A single point (or points at one
     * place) is centred at singlePointScale, or at the current scale when that is NaN. False
     * without points.
     */
    public boolean zoomToWGSPoints(List<DBPoint> wgsPoints, boolean animated, double singlePointScale, double fraction) {
        if (wgsPoints == null || wgsPoints.isEmpty()) return false;
        double left = Double.MAX_VALUE, top = Double.MAX_VALUE, right = -Double.MAX_VALUE, bottom = -Double.MAX_VALUE;
        for (DBPoint wgs : wgsPoints) {
            DBPoint xy = coordinate.xyFromWGS(wgs);
            left = Math.min(left, xy.x);
            right = Math.max(right, xy.x);
            top = Math.min(top, xy.y);
            bottom = Math.max(bottom, xy.y);
        }
        if (right - left < 1e-6 && bottom - top < 1e-6) {
            setXYCenter(new DBPoint(left, top), Double.isNaN(singlePointScale) ? scale : singlePointScale);
        } else {
            setXYBounds(new DBRect(left, top, right, bottom), fraction);
        }
        return true;
    }

    /** Whether a WGS point lies on the part of the view that no other view covers. */
    public boolean isUncoveredWGS(DBPoint wgs) {
        DBPoint xy = coordinate.xyFromWGS(wgs);
        double sx = (xy.x - xyCenter.x) * scale + viewWidth() / 2.0;
        double sy = (xy.y - xyCenter.y) * scale + viewHeight() / 2.0;
        int l = 0, t = 0, r = 0, b = 0;
        if (screenCoverHeightsProvider != null) {
            l = screenCoverHeightsProvider.getScreenLeftCoverHeightInPixels();
            t = screenCoverHeightsProvider.getScreenTopCoverHeightInPixels();
            r = screenCoverHeightsProvider.getScreenRightCoverHeightInPixels();
            b = screenCoverHeightsProvider.getScreenBottomCoverHeightInPixels();
        }
        return sx >= l && sx <= viewWidth() - r && sy >= t && sy <= viewHeight() - b;
    }

    public void setScreenCoverHeightsProvider(ScreenCoverHeightsProvider screenCoverHeightsProvider) {
        this.screenCoverHeightsProvider = screenCoverHeightsProvider;
    }

    // ----- layers

    public TileImageLayer getTileImageLayer() {
        return tileImageLayer;
    }

    public PathLayer getPathLayer() {
        return pathLayer;
    }

    public MarkerIconViewManager getMarkerManager() {
        return markerManager;
    }

    public MapRuler getMapRuler() {
        return mapRuler;
    }

    public void setGridLayer(GridID gridID) {
        this.gridID = gridID;
        invalidate();
    }

    public GridID getGridLayerGridID() {
        return gridID;
    }

    /** The grid follows the map background; this renderer stand-in draws no grid lines. */
    public void updateGridLayerMapBackground() {
        invalidate();
    }

    @Override
    protected void boundsDidChange(boolean fromUserGesture) {
        updateLayers();
        super.boundsDidChange(fromUserGesture);
    }

    /** Passes scale, level and viewport to the drawing layers. */
    private void updateLayers() {
        if (pathLayer == null) return;
        int level = getLevel();
        MapLayerParameters layer = map.getLayerParameters();
        DBRect bounds = getXYBounds();
        detailManager.update(scale, new DetailLevel(level, (double) layer.tileWidth * (1 << level), (double) layer.tileHeight * (1 << level)),
                bounds.left, bounds.top, bounds.right, bounds.bottom);
        MarkerLayout markerLayout = markerManager.getLayout();
        markerLayout.setScaleX((float) scale);
        markerLayout.setScaleY((float) scale);
        markerLayout.setTranslationX((float) (-bounds.left * scale));
        markerLayout.setTranslationY((float) (-bounds.top * scale));
        // The layout is scaled so that positions in map pixels land on the screen; each marker is
        // scaled back so that it keeps its size.
        for (int i = 0; i < markerLayout.getChildCount(); i++) {
            markerLayout.getChildAt(i).setScaleX((float) (1 / scale));
            markerLayout.getChildAt(i).setScaleY((float) (1 / scale));
        }
        markerManager.setScale(scale);
        tileImageLayer.invalidate();
        tileImageLayer.fetchVisibleTiles();
        pathLayer.invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotationAngle, getWidth() / 2f, getHeight() / 2f);
        super.dispatchDraw(canvas);
        canvas.restore();
        notifyRender();
    }

    // ----- life cycle

    public void resume() {
        updateLayers();
    }

    public void refresh() {
        updateLayers();
        invalidate();
    }

    public void clear() {
        tileImageLayer.invalidate();
    }

    @Override
    public void destroy() {
        tileImageLayer.destroy();
        pathLayer.clear();
        markerManager.clear();
        super.destroy();
    }
}
