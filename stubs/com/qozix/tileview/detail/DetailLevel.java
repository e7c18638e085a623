// Stand-in for com.qozix.tileview.detail.DetailLevel of the TileView library (not served by any
// registry): one level of detail (the tile level) and its tile size in base-level pixels.
package com.qozix.tileview.detail;

public class DetailLevel {

    private final int zoomLevel;
    private final double tileWidth;
    private final double tileHeight;

    public DetailLevel(int zoomLevel, double tileWidth, double tileHeight) {
        this.zoomLevel = zoomLevel;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    public int getZoomLevel()     { return zoomLevel; }
    public double getTileWidth()  { return tileWidth; }
    public double getTileHeight() { return tileHeight; }
}
