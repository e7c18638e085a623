package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.fr;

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
 * Topographic map of France on a Web Mercator grid of 256 px tiles, zoom levels 6 to 16,
 * served by the app's own tile server under hashed tile names.
 */
public class FR_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 6;
        parameters.scaleOfBottomZoomLevel = 16;
        // Zoom 6 tiles 31-33 by 21-23 cover 41.30 to 51.10 latitude, -5.20 to 9.60 longitude.
        parameters.xOffsetTopLevel = 31;
        parameters.yOffsetTopLevel = 21;
        parameters.numberOfTopLevelCols = 3;
        parameters.numberOfTopLevelRows = 3;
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
        mapParameters.mapID = MapID.FR_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public FR_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "fr-topo";
        meanTileSizeInMB = 0.03f;
        payPerTileBaseLevel = 4;
        copyright = "\u00a9 IGN";
        defaultScreenshotPosition = new DBPoint(46.2, 2.2);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(46.2, 2.2);

        addToInfoBundle(R.string.general_Map, "SCAN 25", "https://www.ign.fr");
        addToInfoBundle(R.string.general_Copyright, "IGN", "https://www.ign.fr");

        titleResourceID = R.string.mapFR_TOPO_name;
        shortDescriptionResourceID = R.string.mapFR_TOPO_description;
        mapAccessTitleResourceID = R.string.mapFR_TOPO_access_title;
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-fr.maptiles.example/fr-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
