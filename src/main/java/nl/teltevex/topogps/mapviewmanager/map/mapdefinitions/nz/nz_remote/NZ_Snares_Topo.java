package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote;

import android.content.res.Resources;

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
 * Topographic map of the Snares Islands, part of the New Zealand topo maps on a Web Mercator grid of 256 px tiles, zoom levels 7 to 15,
 * served by the app's own tile server under hashed tile names.
 */
public class NZ_Snares_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 7;
        parameters.scaleOfBottomZoomLevel = 15;
        // Zoom 7 tiles 123-123 by 83-83 cover -48.10 to -47.95 latitude, 166.50 to 166.65 longitude.
        parameters.xOffsetTopLevel = 123;
        parameters.yOffsetTopLevel = 83;
        parameters.numberOfTopLevelCols = 1;
        parameters.numberOfTopLevelRows = 1;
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
        mapParameters.mapID = MapID.NZ_TOPO_SNARES;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public NZ_Snares_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "nz-snares-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "Topo50/250 " + Character.toString((char)169) + " LINZ";
        defaultScreenshotPosition = new DBPoint(-48.025, 166.575);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(-48.025, 166.575);

        addToInfoBundle(R.string.general_Map, "Topo50", "http://www.linz.govt.nz/topography/topo-maps/topo50");
        addToInfoBundle(R.string.general_Copyright, "LINZ", "http://www.linz.govt.nz/");
        addToInfoBundle(R.string.general_License, "Creative Commons BY", "http://creativecommons.org/licenses/by/3.0");

        titleResourceID = R.string.mapNZ_TOPO_name;
        shortDescriptionResourceID = R.string.mapNZ_TOPO_description;
        mapAccessTitleResourceID = R.string.mapNZ_TOPO_access_title;
        licenseDescription = "CC\u2011BY\u00a03.0";
        legendFilename = "NZ/NewZealandTopoLegend.jpg";
    }

    /**
     * Returns a fixed English string, like the other remote island maps.
     */
    @Override
    public String getTitle(Resources resources) {
        return "Snares Islands";
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-nz.tilehost.example/nz-topo/snares/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
