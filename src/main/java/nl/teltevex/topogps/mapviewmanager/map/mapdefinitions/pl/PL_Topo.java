package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.pl;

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
 * Topographic map of Poland on a Web Mercator grid of 256 px tiles, zoom levels 6 to 16,
 * served by the app's own tile server under hashed tile names.
 */
public class PL_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 6;
        parameters.scaleOfBottomZoomLevel = 16;
        // Zoom 6 tiles 34-36 by 20-21 cover 49.00 to 54.90 latitude, 14.10 to 24.20 longitude.
        parameters.xOffsetTopLevel = 34;
        parameters.yOffsetTopLevel = 20;
        parameters.numberOfTopLevelCols = 3;
        parameters.numberOfTopLevelRows = 2;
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
        mapParameters.mapID = MapID.PL_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public PL_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "pl-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 G\u0142\u00f3wny Urz\u0105d Geodezji i Kartografii";
        defaultScreenshotPosition = new DBPoint(51.95, 19.15);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(51.95, 19.15);

        addToInfoBundle(R.string.general_Map, "BDOT10k", "https://www.gov.pl/web/gugik");
        addToInfoBundle(R.string.general_Copyright, "GUGiK", "https://www.gov.pl/web/gugik");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        titleResourceID = R.string.mapPL_TOPO_name;
        shortDescriptionResourceID = R.string.mapPL_TOPO_description;
        mapAccessTitleResourceID = R.string.mapPL_TOPO_access_title;
        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-pl.maptiles.example/pl-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
