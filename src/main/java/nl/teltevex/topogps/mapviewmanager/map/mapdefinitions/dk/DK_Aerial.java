/*
 * Describes the Danish aerial imagery layer. Two static builders set up the tile grid and the map
 * identity, and the constructor passes them to BaseMapXYZ before it fills in the display,
 * attribution and cache fields. The title and descriptions are built from resources each time they
 * are asked for. The three tile methods turn a zoom, column and row into a server URL, a cache
 * path and that path's parent folder, and none of them uses the version.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.dk;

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
 * Aerial imagery of Denmark on a Web Mercator grid of 256 px tiles, zoom levels 7 to 18,
 * fetched by zoom, column and row and cached under tileFolder in the same layout.
 */
public class DK_Aerial extends BaseMapXYZ {

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 7;
        // There are twelve zoom levels, 7 through 18. At zoom 18 the divisor 1 << 18 is 262144,
        // which gives about 0.597 m per pixel, so a 256 px tile covers about 153 m.
        parameters.scaleOfBottomZoomLevel = 18;
        // Zoom 7 tiles 66-69 by 38-40 cover 54.50 to 57.80 latitude, 8.00 to 15.20 longitude.
        parameters.xOffsetTopLevel = 66;
        parameters.yOffsetTopLevel = 38;
        // At zoom 7 the grid is 4 by 3, or 12 tiles: columns 66 to 69 and rows 38 to 40.
        parameters.numberOfTopLevelCols = 4;
        parameters.numberOfTopLevelRows = 3;
        // Web Mercator: 156543.03 m per pixel at zoom 0, halved at each zoom level.
        parameters.pixelInMeterBottomLevel = 156543.03392804097 / (1 << 18);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508.342789244, 20037508.342789244);
        parameters.maximumZoomScale = 0.8d;
        parameters.tileScaleFactor = 2d;
        parameters.tileWidthAndHeight = 256d;
        return parameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.DK_AERIAL;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public DK_Aerial() {
        // The builders are static because the arguments to super() cannot use the instance before
        // it exists.
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "dk-aerial";
        meanTileSizeInMB = 0.05f;
        hasTileUpdateInformation = false;
        copyright = "Ortofoto \u00a9 SDFI " + getYear();
        defaultScreenshotPosition = new DBPoint(56.15, 11.6);
        defaultScreenshotScale = 0.4d;
        // The point is latitude first, then longitude: 56.15 lies inside the 54.50 to 57.80
        // latitude band of the grid.
        mapCenterWGS = new DBPoint(56.15, 11.6);

        addToInfoBundle(R.string.general_Map, "Ortofoto", "https://sdfi.dk");
        addToInfoBundle(R.string.general_Copyright, "SDFI", "https://sdfi.dk");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    @Override
    public String getTitle(Resources resources) {
        // No titleResourceID is set, so the title is built here from the country name and the
        // aerial-imagery string, joined by one space.
        return resources.getString(R.string.countryName_DK) + " " + resources.getString(R.string.map_aerialImagery);
    }

    @Override
    public String getShortDescription(Resources resources) {
        return resources.getString(R.string.map_Aerial_description, resources.getString(R.string.countryName_DK)) + " "
                + resources.getString(R.string.mapDesc_detailed);
    }

    @Override
    public String getMapAccessTitle(Resources resources) {
        return resources.getString(R.string.map_access_title, resources.getString(R.string.countryName_DK));
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        // Locale.US keeps %d in ASCII digits, which some device locales would change. For example,
        // scale 18, col 140000, row 80000 gives .../dk-aerial/18/140000/80000.jpg.
        return String.format(Locale.US, "https://tiles-dk.aerial.example/dk-aerial/%d/%d/%d.jpg", scale, col, row);
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        return String.format(Locale.US, "%s/%d/%d/%d.jpg", tileFolder, scale, col, row);
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        // The path stops at the column, as in dk-aerial/18/140000, which is the parent folder of
        // the file name above. Change both methods together.
        return String.format(Locale.US, "%s/%d/%d", tileFolder, scale, col);
    }
}
