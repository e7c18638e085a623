/*
 * Describes a raster topographic map of the Netherlands in the RD projection: nine zoom levels of
 * 400-pixel tiles on a 1024 by 1024 base grid at 1.25 metre per pixel, built through
 * BaseMapStandard. Zoom level 4 is the boundary. Below it, getCopyright gives the first
 * attribution and maxResizeLevel stays at or below 3; from level 4 on, the second attribution
 * applies and resizing may reach the last level. mapScale computes 2^level, tileLevel takes the
 * rounded base-2 logarithm back, and extensionForScale keys png or jpg on those scale values.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nl;

import android.graphics.ColorMatrixColorFilter;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.crytpo.FilenameEncoder;
import nl.teltevex.topogps.mapinfo.legend.Legend;
import nl.teltevex.topogps.mapinfo.legend.definitions.LegendNL25;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapStandard;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

public class NL_Topo extends BaseMapStandard
{
    /**
     * Returns a new object on each call, so the super call and makeProjectionParameters get
     * separate instances with equal values.
     */
    private static MapLayerParameters makeLayerParameters()
    {
        MapLayerParameters.InitialParameters    initialParameters = new MapLayerParameters.InitialParameters();
        initialParameters.maximumZoomScale          = 5;
        initialParameters.minimumZoomScale          = Math.pow(2, -8.5);
        initialParameters.numberOfZoomLevels        = 9;
        initialParameters.tileHeight                = 400;
        initialParameters.tileWidth                 = 400;
        initialParameters.numberOfBaseLevelCols     = 1024;
        initialParameters.numberOfBaseLevelRows     = 1024;
        return                                      new MapLayerParameters(initialParameters);
    }

    private static MapLayerProjectionParameters makeProjectionParameters()
    {
        MapLayerProjectionParameters.InitialTopLeftRDParameters initialTopLeftRDParameters = new MapLayerProjectionParameters.InitialTopLeftRDParameters();
        initialTopLeftRDParameters.approximateTopLeftOffsetRD = new DBPoint(0.0, 650000.0);
        initialTopLeftRDParameters.levelsOfDetail             = 8;
        initialTopLeftRDParameters.pixelInMeter               = 1.25;
        initialTopLeftRDParameters.projectionID               = ProjectionID.RD;
        return                                                new MapLayerProjectionParameters(initialTopLeftRDParameters, makeLayerParameters());
    }

    private static MapParameters makeMapParameters()
    {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID         = MapID.NL_TOPO;
        mapParameters.parentMapID   = null;
        return                        mapParameters;
    }

    public NL_Topo()
    {
        super(makeMapParameters(), makeLayerParameters(), makeProjectionParameters());
        tileFolder                  = "nl-topo4";
        minFreelyAccesibleLevel     = 3;
        meanTileSizeInMB            = 0.03f;
        copyright                   = "Top25Raster \u00a9 Kadaster";
        defaultScreenshotPosition   = new DBPoint(53.455039, 5.768210);
        defaultScreenshotScale      = 0.565476;
        filenameEncoder             = new FilenameEncoder("KEY_PLACEHOLDER", "SALT_PLACEHOLDER");
        baseTileURL                 = "https://tiles-nl.mapservice.example/nl-topo/v2/";

        addToInfoBundle(R.string.general_Map,       "Top25Raster",    "http://www.kadaster.nl/web/artikel/productartikel/TOPraster.htm");
        addToInfoBundle(R.string.general_Map,       "Top250Raster",   "http://www.kadaster.nl/web/artikel/productartikel/TOPraster.htm");
        addToInfoBundle(R.string.general_Copyright, "Kadaster",       "http://www.kadaster.nl");
        addToInfoBundle(R.string.general_License,   "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        // Info: Routes
        addToRouteSitesBundle("gpswalking.nl",         "http://www.gpswalking.nl");
        addToRouteSitesBundle("gps-wandelingen.nl",    "http://www.gps-wandelingen.nl");
        addToRouteSitesBundle("gpstracks.nl",          "http://www.gpstracks.nl");
        addToRouteSitesBundle("nederlandfietsland.nl", "http://www.nederlandfietsland.nl");
        addToRouteSitesBundle("wandelnet.nl",          "http://www.wandelnet.nl");

        titleResourceID             = R.string.mapNL_TOPO_name;
        shortDescriptionResourceID  = R.string.mapNL_TOPO_description;
        mapAccessTitleResourceID    = R.string.mapNL_TOPO_access_title;
        licenseDescription          = "CC\u2011BY\u00a04.0";
    }

    /**
     * Levels below 4, negatives included, get the first attribution, and 4 upward the second.
     * Example: level 5 with withLicense gives the second text, a space and the CC BY 4.0 string.
     */
    @Override
    public String getCopyright(int zoomLevel, boolean withLicense)
    {
        String displayString;
        if (zoomLevel < 4)
        {
            displayString = "Top25Raster \u00a9 Kadaster";
        }
        else
        {
            displayString = "Top250Raster \u00a9 Kadaster";
        }
        if (withLicense){
            return (displayString + " " + licenseDescription);
        }
        return displayString;
    }

    /**
     * Rounds the base-2 logarithm, so scale 8 gives 3, and a non-power such as 6 (log2 about 2.58)
     * also rounds to 3. For powers of two it undoes mapScale.
     */
    @Override
    public int tileLevel(int scale)
    {
        return (int)Math.round(Math.log(scale) / Math.log(2));
    }

    /**
     * Below level 4 the result is capped at 3, so 0 gives 2, and 1, 2 and 3 give 3. From level 4
     * it adds two up to the last level, 8, so 4 gives 6 and 7 gives 8.
     */
    @Override
    public int maxResizeLevel (int zoomLevel)
    {
        if (zoomLevel < 4)
        {
            return Math.min(zoomLevel + 2, 3);
        }
        else
        {
            // Topo 250
            return Math.min(zoomLevel + 2, getLayerParameters().numberOfZoomLevels - 1);
        }
    }

    /**
     * The level is ignored, so the same legend type also serves the levels that getCopyright
     * attributes to the second source.
     */
    @Override
    public Legend getLegend(@SuppressWarnings("unused") int zoomLevel)
    {
        return new LegendNL25();
    }

    /**
     * Each output colour channel is 178 − 0.7 × the swapped input channel, and alpha is kept. A
     * black pixel becomes grey 178, while white gives 178 − 178.5, which the filter clamps to 0.
     */
    @Override
    public ColorMatrixColorFilter getInvertedColorMatrixFilter()
    {
        // Inverts the colours onto a dark base of 178, swapping the red and blue channels.
        return new ColorMatrixColorFilter(new float[] {
                 0.0f       , 0.0f      , -0.7f         , 0.0f, 178.0f,
                 0.0f       , -0.7f     , 0.0f          , 0.0f, 178.0f,
                 -0.7f      , 0.0f      , 0.0f          , 0.0f, 178.0f,
                 0.0f       , 0.0f      , 0.0f          , 1.0f, 0.0f
        });
    }

    /**
     * Since mapScale gives 2^level, scales 1, 2 and 16 correspond to levels 0, 1 and 4, which use
     * png; all other scales use jpg.
     */
    @Override
    public String extensionForScale(int scale)
    {
        if ((scale==1) || (scale==2) || (scale==16)){
            return "png";
        }
        return "jpg";
    }

    /**
     * The shift gives 2^level: level 0 is 1 and level 8 is 256.
     */
    @Override
    public int mapScale(int level){
        return (1 << (level));
    }

}
