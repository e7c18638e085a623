package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.at;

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
 * Topographic map of Austria on a Web Mercator grid of 256 px tiles, zoom levels 7 to 16,
 * served by the app's own tile server under hashed tile names.
 */
public class AT_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 7;
        parameters.scaleOfBottomZoomLevel = 16;
        // Zoom 7 tiles 67-70 by 43-45 cover 46.30 to 49.10 latitude, 9.50 to 17.20 longitude.
        parameters.xOffsetTopLevel = 67;
        parameters.yOffsetTopLevel = 43;
        parameters.numberOfTopLevelCols = 4;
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
        mapParameters.mapID = MapID.AT_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public AT_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "at-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 basemap.at";
        defaultScreenshotPosition = new DBPoint(47.7, 13.35);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(47.7, 13.35);

        addToInfoBundle(R.string.general_Map, "basemap.at", "https://basemap.at");
        addToInfoBundle(R.string.general_Copyright, "basemap.at", "https://basemap.at");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        titleResourceID = R.string.mapAT_TOPO_name;
        shortDescriptionResourceID = R.string.mapAT_TOPO_description;
        mapAccessTitleResourceID = R.string.mapAT_TOPO_access_title;
        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-at.maptiles.example/at-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
