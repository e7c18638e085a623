package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.se;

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
 * Topographic map of Sweden on a Web Mercator grid of 256 px tiles, zoom levels 6 to 16,
 * served by the app's own tile server under hashed tile names.
 */
public class SE_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 6;
        parameters.scaleOfBottomZoomLevel = 16;
        // Zoom 6 tiles 33-36 by 14-20 cover 55.30 to 69.10 latitude, 10.90 to 24.20 longitude.
        parameters.xOffsetTopLevel = 33;
        parameters.yOffsetTopLevel = 14;
        parameters.numberOfTopLevelCols = 4;
        parameters.numberOfTopLevelRows = 7;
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
        mapParameters.mapID = MapID.SE_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public SE_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "se-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 Lantm\u00e4teriet";
        defaultScreenshotPosition = new DBPoint(62.2, 17.55);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(62.2, 17.55);

        addToInfoBundle(R.string.general_Map, "Topografisk webbkarta", "https://www.lantmateriet.se");
        addToInfoBundle(R.string.general_Copyright, "Lantm\u00e4teriet", "https://www.lantmateriet.se");
        addToInfoBundle(R.string.general_License, "Creative Commons 0", "https://creativecommons.org/publicdomain/zero/1.0/");

        titleResourceID = R.string.mapSE_TOPO_name;
        shortDescriptionResourceID = R.string.mapSE_TOPO_description;
        mapAccessTitleResourceID = R.string.mapSE_TOPO_access_title;
        licenseDescription = "CC\u00a00";
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-se.maptiles.example/se-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
