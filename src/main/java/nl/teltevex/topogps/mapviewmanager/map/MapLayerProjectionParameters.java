package nl.teltevex.topogps.mapviewmanager.map;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

/**
 * Places a map's pixels in its projection. (offsetX, offsetY) are the projected coordinates of the
 * map's top-left pixel, pixelInMeter the size of a base-level pixel in projection units; x grows
 * to the right and y downwards, so a pixel (px, py) lies at (offsetX + px·pixelInMeter, offsetY −
 * py·pixelInMeter). xOffset and yOffset are the base-level tiles by which the map grid is shifted
 * against the server's tile grid.
 */
public class MapLayerProjectionParameters {

    /**
     * A map whose top-left corner is given in its own projection. levelsOfDetail is the number of
     * levels the map was cut in.
     */
    public static class InitialTopLeftRDParameters {
        public DBPoint      approximateTopLeftOffsetRD;
        public int          levelsOfDetail;
        public double       pixelInMeter;
        public ProjectionID projectionID;
    }

    public final ProjectionID projectionID;
    public final double       offsetX;
    public final double       offsetY;
    public final int          xOffset;
    public final int          yOffset;
    public final double       pixelInMeter;

    public MapLayerProjectionParameters(ProjectionID projectionID, double offsetX, double offsetY, int xOffset, int yOffset, double pixelInMeter) {
        this.projectionID = projectionID;
        this.offsetX      = offsetX;
        this.offsetY      = offsetY;
        this.xOffset      = xOffset;
        this.yOffset      = yOffset;
        this.pixelInMeter = pixelInMeter;
    }

    /**
     * The tiles of these maps start at the given corner, so the map grid and the server grid are
     * the same.
     */
    public MapLayerProjectionParameters(InitialTopLeftRDParameters initialParameters, MapLayerParameters layerParameters) {
        this(initialParameters.projectionID,
             initialParameters.approximateTopLeftOffsetRD.x,
             initialParameters.approximateTopLeftOffsetRD.y,
             0, 0,
             initialParameters.pixelInMeter);
    }
}
