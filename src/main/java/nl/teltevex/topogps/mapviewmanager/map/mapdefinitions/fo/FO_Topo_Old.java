package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.fo;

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
 * Topographic map of Faroe Islands on a Web Mercator grid of 256 px tiles, zoom levels 9 to 16,
 * served by the app's own tile server under hashed tile names.
 */
public class FO_Topo_Old extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 9;
        parameters.scaleOfBottomZoomLevel = 16;
        // Zoom 9 tiles 244-247 by 141-144 cover 61.27 to 62.59 latitude, -8.44 to -5.63 longitude.
        parameters.xOffsetTopLevel = 244;
        parameters.yOffsetTopLevel = 141;
        parameters.numberOfTopLevelCols = 4;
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
        mapParameters.mapID = MapID.FO_TOPO_OLD;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public FO_Topo_Old() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "fo-topo-old";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 Umhv\u00f8rvisstovan";
        defaultScreenshotPosition = new DBPoint(61.9, -6.975);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(61.9, -6.975);

        addToInfoBundle(R.string.general_Map, "Topografisk kort (old edition)", "https://www.us.fo");
        addToInfoBundle(R.string.general_Copyright, "Umhv\u00f8rvisstovan", "https://www.us.fo");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        titleResourceID = R.string.mapFO_TOPO_OLD_name;
        shortDescriptionResourceID = R.string.mapFO_TOPO_OLD_description;
        mapAccessTitleResourceID = R.string.mapFO_TOPO_OLD_access_title;
        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-fo.maptiles.example/fo-topo-old/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
