package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.sk;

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
 * Topographic map of Slovakia on a Web Mercator grid of 256 px tiles, zoom levels 7 to 16,
 * served by the app's own tile server under hashed tile names.
 */
public class SK_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 7;
        parameters.scaleOfBottomZoomLevel = 16;
        // Zoom 7 tiles 69-72 by 43-44 cover 47.70 to 49.65 latitude, 16.80 to 22.60 longitude.
        parameters.xOffsetTopLevel = 69;
        parameters.yOffsetTopLevel = 43;
        parameters.numberOfTopLevelCols = 4;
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
        mapParameters.mapID = MapID.SK_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public SK_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "sk-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 \u00daGKK SR";
        defaultScreenshotPosition = new DBPoint(48.675, 19.7);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(48.675, 19.7);

        addToInfoBundle(R.string.general_Map, "ZB GIS", "https://www.geoportal.sk");
        addToInfoBundle(R.string.general_Copyright, "\u00daGKK SR", "https://www.geoportal.sk");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        titleResourceID = R.string.mapSK_TOPO_name;
        shortDescriptionResourceID = R.string.mapSK_TOPO_description;
        mapAccessTitleResourceID = R.string.mapSK_TOPO_access_title;
        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-sk.maptiles.example/sk-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
