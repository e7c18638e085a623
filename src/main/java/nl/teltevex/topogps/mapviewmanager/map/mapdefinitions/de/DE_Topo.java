package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.de;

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
 * Topographic map of Germany on a Web Mercator grid of 256 px tiles, zoom levels 6 to 16,
 * served by the app's own tile server under hashed tile names.
 */
public class DE_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 6;
        parameters.scaleOfBottomZoomLevel = 16;
        // Zoom 6 tiles 33-34 by 20-22 cover 47.20 to 55.10 latitude, 5.80 to 15.10 longitude.
        parameters.xOffsetTopLevel = 33;
        parameters.yOffsetTopLevel = 20;
        parameters.numberOfTopLevelCols = 2;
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
        mapParameters.mapID = MapID.DE_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public DE_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "de-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 GeoBasis-DE / BKG " + getYear();
        defaultScreenshotPosition = new DBPoint(51.15, 10.45);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(51.15, 10.45);

        addToInfoBundle(R.string.general_Map, "DTK25", "https://www.bkg.bund.de");
        addToInfoBundle(R.string.general_Copyright, "GeoBasis-DE / BKG", "https://www.bkg.bund.de");

        titleResourceID = R.string.mapDE_TOPO_name;
        shortDescriptionResourceID = R.string.mapDE_TOPO_description;
        mapAccessTitleResourceID = R.string.mapDE_TOPO_access_title;
        legendFilename = "DE/DELegend.png";

        // The regional maps drawn in this map, each with its own copyright and title.
        addSubMap(new DE_BY_Topo());
        addSubMap(new DE_NS_Topo());
        addSubMap(new DE_NW_Topo());
        addSubMap(new DE_RP_Topo());
        addSubMap(new DE_TH_Topo());
        addSubMap(new DE_BKG_Topo());
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-de.maptiles.example/de-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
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
