/*
 * Describes the Faroe Islands aerial imagery layer. The static builders fix the Web Mercator tile
 * grid and the map ID before the constructor runs, and the constructor then fills the attribution,
 * license and screenshot fields. The text getters combine the country name with shared aerial
 * templates. The server URL, the cache file and the cache folder are all derived from the same
 * zoom, column and row, and the version is unused.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.fo;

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
 * Aerial imagery of Faroe Islands on a Web Mercator grid of 256 px tiles, zoom levels 9 to 18,
 * fetched by zoom, column and row and cached under tileFolder in the same layout.
 */
public class FO_Aerial extends BaseMapXYZ {

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 9;
        // There are ten zoom levels, 9 through 18. The divisor 1 << 18 = 262144 gives about 0.597
        // m per pixel at zoom 18.
        parameters.scaleOfBottomZoomLevel = 18;
        // Zoom 9 tiles 244-247 by 141-144 cover 61.27 to 62.59 latitude, -8.44 to -5.63 longitude.
        parameters.xOffsetTopLevel = 244;
        parameters.yOffsetTopLevel = 141;
        parameters.numberOfTopLevelCols = 4;
        // The grid is 4 by 4, or 16 top-level tiles. Nine halvings down to zoom 18 make the grid
        // 2048 tiles on each side.
        parameters.numberOfTopLevelRows = 4;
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
        mapParameters.mapID = MapID.FO_AERIAL;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public FO_Aerial() {
        // super() must come first, so its arguments come from static methods rather than instance
        // state.
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "fo-aerial";
        meanTileSizeInMB = 0.05f;
        hasTileUpdateInformation = false;
        copyright = "Loftmyndir \u00a9 Umhv\u00f8rvisstovan";
        defaultScreenshotPosition = new DBPoint(61.9, -6.975);
        defaultScreenshotScale = 0.4d;
        // The point is latitude, then longitude: -6.975 lies within the grid's -8.44 to -5.63
        // longitude span.
        mapCenterWGS = new DBPoint(61.9, -6.975);

        addToInfoBundle(R.string.general_Map, "Loftmyndir", "https://www.us.fo");
        addToInfoBundle(R.string.general_Copyright, "Umhv\u00f8rvisstovan", "https://www.us.fo");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    @Override
    public String getTitle(Resources resources) {
        // The title is composed at call time from two resources joined by a space, not taken from
        // a title resource ID.
        return resources.getString(R.string.countryName_FO) + " " + resources.getString(R.string.map_aerialImagery);
    }

    @Override
    public String getShortDescription(Resources resources) {
        return resources.getString(R.string.map_Aerial_description, resources.getString(R.string.countryName_FO)) + " "
                + resources.getString(R.string.mapDesc_detailed);
    }

    @Override
    public String getMapAccessTitle(Resources resources) {
        // The country name is the format argument of the shared access-title template.
        return resources.getString(R.string.map_access_title, resources.getString(R.string.countryName_FO));
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        // For example, scale 9, col 245, row 142 gives .../fo-aerial/9/245/142.jpg. Locale.US
        // keeps the digits ASCII.
        return String.format(Locale.US, "https://tiles-fo.aerial.example/fo-aerial/%d/%d/%d.jpg", scale, col, row);
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        // This uses the same zoom/column/row layout as the URL, with '/' rather than
        // File.separator.
        return String.format(Locale.US, "%s/%d/%d/%d.jpg", tileFolder, scale, col, row);
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        // This returns fo-aerial/9/245, the parent folder of the file name above. The two methods
        // must change together.
        return String.format(Locale.US, "%s/%d/%d", tileFolder, scale, col);
    }
}
