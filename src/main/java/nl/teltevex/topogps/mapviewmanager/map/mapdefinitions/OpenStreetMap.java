/*
 * Defines a world street map for the map view. Static helpers build the tile grid and the map
 * identity, which are handed to the BaseMapXYZ constructor. The constructor then fills the
 * attribution, display and cache fields. Three overrides turn a zoom, a column and a row into a
 * server address, a cached file path and that file's directory. All three names come from the same
 * encoder, so a tile's server name matches its local name, and the version argument is ignored
 * throughout.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions;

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
 * World street map on a Web Mercator grid of 256 px tiles, zoom levels 0 to 17,
 * served by the app's own tile server under hashed tile names.
 */
public class OpenStreetMap extends BaseMapXYZ {

    /**
     * One encoder per map instance. serverURL, localTileFileName and localTileFileDirectory all go
     * through it, which keeps their names consistent.
     */
    private final FilenameEncoder filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");

    /**
     * Static, like makeMapParameters, because both run inside the super(...) argument list, before
     * the instance exists.
     */
    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 0;
        // The bottom level sets the divisor used below: 156543.03 / 2^17 is about 1.194 m per
        // pixel at zoom 17.
        parameters.scaleOfBottomZoomLevel = 17;
        // Zoom 0 tiles 0-0 by 0-0 cover -85.05 to 85.05 latitude, -180.00 to 180.00 longitude.
        parameters.xOffsetTopLevel = 0;
        parameters.yOffsetTopLevel = 0;
        // One column by one row at zoom 0 is the single tile that spans the whole Web Mercator
        // square.
        parameters.numberOfTopLevelCols = 1;
        parameters.numberOfTopLevelRows = 1;
        // Web Mercator: 156543.03 m per pixel at zoom 0, halved at each zoom level.
        parameters.pixelInMeterBottomLevel = 156543.03392804097 / (1 << 17);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        // Grid corner in metres. At zoom 0 the 256 px tile spans 256 × 156543.03 m = 40075016.69
        // m, and this corner lies half of that, 20037508.34 m, to the west and north of the
        // origin.
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508.342789244, 20037508.342789244);
        parameters.maximumZoomScale = 2.0d;
        parameters.tileWidthAndHeight = 256d;
        return parameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.OSM;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public OpenStreetMap() {
        super(makeMapParameters(), getMapXYZParameters());

        // Prefix for both local-path overrides. It is set after super(...) returns, like the other
        // display fields.
        tileFolder = "openstreetmap";
        meanTileSizeInMB = 0.03f;
        copyright = "\u00a9 OpenStreetMap contributors";
        defaultScreenshotPosition = new DBPoint(52.0, 6.0);
        defaultScreenshotScale = 1.0d;
        mapCenterWGS = new DBPoint(52.0, 6.0);

        addToInfoBundle(R.string.general_Map, "OpenStreetMap", "https://www.openstreetmap.org");
        addToInfoBundle(R.string.general_Copyright, "OpenStreetMap contributors", "https://www.openstreetmap.org/copyright");
        addToInfoBundle(R.string.general_License, "Open Database License", "https://opendatacommons.org/licenses/odbl/");

        shortDescriptionResourceID = R.string.mapOSM_description;
        mapAccessTitleResourceID = R.string.mapOSM_access_title;
        licenseDescription = "ODbL";
    }

    /**
     * Returns a fixed name and ignores resources. This map sets no titleResourceID in its
     * constructor.
     */
    @Override
    public String getTitle(Resources resources) {
        return "OpenStreetMap";
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server; the
     * version is not part of the name.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        return "https://tiles-osm.maptiles.example/osm/v1/" + filenameEncoder.encodeTileFile(scale, col, row, "png");
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        // Uses the same encoded name as serverURL, placed under tileFolder with the platform
        // separator, so a tile is stored under the name it was fetched by.
        return tileFolder + File.separator + filenameEncoder.encodeTileFile(scale, col, row, "png");
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        // Only the directory part, built from encodeTileDirectory rather than encodeTileFile and
        // without the png extension.
        return tileFolder + File.separator + filenameEncoder.encodeTileDirectory(scale, col, row);
    }
}
