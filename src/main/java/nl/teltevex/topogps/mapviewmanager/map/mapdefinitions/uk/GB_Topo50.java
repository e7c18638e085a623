package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.uk;

import java.io.File;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.crytpo.FilenameEncoder;
import nl.teltevex.topogps.mapinfo.legend.Legend;
import nl.teltevex.topogps.mapinfo.legend.definitions.LegendGB50;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZ;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

/**
 * Topographic map of Great Britain on a Web Mercator grid of 256 px tiles, zoom levels 6 to 15,
 * served by the app's own tile server under hashed tile names.
 */
public class GB_Topo50 extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    /**
     * At the bottom zoom the 3 by 4 block of zoom-6 tiles splits into 2^9 = 512 tiles a side,
     * giving 1536 columns by 2048 rows.
     */
    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 6;
        parameters.scaleOfBottomZoomLevel = 15;
        // Zoom 6 tiles 30-32 by 18-21 cover 49.80 to 60.90 latitude, -8.70 to 1.90 longitude.
        parameters.xOffsetTopLevel = 30;
        parameters.yOffsetTopLevel = 18;
        parameters.numberOfTopLevelCols = 3;
        parameters.numberOfTopLevelRows = 4;
        // Web Mercator: 156543.03 m per pixel at zoom 0, halved at each zoom level.
        parameters.pixelInMeterBottomLevel = 156543.03392804097 / (1 << 15);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        // The north-west corner of the Web Mercator square, at plus and minus 20037508.34 m (half
        // the equator's length), from which tile columns count east and rows count south.
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508.342789244, 20037508.342789244);
        parameters.maximumZoomScale = 2.0d;
        parameters.tileWidthAndHeight = 256d;
        return parameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.UK_TOPO_50;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public GB_Topo50() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "gb-topo50";
        // At 0.03 MB a tile, an area of 1,000 tiles comes to about 30 MB.
        meanTileSizeInMB = 0.03f;
        payPerTileBaseLevel = 3;
        // Built once at construction, so the notice carries whatever year getYear returns at that
        // moment.
        copyright = "\u00a9 Crown copyright and database rights " + getYear() + " Ordnance Survey";
        defaultScreenshotPosition = new DBPoint(55.35, -3.4);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(55.35, -3.4);

        addToInfoBundle(R.string.general_Map, "1:50 000 Scale Colour Raster", "https://www.ordnancesurvey.co.uk");
        addToInfoBundle(R.string.general_Copyright, "Ordnance Survey", "https://www.ordnancesurvey.co.uk");

        titleResourceID = R.string.mapUK_TOPO_50_name;
        shortDescriptionResourceID = R.string.mapUK_TOPO_50_description;
        mapAccessTitleResourceID = R.string.mapUK_TOPO_50_access_title;
    }

    @Override
    public Legend getLegend(int level) {
        // The level argument is ignored: every level gets the same legend, as a new instance on
        // each call.
        return new LegendGB50();
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        // The file name part is the same encoder output that localTileFileName uses, so a
        // downloaded tile is stored under its server name.
        return "https://tiles-uk.maptiles.example/gb-topo50/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        // File.separator joins the folder and a name that comes from the same encoder call as the
        // server URL.
        return tileFolder + File.separator + filenameEncoder.encodeTileFile(scale, col, row, "png");
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        // Built from the same scale, column and row as the file name, but through the encoder's
        // directory method and without an extension.
        return tileFolder + File.separator + filenameEncoder.encodeTileDirectory(scale, col, row);
    }
}
