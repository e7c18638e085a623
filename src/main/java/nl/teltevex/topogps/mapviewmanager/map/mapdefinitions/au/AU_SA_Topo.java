package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.au;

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
 * Topographic map of South Australia on a Web Mercator grid of 256 px tiles, zoom levels 6 to 15,
 * served by the app's own tile server under hashed tile names.
 */
public class AU_SA_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 6;
        parameters.scaleOfBottomZoomLevel = 15;
        // Zoom 6 tiles 54-57 by 36-39 cover -38.10 to -26.00 latitude, 129.00 to 141.00 longitude.
        parameters.xOffsetTopLevel = 54;
        parameters.yOffsetTopLevel = 36;
        parameters.numberOfTopLevelCols = 4;
        parameters.numberOfTopLevelRows = 4;
        // Web Mercator: 156543.03 m per pixel at zoom 0, halved at each zoom level.
        parameters.pixelInMeterBottomLevel = 156543.03392804097 / (1 << 15);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508.342789244, 20037508.342789244);
        parameters.maximumZoomScale = 2.0d;
        parameters.tileWidthAndHeight = 256d;
        return parameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.AU_SOUTH_AUSTRALIA_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public AU_SA_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "au-sa-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 Government of South Australia " + getYear();
        defaultScreenshotPosition = new DBPoint(-32.05, 135.0);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(-32.05, 135.0);

        addToInfoBundle(R.string.general_Map, "South Australia Topographic Map", "https://location.sa.gov.au");
        addToInfoBundle(R.string.general_Copyright, "Government of South Australia", "https://location.sa.gov.au");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        titleResourceID = R.string.mapAU_SOUTH_AUSTRALIA_TOPO_name;
        shortDescriptionResourceID = R.string.mapAU_SOUTH_AUSTRALIA_TOPO_description;
        mapAccessTitleResourceID = R.string.mapAU_SOUTH_AUSTRALIA_TOPO_access_title;
        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-au.maptiles.example/sa-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
