package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.uk;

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
 * Topographic map of Isle of Man on a Web Mercator grid of 256 px tiles, zoom levels 9 to 17,
 * served by the app's own tile server under hashed tile names.
 */
public class IM_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 9;
        parameters.scaleOfBottomZoomLevel = 17;
        // Zoom 9 tiles 249-249 by 163-164 cover 53.75 to 54.57 latitude, -4.92 to -4.22 longitude.
        parameters.xOffsetTopLevel = 249;
        parameters.yOffsetTopLevel = 163;
        parameters.numberOfTopLevelCols = 1;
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
        mapParameters.mapID = MapID.IM_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public IM_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "im-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 Isle of Man Government";
        defaultScreenshotPosition = new DBPoint(54.225, -4.575);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(54.225, -4.575);

        addToInfoBundle(R.string.general_Map, "Isle of Man 1:25 000", "https://www.gov.im");
        addToInfoBundle(R.string.general_Copyright, "Isle of Man Government", "https://www.gov.im");

        titleResourceID = R.string.mapIM_TOPO_name;
        shortDescriptionResourceID = R.string.mapIM_TOPO_description;
        mapAccessTitleResourceID = R.string.mapIM_TOPO_access_title;
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-im.maptiles.example/im-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
