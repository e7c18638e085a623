/*
 * Defines the Queensland aerial imagery layer as an XYZ tile map in Web Mercator. It is built like
 * the New South Wales aerial map but has its own zoom range, top-level block and cache limit.
 * Static helpers supply the grid and identity parameters to BaseMapXYZ, and the constructor then
 * sets the storage, screenshot and attribution fields. serverURL requests tiles with the row
 * before the column, while cached files are stored as folder/scale/col/row.jpg, and no legend is
 * offered.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.au;

import android.content.res.Resources;

import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapinfo.legend.Legend;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZ;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

public class AU_QLD_Aerial extends BaseMapXYZ {

    /**
     * Zoom scales 6 to 19, a top-level block of 6 columns by 8 rows starting at column 55 and row
     * 32, and 256-pixel tiles.
     */
    private static BaseMapXYZParameters getMapXYZParameters(){

        BaseMapXYZParameters parameters = new BaseMapXYZParameters();

        parameters.scaleOfTopZoomLevel = 6;
        parameters.scaleOfBottomZoomLevel = 19;
        parameters.xOffsetTopLevel = 55;
        parameters.yOffsetTopLevel = 32;
        parameters.setWMTSScaleDenominatorBottomLevel(1066.3647915984968);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508d, 20037508d);
        parameters.maximumZoomScale = 0.8d;
        parameters.numberOfTopLevelCols = 6;
        parameters.numberOfTopLevelRows = 8;
        parameters.tileScaleFactor = 2d;
        parameters.tileWidthAndHeight = 256d;

        return parameters;
    }

    private static MapParameters makeMapParameters(){

        MapParameters mapDefinition    = new MapParameters();
        mapDefinition.mapID            = MapID.AU_QLD_AERIAL;
        mapDefinition.parentMapID      = null;

        return mapDefinition;
    }

    /**
     * The parameter helpers are static because they run as arguments to super(), before the
     * instance exists.
     */
    public AU_QLD_Aerial() {
        // declare layers and constants
        super(makeMapParameters(), getMapXYZParameters());

        this.tileFolder                  = "AU-QLD-Aerial";
        this.meanTileSizeInMB            = 0.06F;
        this.defaultScreenshotPosition   = new DBPoint(-25.075883388345964, 151.99261426673556);
        this.defaultScreenshotScale      = 0.4d;

        // The year is whatever getYear() returns at construction.
        this.copyright                   = "© State of Queensland (Dep. of Resources) " + getYear();
        this.hasTileUpdateInformation    = false;

        // Map info
        addToInfoBundle(R.string.general_Map, "Queensland Aerial Imagery",
                "https://spatial-img.information.qld.gov.au/arcgis/rest/services/Basemaps/LatestStateProgram_AllUsers/ImageServer");
        addToInfoBundle(R.string.general_Copyright, "State of Queensland (Dep. of Resources)",
                "https://www.resources.qld.gov.au/");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");
    }

    @Override
    public Integer getMaxCacheDownloadLevel(){
        // A fixed cache-download limit, one lower than the New South Wales aerial map's 5.
        return 4;
    }

    @Override
    public String getTitle(Resources resources) {
        return "Queensland " + resources.getString(R.string.map_aerialImagery);
    }
    @Override
    public String getShortDescription(Resources resources) {
        return resources.getString(R.string.map_Aerial_description, "Queensland") + " "
                + resources.getString(R.string.mapDesc_detailed);
    }
    @Override
    public String getMapAccessTitle(Resources resources) {
        return resources.getString(R.string.map_access_title, "Queensland");
    }

    @Override
    public String serverURL(int scale, int col, int row, int version) {
        // The tile service expects the row before the column
        return String.format(Locale.US, "https://spatial-img.information.qld.gov.au/arcgis/rest/services/Basemaps/LatestStateProgram_AllUsers/ImageServer/tile/%d/%d/%d?blankTile=false", scale, row, col);
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        return String.format(Locale.US, "%s/%d/%d/%d.jpg", tileFolder, scale, col, row);
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        // The parent folder of localTileFileName's path, so both methods must keep the same
        // scale/col order.
        return String.format(Locale.US, "%s/%d/%d", tileFolder, scale, col);
    }

    @Override
    public int maxResizeLevel(int screenLevel) {
        // Two levels beyond screenLevel, capped at numberOfZoomLevels - 1; for example,
        // screenLevel 10 gives 12 only if at least 13 levels exist.
        return Math.min(screenLevel + 2, getLayerParameters().numberOfZoomLevels - 1);
    }

    @Override
    public Legend getLegend(int level) {
        // aerial imagery has no legend
        return null;
    }
}
