/*
 * Describes aerial imagery of the Netherlands served as WMTS tiles in the RD projection, with 17
 * zoom levels of 256-pixel tiles. It extends BaseMap rather than BaseMapStandard and supplies its
 * own local file paths, download URL and conversions between internal levels, scales, columns and
 * rows. mapScale and tileLevel mirror levels and scales around 17. mapY, tileRow and serverURL
 * flip rows within 2^scale, so the map and the server count rows from opposite edges.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nl;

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

public class NL_Aerial extends BaseMap
{
    /**
     * The base grid of 131072 tiles per side equals 2^17, the same exponent as numberOfZoomLevels.
     */
    private static MapLayerParameters makeLayerParameters()
    {
        MapLayerParameters.InitialParameters initialParameters = new MapLayerParameters.InitialParameters();
        initialParameters.maximumZoomScale      = 3.0;
        initialParameters.minimumZoomScale      = Math.pow(2, -17.5);
        initialParameters.numberOfZoomLevels    = 17;
        initialParameters.tileHeight            = 256;
        initialParameters.tileWidth             = 256;
        initialParameters.numberOfBaseLevelCols = 131072;
        initialParameters.numberOfBaseLevelRows = 131072;
        return                                    new MapLayerParameters(initialParameters);
    }

    /**
     * Uses the direct constructor instead of the top-left setup; the last argument works out to
     * 0.02625.
     */
    private static MapLayerProjectionParameters makeProjectionParameters()
    {
        return new MapLayerProjectionParameters(ProjectionID.RD, -285401.9200, 903401.9200, 0, 0, 0.100 * 0.2625);
    }

    private static MapParameters makeMapParameters()
    {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID         = MapID.NL_AERIAL;
        mapParameters.parentMapID   = null;
        return                        mapParameters;
    }

    public NL_Aerial()
    {
        super(makeMapParameters(), makeLayerParameters(), makeProjectionParameters());
        tileFolder                  = "nl-aerial";
        defaultScreenshotPosition   = new DBPoint(52.010250131516244, 5.991044275439248);
        defaultScreenshotScale      = 0.0205;
        // Holds the same text that getCopyright returns when no license is asked for.
        copyright                   = "Luchtfoto actueel \u00a9 Beeldmateriaal.nl";
        meanTileSizeInMB            = 0.05f;


        addToInfoBundle(R.string.general_Map, "Luchtfoto actueel", "https://www.nationaalgeoregister.nl/geonetwork/srv/dut/catalog.search#/metadata/fa97f2b5-a197-411a-8dc3-0c84dd4b11d6?tab=general");
        addToInfoBundle(R.string.general_Copyright, "Beeldmateriaal Nederland", "https://www.beeldmateriaal.nl");
        addToInfoBundle(R.string.general_Copyright, "PDOK", "https://www.pdok.nl");
        addToInfoBundle(R.string.general_License, "Creative Commons BY", "http://creativecommons.org/licenses/by/4.0");

        mapAccessTitleResourceID    = R.string.mapNL_TOPO_access_title;
        licenseDescription = "CC\u2011BY\u00a04.0";
    }

    /**
     * Built at call time from two string resources joined by a space, in place of a title resource
     * ID, which this constructor never sets.
     */
    @Override
    public String getTitle(Resources res)
    {
        return (res.getString(R.string.countryName_NL) + " " + res.getString(R.string.map_aerialImagery));
    }

    @Override
    public String getShortDescription(Resources res)
    {
        return (res.getString(R.string.mapNL_Aerial_description));
    }

    /**
     * Every tile is stored as jpg under folder/scale/col/row, and version is ignored. Locale.US
     * keeps the digits ASCII, so scale 5, col 12, row 3 gives nl-aerial/5/12/3.jpg.
     */
    @Override
    public String localTileFileName(int scale, int col, int row, @SuppressWarnings("unused") int version)
    {
        return String.format(Locale.US, "%s/%d/%d/%d.jpg", tileFolder, scale, col, row);
    }

    /**
     * Parent of localTileFileName. For example, scale 5, col 12 gives "nl-aerial/5/12".
     */
    @Override
    public String localTileFileDirectory (int scale, int col, @SuppressWarnings("unused") int row, @SuppressWarnings("unused") int version)
    {
        return tileFolder + "/" + scale + "/" + col;
    }

    @Override
    public String serverURL(int scale, int col, int row, @SuppressWarnings("unused") int version)
    {
        // TileRow counts from the opposite edge: 2^scale − row − 1, so scale 3, row 0 requests row
        // 7. "%%" emits the literal '%' of the encoded ':' and '/'.
        return String.format(Locale.US, "https://service.pdok.nl/hwh/luchtfotorgb/wmts/v1_0?layer=Actueel_orthoHR&style=default&tilematrixset=EPSG%%3A28992&Service=WMTS&Request=GetTile&Version=1.0.0&Format=image%%2Fjpeg&TileMatrix=%d&TileCol=%d&TileRow=%d", scale, col, (1 << scale) - (row) -1 );
    }

    /**
     * 17 − level. It is its own inverse, as is tileLevel: 17 − (17 − 3) = 3.
     */
    @Override
    public int mapScale(int level)
    {
        return  getLayerParameters().numberOfZoomLevels - level;
    }

    /**
     * Same formula as mapScale, so converting either way and back returns the start value. With 17
     * levels, scale 0 is level 17 and scale 17 is level 0.
     */
    @Override
    public int tileLevel(int scale)
    {
        return getLayerParameters().numberOfZoomLevels - scale;
    }

    /**
     * Columns run the same way in map and tile numbering, so col passes through unchanged.
     */
    @Override
    public int mapX(@SuppressWarnings("unused") int level, int col,
                    @SuppressWarnings("unused") int row)
    {
        return col;
    }

    /**
     * Converts the level to a scale first, then flips the row within its 2^scale rows. Level 14 is
     * scale 3, so row 0 becomes 7 and row 7 becomes 0.
     */
    @Override
    public int mapY(int level, @SuppressWarnings("unused") int col,
                    int row)
    {
        return (1 << mapScale(level)) - row - 1;
    }

    @Override
    public int tileCol(@SuppressWarnings("unused") int scale, int col,
                       @SuppressWarnings("unused") int row)
    {
        return col;
    }

    @Override
    public int tileRow(int scale, @SuppressWarnings("unused") int col,
                       int row)
    {
        // Flips within 2^scale rows, and applying it twice returns the original row. The shift
        // needs scale below 31; levels here stop at 17.
        return (1 << scale) - row - 1;
    }

    @Override
    public boolean useMapViewOffsets()
    {
        return true;
    }

    /**
     * Returns the same attribution at every level. With withLicense, the CC BY 4.0 string follows
     * after a space.
     */
    @Override
    public String getCopyright(int zoomLevel, boolean withLicense) {
        if (withLicense) {
            return ("Luchtfoto actueel \u00a9 Beeldmateriaal.nl " + licenseDescription);
        }
        return ("Luchtfoto actueel \u00a9 Beeldmateriaal.nl");
    }
}
