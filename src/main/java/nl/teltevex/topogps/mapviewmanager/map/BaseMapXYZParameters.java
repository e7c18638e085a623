/*
 * Describes an XYZ-style tile pyramid through top and bottom zoom scales, top-level offsets and
 * grid size, projection and bottom-level pixel size, and converts it into MapLayerParameters and
 * MapLayerProjectionParameters. Both conversions derive the level count from the two scales and
 * scale top-level values down to the bottom level by 2^(levels-1). Fields are public and are meant
 * to be set before either getter is called.
 */
package nl.teltevex.topogps.mapviewmanager.map;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

public class BaseMapXYZParameters {
    public int scaleOfBottomZoomLevel               = 0;
    public int scaleOfTopZoomLevel                  = 0;


    public int xOffsetTopLevel                      = 0;
    public int yOffsetTopLevel                      = 0;
    public int numberOfTopLevelCols                 = 1;        // number of cols of tile at top Level (not rescaled by zoom level)
    public int numberOfTopLevelRows                 = 1;        // number of rows of tile at top Level (not rescaled by zoom level)

    public ProjectionID     projectionID            = ProjectionID.WEBMERCATOR;
    public double pixelInMeterBottomLevel           = 1;

    public double tileScaleFactor                   = 1.0d;
    public double tileWidthAndHeight                = 256; // tileWidth == tileHeight
    public double maximumZoomScale                  = 1.0;

    public DBPoint coordinatesOfTopLeftCorner;

    public BaseMapXYZParameters(){
        coordinatesOfTopLeftCorner = new DBPoint(0,0);
    }

    /**
     * Example: a scale denominator of 1000 gives 1000*0.28/1000 = 0.28 metres per pixel; the
     * getter below reverses this.
     */
    public void setWMTSScaleDenominatorBottomLevel(double newWMTSScaleDenominatorBottomLevel){
        pixelInMeterBottomLevel = newWMTSScaleDenominatorBottomLevel*0.28/1000.0d;  // OGC standard pixel size is 0.28 mm
    }
    public double getWMTSScaleDenominatorBottomLevel(){
        return pixelInMeterBottomLevel*1000.0/0.28;  // OGC standard pixel size is 0.28 mm
    }
    /**
     * Either scale may be the larger; e.g. scales 0 and 14 give 15 levels.
     */
    public int getNumberOfZoomLevels(){
        return 1 + Math.abs(scaleOfTopZoomLevel - scaleOfBottomZoomLevel);
    }

    public MapLayerParameters getLayerParameters(){

        MapLayerParameters.InitialParameters initParameters = new MapLayerParameters.InitialParameters();
        // Tile size in pixels is the base size times tileScaleFactor, e.g. 256 * 2 = 512.
        initParameters.tileWidth = (int) Math.round(tileWidthAndHeight * tileScaleFactor);
        initParameters.tileHeight = (int) Math.round(tileWidthAndHeight * tileScaleFactor);
        initParameters.numberOfZoomLevels = getNumberOfZoomLevels();

        // Each level down doubles the grid, so with 15 levels one top-level tile spans 16384
        // bottom-level tiles per axis.
        int scaleToBottomLevel = 1<<(getNumberOfZoomLevels()-1);
        initParameters.numberOfBaseLevelCols = scaleToBottomLevel*numberOfTopLevelCols;
        initParameters.numberOfBaseLevelRows = scaleToBottomLevel*numberOfTopLevelRows;

        initParameters.maximumZoomScale = maximumZoomScale;
        // The exponent is -n - 0.5, so 15 levels give 2^-15.5.
        initParameters.minimumZoomScale = Math.pow(2, -1 * getNumberOfZoomLevels() - 0.5);

        return new MapLayerParameters(initParameters);
    }


    public MapLayerProjectionParameters getProjectionParameters( ){

        // Larger drawn tiles cover the same ground with more pixels, so with tileScaleFactor 2 a 1
        // metre pixel becomes 0.5 metre.
        double pixelInMeter = pixelInMeterBottomLevel/tileScaleFactor;

        int scaleToBottomLevel = 1<<(getNumberOfZoomLevels()-1);
        int xOffset = xOffsetTopLevel*scaleToBottomLevel;
        int yOffset = yOffsetTopLevel*scaleToBottomLevel;

        MapLayerParameters layerParameters = getLayerParameters();

        ProjectionID usedProjectionID = projectionID;
        // X grows to the right and Y is subtracted because rows run downward in projected
        // coordinates. Example: xOffsetTopLevel 1 with 3 levels gives xOffset 4, and with
        // 256-pixel tiles at 1 metre per pixel the origin moves 1024 metres.
        double offsetX = coordinatesOfTopLeftCorner.x + (double)xOffset*layerParameters.tileWidth*pixelInMeter;
        double offsetY = coordinatesOfTopLeftCorner.y - (double)yOffset*layerParameters.tileHeight*pixelInMeter;

        return new MapLayerProjectionParameters( usedProjectionID, offsetX, offsetY, xOffset, yOffset, pixelInMeter);
    }
}
