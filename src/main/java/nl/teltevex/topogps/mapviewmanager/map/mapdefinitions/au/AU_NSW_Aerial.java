/*
 * Defines the New South Wales aerial imagery layer as an XYZ tile map in Web Mercator. Static
 * helpers build the tile-grid and identity parameters that the constructor passes to BaseMapXYZ,
 * and the constructor then sets the storage, screenshot and attribution fields. serverURL puts the
 * row before the column in each request, while cached tiles are stored as
 * folder/scale/col/row.jpg, so the two paths order the same numbers differently. Titles and
 * descriptions come from string resources with the region name filled in, and no legend is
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

public class AU_NSW_Aerial extends BaseMapXYZ {

    /**
     * Describes the tile pyramid handed to BaseMapXYZ: zoom scales 6 to 20, a top-level block of 6
     * by 6 tiles starting at column 56 and row 35, and 256-pixel tiles.
     */
    private static BaseMapXYZParameters getMapXYZParameters(){

        BaseMapXYZParameters parameters = new BaseMapXYZParameters();

        parameters.scaleOfTopZoomLevel = 6;
        parameters.scaleOfBottomZoomLevel = 20;
        parameters.xOffsetTopLevel = 56;
        parameters.yOffsetTopLevel = 35;
        parameters.setWMTSScaleDenominatorBottomLevel(533.1823957992484);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        // The negative x and positive y of equal size put this corner at the west and north edge
        // of the Web Mercator plane.
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508d, 20037508d);
        parameters.maximumZoomScale = 0.8d;
        parameters.numberOfTopLevelCols = 6;
        parameters.numberOfTopLevelRows = 6;
        parameters.tileScaleFactor = 2d;
        parameters.tileWidthAndHeight = 256d;

        return parameters;
    }

    private static MapParameters makeMapParameters(){

        MapParameters mapDefinition    = new MapParameters();
        mapDefinition.mapID            = MapID.AU_NSW_AERIAL;
        mapDefinition.parentMapID      = null;

        return mapDefinition;
    }

    /**
     * The parameter helpers are static because they run as arguments to super(), before any
     * instance field exists.
     */
    public AU_NSW_Aerial() {
        // declare layers and constants
        super(makeMapParameters(), getMapXYZParameters());

        this.tileFolder                  = "AU-NSW-Aerial";
        this.meanTileSizeInMB            = 0.06F;
        this.defaultScreenshotPosition   = new DBPoint(-33.17572270054065, 151.43028557065676);
        this.defaultScreenshotScale      = 0.2d;

        // The year is whatever getYear() returns, read once when the map is constructed.
        this.copyright                   = "© Dept of Finance, Services & Innovation NSW  " + getYear();
        this.hasTileUpdateInformation    = false;

        // Map info
        addToInfoBundle(R.string.general_Map, "NSW Aerial Imagery",
                "http://spatialservices.finance.nsw.gov.au/mapping_and_imagery/");
        addToInfoBundle(R.string.general_Copyright, "Dept of Finance, Services & Innovation New South Wales", "http://spatialservices.finance.nsw.gov.au");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");
    }

    @Override
    public Integer getMaxCacheDownloadLevel(){
        // A fixed limit that does not depend on the zoom parameters; the Queensland aerial map
        // returns 4 instead.
        return 5;
    }

    @Override
    public String getTitle(Resources resources) {
        return "New South Wales " + resources.getString(R.string.map_aerialImagery);
    }
    @Override
    public String getShortDescription(Resources resources) {
        return resources.getString(R.string.map_Aerial_description, "New South Wales") + " "
                + resources.getString(R.string.mapDesc_detailed);
    }
    @Override
    public String getMapAccessTitle(Resources resources) {
        return resources.getString(R.string.map_access_title, "New South Wales");
    }

    @Override
    public String serverURL(int scale, int col, int row, int version) {
        // The tile service expects the row before the column
        return String.format(Locale.US, "https://maps.six.nsw.gov.au/arcgis/rest/services/public/NSW_Imagery/MapServer/tile/%d/%d/%d?blankTile=false", scale, row, col);
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        return String.format(Locale.US, "%s/%d/%d/%d.jpg", tileFolder, scale, col, row);
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        // Returns the parent folder of the path that localTileFileName builds, so both methods
        // must keep the same scale/col order.
        return String.format(Locale.US, "%s/%d/%d", tileFolder, scale, col);
    }

    @Override
    public int maxResizeLevel(int screenLevel) {
        // Allows at most two levels beyond screenLevel, clamped to the last level index; for
        // example, screenLevel 4 gives 6 unless numberOfZoomLevels is 6 or fewer.
        return Math.min(screenLevel + 2, getLayerParameters().numberOfZoomLevels - 1);
    }

    @Override
    public Legend getLegend(int screenLevel) {
        // aerial imagery has no legend
        return null;
    }
}
