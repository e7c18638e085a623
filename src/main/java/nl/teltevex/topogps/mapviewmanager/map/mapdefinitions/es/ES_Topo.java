package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.es;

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
 * Topographic map of Spain on a Web Mercator grid of 256 px tiles, zoom levels 6 to 16,
 * served by the app's own tile server under hashed tile names.
 */
public class ES_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 6;
        parameters.scaleOfBottomZoomLevel = 16;
        // Zoom 6 tiles 28-32 by 23-26 cover 27.06 to 45.09 latitude, -22.50 to 5.63 longitude: the
        // mainland, the Balearic and the Canary Islands.
        parameters.xOffsetTopLevel = 28;
        parameters.yOffsetTopLevel = 23;
        parameters.numberOfTopLevelCols = 5;
        parameters.numberOfTopLevelRows = 4;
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
        mapParameters.mapID = MapID.ES_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public ES_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "es-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 Instituto Geogr\u00e1fico Nacional";
        defaultScreenshotPosition = new DBPoint(39.85, -2.5);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(39.85, -2.5);

        addToInfoBundle(R.string.general_Map, "MTN25", "https://www.ign.es");
        addToInfoBundle(R.string.general_Copyright, "Instituto Geogr\u00e1fico Nacional", "https://www.ign.es");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        titleResourceID = R.string.mapES_TOPO_name;
        shortDescriptionResourceID = R.string.mapES_TOPO_description;
        mapAccessTitleResourceID = R.string.mapES_TOPO_access_title;
        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-es.maptiles.example/es-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
