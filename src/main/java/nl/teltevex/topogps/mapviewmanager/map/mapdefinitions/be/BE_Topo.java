package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.be;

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
 * Topographic map of Belgium on a Web Mercator grid of 256 px tiles, zoom levels 8 to 17,
 * served by the app's own tile server under hashed tile names.
 */
public class BE_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 8;
        parameters.scaleOfBottomZoomLevel = 17;
        // Zoom 8 tiles 129-132 by 85-87 cover 49.49 to 51.51 latitude, 2.54 to 6.41 longitude.
        parameters.xOffsetTopLevel = 129;
        parameters.yOffsetTopLevel = 85;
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
        mapParameters.mapID = MapID.BE_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public BE_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "be-topo";
        meanTileSizeInMB = 0.03f;
        payPerTileBaseLevel = 4;
        copyright = "\u00a9 NGI-IGN";
        defaultScreenshotPosition = new DBPoint(50.5, 4.475);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(50.5, 4.475);

        addToInfoBundle(R.string.general_Map, "Top10R", "https://www.ngi.be");
        addToInfoBundle(R.string.general_Copyright, "NGI-IGN", "https://www.ngi.be");

        titleResourceID = R.string.mapBE_TOPO_name;
        shortDescriptionResourceID = R.string.mapBE_TOPO_description;
        mapAccessTitleResourceID = R.string.mapBE_TOPO_access_title;
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-be.maptiles.example/be-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
