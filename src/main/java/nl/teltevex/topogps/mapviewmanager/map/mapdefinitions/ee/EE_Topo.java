package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.ee;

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
 * Topographic map of Estonia on a Web Mercator grid of 256 px tiles, zoom levels 7 to 16,
 * served by the app's own tile server under hashed tile names.
 */
public class EE_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 7;
        parameters.scaleOfBottomZoomLevel = 16;
        // Zoom 7 tiles 71-74 by 37-38 cover 57.50 to 59.80 latitude, 21.70 to 28.30 longitude.
        parameters.xOffsetTopLevel = 71;
        parameters.yOffsetTopLevel = 37;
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
        mapParameters.mapID = MapID.EE_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public EE_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "ee-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 Maa-amet";
        defaultScreenshotPosition = new DBPoint(58.65, 25.0);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(58.65, 25.0);

        addToInfoBundle(R.string.general_Map, "Eesti p\u00f5hikaart", "https://maaamet.ee");
        addToInfoBundle(R.string.general_Copyright, "Maa-amet", "https://maaamet.ee");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        titleResourceID = R.string.mapEE_TOPO_name;
        shortDescriptionResourceID = R.string.mapEE_TOPO_description;
        mapAccessTitleResourceID = R.string.mapEE_TOPO_access_title;
        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-ee.maptiles.example/ee-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
