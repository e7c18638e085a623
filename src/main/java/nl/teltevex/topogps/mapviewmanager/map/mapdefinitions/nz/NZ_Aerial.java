/*
 * Defines a New Zealand aerial imagery map that downloads JPEG tiles from a web tile service in
 * the NZTM2000 projection and stores them under its own folder. The static factory methods build
 * the map, layer and projection parameters for the base constructor. The constructor then fills in
 * display and attribution fields. Map scales and tile levels run in opposite directions over 17
 * zoom levels. The resize and scale-factor methods share the same bands of scales 0–2, 3–5, 6–8
 * and 9 upward, and tile addressing passes the base-level column and row through unchanged.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz;

import android.content.res.Resources;

import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;
import nl.teltevex.topogps.mapviewmanager.map.TileLevelScaleFactor;
import nl.teltevex.topogps.tools.functional.FList;

public class NZ_Aerial extends BaseMap {

    /**
     * Sent as the api query value on every tile request that serverURL builds; being static, it is
     * shared by all instances.
     */
    private static String API_KEY = "YOUR_LINZ_API_KEY";

    private static MapLayerParameters makeLayerParameters() {
        MapLayerParameters.InitialParameters initialParameters = new MapLayerParameters.InitialParameters();

        initialParameters.maximumZoomScale = 4.0;
        // The lowest zoom scale is 2 to the power -17.10, about 7.1e-6.
        initialParameters.minimumZoomScale = Math.pow(2.0, -17.10);
        initialParameters.numberOfZoomLevels = 17;

        initialParameters.tileHeight = 256;
        initialParameters.tileWidth = 256;
        // The base-level grid is 393216 columns by 524288 rows of 256-pixel tiles.
        initialParameters.numberOfBaseLevelCols = 384*1024;
        initialParameters.numberOfBaseLevelRows = 512*1024;

        return new MapLayerParameters(initialParameters);
    }

    private static MapLayerProjectionParameters makeProjectionParameters() {
        MapLayerProjectionParameters projectionParameters = new MapLayerProjectionParameters(
                ProjectionID.NZTM2000,
                -1e6, 1e7,
                0, 0,
                0.07
        );

        return projectionParameters;
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.NZ_AERIAL;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public NZ_Aerial () {
        // The parameter objects must exist before the base constructor runs, so they come from
        // static factories and not from instance code.
        super(makeMapParameters(), makeLayerParameters(), makeProjectionParameters());

        tileFolder = "nz-aerial";
        defaultScreenshotPosition = new DBPoint(-40.31718, 175.79420);
        defaultScreenshotScale = 0.0505476;
        copyright = "NZ Aerial imagery " + Character.toString((char)169) + " LINZ " + getYear();
        meanTileSizeInMB = 0.05f;
        hasTileUpdateInformation = false;

        // Each info entry pairs a string-resource label with a display name and a link.
        addToInfoBundle(R.string.general_Map, "NZ Aerial imagery", "https://basemaps.linz.govt.nz/");
        addToInfoBundle(R.string.general_Copyright, "LINZ", "https://www.linz.govt.nz");
        addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        shortDescriptionResourceID = R.string.mapNZ_Aerial_description;
        mapAccessTitleResourceID = R.string.mapNZ_TOPO_access_title;
    }

    //--- Map data ---//

    @Override
    public String getTitle (Resources resources) {
        String string = resources.getString(R.string.countryName_NZ);
        String string2 = resources.getString(R.string.map_aerialImagery);
        return string + " " + string2;
    }

    //--- Tile Data ---//

    @Override
    public String localTileFileName (int scale,
                                     int baseLevelCol,
                                     int baseLevelRow,
                                     int version) {

        // version is ignored. Locale.US keeps the digits ASCII on every device locale. For
        // example, scale 5, col 12 and row 7 give "nz-aerial/5/12/7.jpeg".
        return String.format(Locale.US, "%s/%d/%d/%d.jpeg",
                tileFolder,
                scale,
                baseLevelCol,
                baseLevelRow
        );
    }

    /**
     * Returns the folder that holds a tile, which is the localTileFileName path without the row
     * file. For example, scale 5 and col 12 give "nz-aerial/5/12"; row and version are ignored.
     */
    @Override
    public String localTileFileDirectory(int scale, int baseLevelCol, int baseLevelRow, int version) {
        return String.format(Locale.US, "%s/%d/%d",
                tileFolder,
                scale,
                baseLevelCol
        );
    }

    /**
     * Puts scale, column and row in the same order as the local path, so scale 5, col 12, row 7
     * gives ".../EPSG:2193/5/12/7.jpeg?api=" followed by API_KEY. Locale.US keeps the digits
     * ASCII, and version is ignored.
     */
    @Override
    public String serverURL (int scale,
                             int baseLevelCol,
                             int baseLevelRow,
                             int version) {

        return String.format(Locale.US, "https://basemaps.linz.govt.nz/v1/tiles/aerial/EPSG:2193/%d/%d/%d.jpeg?api=%s",
                             scale,
                             baseLevelCol,
                             baseLevelRow,
                             API_KEY);
    }

    //--- Tile visibility, layering ---//

    // Tile levels are numbered in the opposite direction of map scales
    @Override
    public int mapScale (int level) {
        // With 17 zoom levels, level 0 gives scale 16 and level 16 gives scale 0.
        return getLayerParameters().numberOfZoomLevels - level - 1;
    }

    @Override
    public int tileLevel (int scale) {
        // Uses the same formula as mapScale, so the two are inverses: scale 16 gives level 0 and
        // mapScale(0) gives 16 again.
        return getLayerParameters().numberOfZoomLevels - scale - 1;
    }

    /**
     * Rounds a scale up to the top of its band: 0–2 give 2, 3–5 give 5 and 6–8 give 8. From 9
     * upward it allows three more scales but never more than numberOfZoomLevels - 1 = 16. For
     * example, 10 gives 13 and 15 gives 16.
     */
    @Override
    public int maxResizeLevel (int baseMapScale) {
        if (baseMapScale <= 2)  return 2;
        if (baseMapScale <= 5)  return 5;
        if (baseMapScale <= 8)  return 8;

        return Math.min(baseMapScale + 3, getLayerParameters().numberOfZoomLevels - 1);
    }

    //--- Tile information ---//

    @Override
    public FList<TileLevelScaleFactor> getTileLevelScaleFactors () {
        // Lists four scale bands whose factors are 1.25 raised to the powers 0, 1, 2 and 3. The
        // bands and factors match getTileLevelScaleFactor, which does the same lookup for a single
        // scale.
        int mapScale;
        int mapScaleMax; // inclusive
        double scaleFactor;

        FList<TileLevelScaleFactor> array = new FList<>();

        mapScale = 0;
        mapScaleMax = 2; // inclusive
        scaleFactor = 1.0;
        array.add(new TileLevelScaleFactor(mapScale, mapScaleMax, scaleFactor));

        mapScale = 3;
        mapScaleMax = 5; // inclusive
        scaleFactor = 1.25;
        array.add(new TileLevelScaleFactor(mapScale, mapScaleMax, scaleFactor));

        mapScale = 6;
        mapScaleMax = 8; // inclusive
        scaleFactor = 1.5625;
        array.add(new TileLevelScaleFactor(mapScale, mapScaleMax, scaleFactor));

        mapScale = 9;
        // Integer.MAX_VALUE leaves the last band open at the top.
        mapScaleMax = Integer.MAX_VALUE; // inclusive
        scaleFactor = 1.953125;
        array.add(new TileLevelScaleFactor(mapScale, mapScaleMax, scaleFactor));

        return array;
    }

    /**
     * Uses the same bands as getTileLevelScaleFactors but takes a double, so a fractional scale
     * such as 2.5 fails the first test, falls in the 3–5 band and gets 1.25.
     */
    @Override
    public double getTileLevelScaleFactor (double baseScale) {
        double scaleFactor;

        if (baseScale <= 2) {
            scaleFactor = 1.0;
        } else if (baseScale <= 5) {
            scaleFactor = 1.25;
        } else if (baseScale <= 8) {
            scaleFactor = 1.5625;
        } else {
            scaleFactor = 1.953125;
        }

        return scaleFactor;
    }

    /**
     * Column and row pass through unchanged at every level and scale in mapX, mapY, tileCol and
     * tileRow, so each scale addresses tiles by base-level indices directly.
     */
    @Override
    public int mapX (int level, int baseLevelCol, int baseLevelRow) {
        return baseLevelCol;
    }

    @Override
    public int mapY (int level, int baseLevelCol, int baseLevelRow) {
        return baseLevelRow;
    }

    @Override
    public int tileCol (int scale, int baseLevelCol, int baseLevelRow) {
        return baseLevelCol;
    }

    @Override
    public int tileRow (int scale, int baseLevelCol, int baseLevelRow) {
        return baseLevelRow;
    }

    //--- Navigation ---//

    @Override
    public boolean useMapViewOffsets () { return true; }
}
