/*
 * Defines the standard Queensland topographic map. Static helpers supply a Web Mercator grid
 * limited to a 4 by 5 block of zoom 6 tiles, along with the map's identity, to the BaseMapXYZ
 * constructor. The constructor then sets the attribution, display and cache fields. Tile names for
 * the server and for local storage come from one encoder, so they match, and the version argument
 * is not used. It shares its grid with the high-resolution variant but stops at zoom 15 and keeps
 * its tiles in its own folder.
 */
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
 * Topographic map of Queensland on a Web Mercator grid of 256 px tiles, zoom levels 6 to 15,
 * served by the app's own tile server under hashed tile names.
 */
public class AU_QLD_Topo extends BaseMapXYZ {

    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    /**
     * Static because it is evaluated inside the super(...) call, before the instance is built.
     */
    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 6;
        // Bottom zoom 15 gives the divisor below: 156543.03 / 2^15 is about 4.777 m per pixel,
        // four times coarser than the 1.194 m of the zoom 17 variant.
        parameters.scaleOfBottomZoomLevel = 15;
        // Zoom 6 tiles 56-59 by 33-37 cover -29.20 to -9.00 latitude, 137.90 to 153.60 longitude.
        parameters.xOffsetTopLevel = 56;
        // These offsets and the counts below must describe the block named above: column 56 plus 4
        // columns ends at 59, and row 33 plus 5 rows ends at 37.
        parameters.yOffsetTopLevel = 33;
        parameters.numberOfTopLevelCols = 4;
        parameters.numberOfTopLevelRows = 5;
        // Web Mercator: 156543.03 m per pixel at zoom 0, halved at each zoom level.
        parameters.pixelInMeterBottomLevel = 156543.03392804097 / (1 << 15);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        // Same corner as the other Web Mercator grids: half of 256 px × 156543.03 m, that is
        // 20037508.34 m to the west and north.
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508.342789244, 20037508.342789244);
        parameters.maximumZoomScale = 2.0d;
        parameters.tileWidthAndHeight = 256d;
        return parameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.AU_QLD_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public AU_QLD_Topo() {
        super(makeMapParameters(), getMapXYZParameters());

        // A folder separate from the high-resolution variant's, so the two maps' cached tiles stay
        // apart even though both use the same grid and zoom 6 to 15.
        tileFolder = "au-qld-topo";
        meanTileSizeInMB = 0.03f;
        // The © sign and the holder, followed by whatever getYear() returns when the map object is
        // built.
        copyright = "\u00a9 State of Queensland (Dep. of Resources) " + getYear();
        // Latitude -19.1 and longitude 145.75 are the midpoints of the covered range: (-29.20 +
        // -9.00) / 2 and (137.90 + 153.60) / 2.
        defaultScreenshotPosition = new DBPoint(-19.1, 145.75);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(-19.1, 145.75);

        addToInfoBundle(R.string.general_Map, "Queensland Topographic Map", "https://www.resources.qld.gov.au/");
        addToInfoBundle(R.string.general_Copyright, "State of Queensland (Dep. of Resources)", "https://www.resources.qld.gov.au/");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        titleResourceID = R.string.mapAU_QLD_TOPO_name;
        shortDescriptionResourceID = R.string.mapAU_QLD_TOPO_description;
        mapAccessTitleResourceID = R.string.mapAU_QLD_TOPO_access_title;
        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-au.maptiles.example/qld-topo/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        // Uses the same encoded name as serverURL, under tileFolder, so a tile is cached under the
        // name it was downloaded by.
        return tileFolder + File.separator + filenameEncoder.encodeTileFile(scale, col, row, "png");
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        return tileFolder + File.separator + filenameEncoder.encodeTileDirectory(scale, col, row);
    }
}
