/*
 * Defines aerial imagery of Japan as a tile map on a Web Mercator grid of 256-pixel tiles, zoom 5
 * to 18. The static helpers feed the grid and the map identity into super(...), and the
 * constructor then fills in attribution, license and screenshot defaults. The title, description
 * and access title are not held as resource IDs. They are formatted on each call with the Japanese
 * country name. The server and cache use the same zoom/column/row path, and the cache directory is
 * that path without its last segment.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.jp;

import android.content.res.Resources;

import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZ;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

/**
 * Aerial imagery of Japan on a Web Mercator grid of 256 px tiles, zoom levels 5 to 18,
 * fetched by zoom, column and row and cached under tileFolder in the same layout.
 */
public class JP_Aerial extends BaseMapXYZ {

    /**
     * Called from the super(...) argument list, so it must stay static. At bottom level 18 a pixel
     * is 156543.03 / 2^18 ≈ 0.597 m.
     */
    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 5;
        parameters.scaleOfBottomZoomLevel = 18;
        // Zoom 5 tiles 26-29 by 11-13 cover 21.94 to 48.92 latitude, 112.50 to 157.50 longitude, so
        // Minamitorishima too.
        parameters.xOffsetTopLevel = 26;
        parameters.yOffsetTopLevel = 11;
        // A 4 by 3 block gives 12 tiles at zoom 5. Thirteen levels deeper, each count grows by
        // 8192, so zoom 18 spans columns 212992 to 245759 and rows 90112 to 114687.
        parameters.numberOfTopLevelCols = 4;
        parameters.numberOfTopLevelRows = 3;
        // Web Mercator: 156543.03 m per pixel at zoom 0, halved at each zoom level.
        parameters.pixelInMeterBottomLevel = 156543.03392804097 / (1 << 18);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508.342789244, 20037508.342789244);
        // This value is 0.8, against 2.0 in the topographic grids.
        parameters.maximumZoomScale = 0.8d;
        parameters.tileScaleFactor = 2d;
        parameters.tileWidthAndHeight = 256d;
        return parameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.JP_AERIAL;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    /**
     * The base-class constructor runs first, and only then are the fields below overwritten.
     */
    public JP_Aerial() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "jp-aerial";
        meanTileSizeInMB = 0.05f;
        hasTileUpdateInformation = false;
        copyright = "\u00a9 GSI Japan";
        defaultScreenshotPosition = new DBPoint(34.8, 134.45);
        defaultScreenshotScale = 0.4d;
        mapCenterWGS = new DBPoint(34.8, 134.45);

        addToInfoBundle(R.string.general_Map, "Seamless Photo", "https://www.gsi.go.jp");
        addToInfoBundle(R.string.general_Copyright, "Geospatial Information Authority of Japan", "https://www.gsi.go.jp");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.countryName_JP) + " " + resources.getString(R.string.map_aerialImagery);
    }

    @Override
    public String getShortDescription(Resources resources) {
        // The resource takes the country name as a format argument. The detailed-map sentence
        // follows after a space.
        return resources.getString(R.string.map_Aerial_description, resources.getString(R.string.countryName_JP)) + " "
                + resources.getString(R.string.mapDesc_detailed);
    }

    @Override
    public String getMapAccessTitle(Resources resources) {
        return resources.getString(R.string.map_access_title, resources.getString(R.string.countryName_JP));
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        // The digits are formatted with Locale.US so that device locale never changes them. The
        // version argument is unused.
        return String.format(Locale.US, "https://tiles-jp.aerial.example/jp-aerial/%d/%d/%d.jpg", scale, col, row);
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        return String.format(Locale.US, "%s/%d/%d/%d.jpg", tileFolder, scale, col, row);
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        // This drops the row from the localTileFileName path. For example, tile (18, 230000,
        // 100000) gets the directory jp-aerial/18/230000.
        return String.format(Locale.US, "%s/%d/%d", tileFolder, scale, col);
    }
}
