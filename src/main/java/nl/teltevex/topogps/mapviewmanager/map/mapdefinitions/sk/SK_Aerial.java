/*
 * Defines Slovak aerial imagery as a Web Mercator XYZ map whose tiles are addressed by plain zoom,
 * column and row numbers. The two static builders pass the tile grid and the map identity to the
 * base constructor, and the constructor then sets display and attribution fields. The server URL
 * and both cache paths share the same zoom/column/row layout, so each downloaded tile maps
 * directly to one local file and its directory. Title, description and access title are built at
 * runtime from shared country-name and aerial-imagery strings.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.sk;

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
 * Aerial imagery of Slovakia on a Web Mercator grid of 256 px tiles, zoom levels 7 to 18,
 * fetched by zoom, column and row and cached under tileFolder in the same layout.
 */
public class SK_Aerial extends BaseMapXYZ {

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 7;
        parameters.scaleOfBottomZoomLevel = 18;
        // Zoom 7 tiles 69-72 by 43-44 cover 47.70 to 49.65 latitude, 16.80 to 22.60 longitude.
        parameters.xOffsetTopLevel = 69;
        parameters.yOffsetTopLevel = 43;
        // Four columns by two rows gives 8 tiles at zoom 7. Each deeper level doubles both counts,
        // so zoom 18, eleven levels down, spans 4*2048 by 2*2048 tiles.
        parameters.numberOfTopLevelCols = 4;
        parameters.numberOfTopLevelRows = 2;
        // Web Mercator: 156543.03 m per pixel at zoom 0, halved at each zoom level.
        parameters.pixelInMeterBottomLevel = 156543.03392804097 / (1 << 18);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        // Column and row indices count from this corner, the top-left of the Web Mercator square
        // at ±20037508.34 m.
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508.342789244, 20037508.342789244);
        parameters.maximumZoomScale = 0.8d;
        parameters.tileScaleFactor = 2d;
        parameters.tileWidthAndHeight = 256d;
        return parameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.SK_AERIAL;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public SK_Aerial() {
        // The builders are static because they run inside the super call, before the instance
        // exists.
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "sk-aerial";
        meanTileSizeInMB = 0.05f;
        hasTileUpdateInformation = false;
        copyright = "Ortofotomozaika \u00a9 \u00daGKK SR";
        defaultScreenshotPosition = new DBPoint(48.675, 19.7);
        defaultScreenshotScale = 0.4d;
        mapCenterWGS = new DBPoint(48.675, 19.7);

        addToInfoBundle(R.string.general_Map, "Ortofotomozaika", "https://www.geoportal.sk");
        addToInfoBundle(R.string.general_Copyright, "\u00daGKK SR", "https://www.geoportal.sk");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    @Override
    public String getTitle(Resources resources) {
        // Joins the country name and the aerial-imagery label with a single space.
        return resources.getString(R.string.countryName_SK) + " " + resources.getString(R.string.map_aerialImagery);
    }

    @Override
    public String getShortDescription(Resources resources) {
        // The country name fills the format argument of the aerial description, and the
        // detailed-description text follows after a space.
        return resources.getString(R.string.map_Aerial_description, resources.getString(R.string.countryName_SK)) + " "
                + resources.getString(R.string.mapDesc_detailed);
    }

    @Override
    public String getMapAccessTitle(Resources resources) {
        return resources.getString(R.string.map_access_title, resources.getString(R.string.countryName_SK));
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        // Locale.US keeps the %d output in ASCII digits whatever the device locale is, so URLs and
        // paths stay the same everywhere. The version argument is ignored.
        return String.format(Locale.US, "https://tiles-sk.aerial.example/sk-aerial/%d/%d/%d.jpg", scale, col, row);
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        // For example, scale 10, col 560 and row 350 give "sk-aerial/10/560/350.jpg".
        return String.format(Locale.US, "%s/%d/%d/%d.jpg", tileFolder, scale, col, row);
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        // Leaves out the row, which yields the parent directory of the localTileFileName path:
        // "sk-aerial/10/560" for the example above.
        return String.format(Locale.US, "%s/%d/%d", tileFolder, scale, col);
    }
}
