package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.us;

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
 * Aerial imagery of United States on a Web Mercator grid of 256 px tiles, zoom levels 4 to 17,
 * fetched by zoom, column and row and cached under tileFolder in the same layout.
 */
public class US_Aerial extends BaseMapXYZ {

    /**
     * Static because it runs inside the super() call. At zoom 17 the 6 by 5 block of zoom-4 tiles
     * splits into 2^13 = 8192 tiles a side, giving 49152 columns by 40960 rows.
     */
    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 4;
        parameters.scaleOfBottomZoomLevel = 17;
        // Zoom 4 tiles 0-5 by 3-7 cover 0.00 to 74.02 latitude, -180.00 to -45.00 longitude: the
        // contiguous states, Alaska and Hawaii.
        parameters.xOffsetTopLevel = 0;
        parameters.yOffsetTopLevel = 3;
        parameters.numberOfTopLevelCols = 6;
        parameters.numberOfTopLevelRows = 5;
        // Web Mercator: 156543.03 m per pixel at zoom 0, halved at each zoom level.
        parameters.pixelInMeterBottomLevel = 156543.03392804097 / (1 << 17);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508.342789244, 20037508.342789244);
        // This is 0.8 here against 2.0 in the topographic maps; those maps do not set
        // tileScaleFactor at all.
        parameters.maximumZoomScale = 0.8d;
        parameters.tileScaleFactor = 2d;
        parameters.tileWidthAndHeight = 256d;
        return parameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.US_AERIAL;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public US_Aerial() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "us-aerial";
        meanTileSizeInMB = 0.05f;
        // Set to false here, while the topographic maps leave this field at its inherited value.
        hasTileUpdateInformation = false;
        copyright = "USGS The National Map: Orthoimagery";
        defaultScreenshotPosition = new DBPoint(36.95, -95.85);
        defaultScreenshotScale = 0.4d;
        mapCenterWGS = new DBPoint(36.95, -95.85);

        addToInfoBundle(R.string.general_Map, "NAIP Orthoimagery", "https://www.usgs.gov");
        addToInfoBundle(R.string.general_Copyright, "USGS", "https://www.usgs.gov");
        addToInfoBundle(R.string.general_License, "Public domain", "https://www.usgs.gov/information-policies-and-instructions/copyrights-and-credits");

        licenseDescription = "PD";
    }

    @Override
    public String getTitle(Resources resources) {
        // Assembled on each call from the country name and the aerial-imagery string with a space
        // between, so it follows the locale of the Resources passed in.
        return resources.getString(R.string.countryName_US) + " " + resources.getString(R.string.map_aerialImagery);
    }

    @Override
    public String getShortDescription(Resources resources) {
        // The country name fills the one format argument of the aerial description, and then a
        // space and the detailed-description sentence are appended.
        return resources.getString(R.string.map_Aerial_description, resources.getString(R.string.countryName_US)) + " "
                + resources.getString(R.string.mapDesc_detailed);
    }

    @Override
    public String getMapAccessTitle(Resources resources) {
        // The access title is a format string whose one argument is the country name.
        return resources.getString(R.string.map_access_title, resources.getString(R.string.countryName_US));
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        // Locale.US keeps the numbers in ASCII digits whatever the device locale, and the version
        // argument is unused. Zoom 12, column 1205, row 1539 ends the URL with 12/1205/1539.jpg.
        return String.format(Locale.US, "https://tiles-us.aerial.example/us-aerial/%d/%d/%d.jpg", scale, col, row);
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        // Mirrors the server path under tileFolder: the same tile becomes
        // us-aerial/12/1205/1539.jpg, inside the directory that localTileFileDirectory returns.
        return String.format(Locale.US, "%s/%d/%d/%d.jpg", tileFolder, scale, col, row);
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        // The row is left out because it forms the file name: zoom 12, column 1205 gives
        // us-aerial/12/1205 for every row of that column.
        return String.format(Locale.US, "%s/%d/%d", tileFolder, scale, col);
    }
}
