package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.us;

import java.io.File;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.crytpo.FilenameEncoder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZ;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

/**
 * Topographic map of United States on a Web Mercator grid of 256 px tiles, zoom levels 4 to 16,
 * served by the app's own tile server under hashed tile names.
 */
public class US_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 4;
        parameters.scaleOfBottomZoomLevel = 16;
        // Zoom 4 tiles 0-5 by 3-7 cover 0.00 to 74.02 latitude, -180.00 to -45.00 longitude: the
        // contiguous states, Alaska and Hawaii.
        parameters.xOffsetTopLevel = 0;
        parameters.yOffsetTopLevel = 3;
        parameters.numberOfTopLevelCols = 6;
        parameters.numberOfTopLevelRows = 5;
        // Web Mercator: 156543.03 m per pixel at zoom 0, halved at each zoom level.
        parameters.pixelInMeterBottomLevel = 156543.03392804097 / (1 << 16);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508.342789244, 20037508.342789244);
        parameters.maximumZoomScale = 2.0d;
        parameters.tileWidthAndHeight = 256d;
        return parameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.US_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public US_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "us-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "USGS The National Map";
        defaultScreenshotPosition = new DBPoint(36.95, -95.85);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(36.95, -95.85);

        addToInfoBundle(R.string.general_Map, "US Topo", "https://www.usgs.gov");
        addToInfoBundle(R.string.general_Copyright, "USGS", "https://www.usgs.gov");
        addToInfoBundle(R.string.general_License, "Public domain", "https://www.usgs.gov/information-policies-and-instructions/copyrights-and-credits");

        titleResourceID = R.string.mapUS_TOPO_name;
        shortDescriptionResourceID = R.string.mapUS_TOPO_description;
        mapAccessTitleResourceID = R.string.mapUS_TOPO_access_title;
        licenseDescription = "PD";
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-us.maptiles.example/us-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        return tileFolder + File.separator + filenameEncoder.encodeTileFile(scale, col, row, "png");
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        return tileFolder + File.separator + filenameEncoder.encodeTileDirectory(scale, col, row);
    }
}
