/*
 * Defines aerial imagery of France as a tile map on a Web Mercator grid of 256-pixel tiles, zoom 6
 * to 18. The two static helpers build the grid and the map identity, and the constructor passes
 * them to the base class before it sets display, attribution and license fields. Titles and
 * descriptions are built on each call from string resources, with the country name inserted. Each
 * tile is addressed by zoom, column and row, and these form both the download path and the cache
 * path, so the three path methods must stay in step.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.fr;

import android.content.res.Resources;

import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZ;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

/**
 * Aerial imagery of France on a Web Mercator grid of 256 px tiles, zoom levels 6 to 18,
 * fetched by zoom, column and row and cached under tileFolder in the same layout.
 */
public class FR_Aerial extends BaseMapXYZ {

    /**
     * Static so the constructor can call it inside super(...), before any instance field exists.
     * Level 18 is the bottom level, so the zoom-0 value is divided by 2^18: 156543.03 / 262144 ≈
     * 0.597 m per pixel.
     */
    private static BaseMapXYZParameters getMapXYZParameters() {
        BaseMapXYZParameters parameters = new BaseMapXYZParameters();
        parameters.scaleOfTopZoomLevel = 6;
        parameters.scaleOfBottomZoomLevel = 18;
        // Zoom 6 tiles 31-33 by 21-23 cover 41.30 to 51.10 latitude, -5.20 to 9.60 longitude.
        parameters.xOffsetTopLevel = 31;
        parameters.yOffsetTopLevel = 21;
        // A 3 by 3 block gives 9 tiles at zoom 6. Each deeper level doubles the columns and rows,
        // so at zoom 18 the same block spans columns 126976 to 139263.
        parameters.numberOfTopLevelCols = 3;
        parameters.numberOfTopLevelRows = 3;
        // Web Mercator: 156543.03 m per pixel at zoom 0, halved at each zoom level.
        parameters.pixelInMeterBottomLevel = 156543.03392804097 / (1 << 18);
        parameters.projectionID = ProjectionID.WEBMERCATOR;
        // These are the Web Mercator world bounds in meters: the top-left corner where column 0
        // and row 0 begin.
        parameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508.342789244, 20037508.342789244);
        // Lower than the 2.0 that the topographic maps here use.
        parameters.maximumZoomScale = 0.8d;
        parameters.tileScaleFactor = 2d;
        parameters.tileWidthAndHeight = 256d;
        return parameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.FR_AERIAL;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public FR_Aerial() {
        super(makeMapParameters(), getMapXYZParameters());

        tileFolder = "fr-aerial";
        meanTileSizeInMB = 0.05f;
        hasTileUpdateInformation = false;
        copyright = "BD ORTHO \u00a9 IGN";
        defaultScreenshotPosition = new DBPoint(46.2, 2.2);
        defaultScreenshotScale = 0.4d;
        mapCenterWGS = new DBPoint(46.2, 2.2);

        addToInfoBundle(R.string.general_Map, "BD ORTHO", "https://www.ign.fr");
        addToInfoBundle(R.string.general_Copyright, "IGN", "https://www.ign.fr");
        addToInfoBundle(R.string.general_License, "Licence Ouverte 2.0", "https://www.etalab.gouv.fr/licence-ouverte-open-licence");

        licenseDescription = "LO\u00a02.0";
    }

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.countryName_FR) + " " + resources.getString(R.string.map_aerialImagery);
    }

    @Override
    public String getShortDescription(Resources resources) {
        // getString with a format argument puts the country name into the description. The
        // detailed-map text is then appended after a space.
        return resources.getString(R.string.map_Aerial_description, resources.getString(R.string.countryName_FR)) + " "
                + resources.getString(R.string.mapDesc_detailed);
    }

    @Override
    public String getMapAccessTitle(Resources resources) {
        return resources.getString(R.string.map_access_title, resources.getString(R.string.countryName_FR));
    }

    /**
     * The arguments are the zoom level (map scale), the column and the row on the server.
     */
    @Override
    public String serverURL(int scale, int col, int row, int version) {
        // Locale.US keeps the numbers in ASCII digits whatever the device locale is. The version
        // is ignored, so tile (18, 132000, 90000) always maps to .../18/132000/90000.jpg.
        return String.format(Locale.US, "https://tiles-fr.aerial.example/fr-aerial/%d/%d/%d.jpg", scale, col, row);
    }

    @Override
    public String localTileFileName(int scale, int col, int row, int version) {
        return String.format(Locale.US, "%s/%d/%d/%d.jpg", tileFolder, scale, col, row);
    }

    @Override
    public String localTileFileDirectory(int scale, int col, int row, int version) {
        // This is the localTileFileName path without the row segment, so the tile file always lies
        // inside this directory.
        return String.format(Locale.US, "%s/%d/%d", tileFolder, scale, col);
    }
}
