package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.ch;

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
 * Topographic map of Switzerland on a Web Mercator grid of 256 px tiles, zoom levels 8 to 17,
 * served by the app's own tile server under hashed tile names.
 */
public class CH_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 8;
        parameters.scaleOfBottomZoomLevel = 17;
        // Zoom 8 tiles 132-135 by 89-91 cover 45.80 to 47.85 latitude, 5.90 to 10.50 longitude.
        parameters.xOffsetTopLevel = 132;
        parameters.yOffsetTopLevel = 89;
        parameters.numberOfTopLevelCols = 4;
        parameters.numberOfTopLevelRows = 3;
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
        mapParameters.mapID = MapID.CH_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public CH_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "ch-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 swisstopo";
        defaultScreenshotPosition = new DBPoint(46.825, 8.2);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(46.825, 8.2);

        addToInfoBundle(R.string.general_Map, "Swiss Map Raster 25", "https://www.swisstopo.admin.ch");
        addToInfoBundle(R.string.general_Copyright, "swisstopo", "https://www.swisstopo.admin.ch");

        titleResourceID = R.string.mapCH_TOPO_name;
        shortDescriptionResourceID = R.string.mapCH_TOPO_description;
        mapAccessTitleResourceID = R.string.mapCH_TOPO_access_title;
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-ch.maptiles.example/ch-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
