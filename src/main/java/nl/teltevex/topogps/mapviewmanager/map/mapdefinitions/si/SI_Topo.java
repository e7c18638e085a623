package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.si;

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
 * Topographic map of Slovenia on a Web Mercator grid of 256 px tiles, zoom levels 8 to 17,
 * served by the app's own tile server under hashed tile names.
 */
public class SI_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 8;
        parameters.scaleOfBottomZoomLevel = 17;
        // Zoom 8 tiles 137-139 by 90-91 cover 45.40 to 46.90 latitude, 13.30 to 16.60 longitude.
        parameters.xOffsetTopLevel = 137;
        parameters.yOffsetTopLevel = 90;
        parameters.numberOfTopLevelCols = 3;
        parameters.numberOfTopLevelRows = 2;
        // Web Mercator: 156543.03 m per pixel at zoom 0, halved at each zoom level.
        parameters.pixelInMeterBottomLevel = 156543.03392804097 / (1 << 17);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508.342789244, 20037508.342789244);
        parameters.maximumZoomScale = 2.0d;
        parameters.tileWidthAndHeight = 256d;
        return parameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.SI_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public SI_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "si-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 GURS";
        defaultScreenshotPosition = new DBPoint(46.15, 14.95);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(46.15, 14.95);

        addToInfoBundle(R.string.general_Map, "DTK 25", "https://www.e-prostor.gov.si");
        addToInfoBundle(R.string.general_Copyright, "GURS", "https://www.e-prostor.gov.si");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        titleResourceID = R.string.mapSI_TOPO_name;
        shortDescriptionResourceID = R.string.mapSI_TOPO_description;
        mapAccessTitleResourceID = R.string.mapSI_TOPO_access_title;
        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-si.maptiles.example/si-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
