// Stand-in for com.qozix.tileview.detail.DetailManager of the TileView library (not served by any
// registry). It only carries what the map view tells it: the scale, the current detail level (tile
// level, zoom level and tile size in base-level pixels) and the visible part of the map in
// base-level pixels.
package com.qozix.tileview.detail;

public class DetailManager {

    private double scale = 1;
    private DetailLevel currentDetailLevel = new DetailLevel(0, 256, 256);
    private double viewportLeft, viewportTop, viewportRight, viewportBottom;

    public double getScale() {
        return scale;
    }

    public DetailLevel getCurrentDetailLevel() {
        return currentDetailLevel;
    }

    public double getViewportLeft()   { return viewportLeft; }
    public double getViewportTop()    { return viewportTop; }
    public double getViewportRight()  { return viewportRight; }
    public double getViewportBottom() { return viewportBottom; }

    public void update(double scale, DetailLevel detailLevel, double left, double top, double right, double bottom) {
        this.scale = scale;
        this.currentDetailLevel = detailLevel;
        this.viewportLeft = left;
        this.viewportTop = top;
        this.viewportRight = right;
        this.viewportBottom = bottom;
    }
}
