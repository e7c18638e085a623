/*
 * Describes the Spanish aerial imagery layer. Static builders supply the grid geometry and the map
 * identity to BaseMapXYZ, and the constructor then sets the cache folder, the attribution and the
 * screenshot position. The title and descriptions are composed from resources with the country
 * name as the variable part. Tile coordinates map directly onto both the server URL and the cache
 * path, which share one zoom/column/row layout.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.es;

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
 * Aerial imagery of Spain on a Web Mercator grid of 256 px tiles, zoom levels 6 to 18,
 * fetched by zoom, column and row and cached under tileFolder in the same layout.
 */
public class ES_Aerial extends BaseMapXYZ {

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 6;
        // There are thirteen zoom levels, 6 through 18. Twelve halvings below zoom 6 make each
        // top-level tile 4096 tiles wide at zoom 18.
        parameters.scaleOfBottomZoomLevel = 18;
        // Zoom 6 tiles 28-32 by 23-26 cover 27.06 to 45.09 latitude, -22.50 to 5.63 longitude: the
        // mainland, the Balearic and the Canary Islands.
        parameters.xOffsetTopLevel = 28;
        parameters.yOffsetTopLevel = 23;
        parameters.numberOfTopLevelCols = 5;
        // The grid is 5 by 4, or 20 top-level tiles: columns 28 to 32 and rows 23 to 26.
        parameters.numberOfTopLevelRows = 4;
        // Web Mercator: 156543.03 m per pixel at zoom 0, halved at each zoom level.
        parameters.pixelInMeterBottomLevel = 156543.03392804097 / (1 << 18);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        // This is the top-left corner of the Web Mercator world in meters, x then y, and column
        // and row numbers count from it.
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508.342789244, 20037508.342789244);
        parameters.maximumZoomScale = 0.8d;
        parameters.tileScaleFactor = 2d;
        parameters.tileWidthAndHeight = 256d;
        return parameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.ES_AERIAL;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public ES_Aerial() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "es-aerial";
        meanTileSizeInMB = 0.05f;
        hasTileUpdateInformation = false;
        copyright = "PNOA \u00a9 Instituto Geogr\u00e1fico Nacional";
        defaultScreenshotPosition = new DBPoint(39.85, -2.5);
        defaultScreenshotScale = 0.4d;
        // Unlike the meter corner above, this point is latitude, then longitude.
        mapCenterWGS = new DBPoint(39.85, -2.5);

        addToInfoBundle(R.string.general_Map, "PNOA", "https://pnoa.ign.es");
        addToInfoBundle(R.string.general_Copyright, "Instituto Geogr\u00e1fico Nacional", "https://www.ign.es");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        // The non-breaking hyphen and the no-break space keep the license label from wrapping
        // across lines.
        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.countryName_ES) + " " + resources.getString(R.string.map_aerialImagery);
    }

    @Override
    public String getShortDescription(Resources resources) {
        // The country name fills the placeholder of the shared aerial description template, and
        // the detail sentence is appended after a space.
        return resources.getString(R.string.map_Aerial_description, resources.getString(R.string.countryName_ES)) + " "
                + resources.getString(R.string.mapDesc_detailed);
    }

    @Override
    public String getMapAccessTitle(Resources resources) {
        return resources.getString(R.string.map_access_title, resources.getString(R.string.countryName_ES));
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        // Locale.US keeps the numbers in ASCII digits. For example, scale 6, col 30, row 24 gives
        // .../es-aerial/6/30/24.jpg, and the version is ignored.
        return String.format(Locale.US, "https://tiles-es.aerial.example/es-aerial/%d/%d/%d.jpg", scale, col, row);
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        // This mirrors the server path under tileFolder with '/' separators, giving
        // es-aerial/6/30/24.jpg for the same call.
        return String.format(Locale.US, "%s/%d/%d/%d.jpg", tileFolder, scale, col, row);
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        // The path ends at the column folder, es-aerial/6/30, which must stay the parent of the
        // file name above.
        return String.format(Locale.US, "%s/%d/%d", tileFolder, scale, col);
    }
}
