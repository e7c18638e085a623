/*
 * Defines the topographic map of Japan on a Web Mercator grid of 256-pixel tiles, zoom 5 to 16,
 * with a fixed legend. The static helpers give the base class its grid and map identity, and the
 * constructor sets resource IDs for the title and descriptions rather than overriding the getters.
 * A tile's zoom, column and row pass through one encoder instance. The server URL and the local
 * file both use encodeTileFile with the same arguments, and the cache directory comes from
 * encodeTileDirectory.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.jp;

import java.io.File;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.crytpo.FilenameEncoder;
import nl.teltevex.topogps.mapinfo.legend.Legend;
import nl.teltevex.topogps.mapinfo.legend.definitions.LegendJP25;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZ;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

/**
 * Topographic map of Japan on a Web Mercator grid of 256 px tiles, zoom levels 5 to 16,
 * served by the app's own tile server under hashed tile names.
 */
public class JP_Topo extends BaseMapXYZ {

    /**
     * One instance per map object. All three path methods share it, so tile names stay consistent
     * between the download and the cache.
     */
    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    /**
     * The bottom level is 16, not 18 as in the aerial grid: 156543.03 / 2^16 ≈ 2.389 m per pixel.
     */
    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 5;
        parameters.scaleOfBottomZoomLevel = 16;
        // Zoom 5 tiles 26-29 by 11-13 cover 21.94 to 48.92 latitude, 112.50 to 157.50 longitude, so
        // Minamitorishima too.
        parameters.xOffsetTopLevel = 26;
        parameters.yOffsetTopLevel = 11;
        // A 4 by 3 block gives 12 tiles at zoom 5. Eleven levels deeper, each count grows by 2048,
        // so zoom 16 spans columns 53248 to 61439.
        parameters.numberOfTopLevelCols = 4;
        parameters.numberOfTopLevelRows = 3;
        // Web Mercator: 156543.03 m per pixel at zoom 0, halved at each zoom level.
        parameters.pixelInMeterBottomLevel = 156543.03392804097 / (1 << 16);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508.342789244, 20037508.342789244);
        // This value is 2.0, where the aerial grid uses 0.8.
        parameters.maximumZoomScale = 2.0d;
        parameters.tileWidthAndHeight = 256d;
        return parameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.JP_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public JP_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "jp-topo";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 GSI Japan";
        defaultScreenshotPosition = new DBPoint(34.8, 134.45);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(34.8, 134.45);

        addToInfoBundle(R.string.general_Map, "Digital Japan Basic Map 1:25000", "https://www.gsi.go.jp");
        addToInfoBundle(R.string.general_Copyright, "Geospatial Information Authority of Japan", "https://www.gsi.go.jp");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        // These resource IDs take the place of the getTitle, getShortDescription and
        // getMapAccessTitle overrides that the aerial map has.
        titleResourceID = R.string.mapJP_TOPO_name;
        shortDescriptionResourceID = R.string.mapJP_TOPO_description;
        mapAccessTitleResourceID = R.string.mapJP_TOPO_access_title;
        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    @Override
    public Legend getLegend(int level) {
        // The level is ignored, and each call builds a new LegendJP25.
        return new LegendJP25();
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        // The path segment v1 is fixed, and the version argument is not passed on, so every
        // version gets the same URL.
        return "https://tiles-jp.maptiles.example/jp-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        return tileFolder + File.separator + filenameEncoder.encodeTileFile(scale, col, row, "png");
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        // The directory uses encodeTileDirectory, and the file inside it uses encodeTileFile. Both
        // are prefixed with tileFolder and File.separator.
        return tileFolder + File.separator + filenameEncoder.encodeTileDirectory(scale, col, row);
    }
}
