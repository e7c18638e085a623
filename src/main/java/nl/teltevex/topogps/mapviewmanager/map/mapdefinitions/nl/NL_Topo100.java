/*
 * Describes a raster map of the Netherlands in the RD projection, built through BaseMapStandard
 * like the other topographic maps. It uses seven zoom levels of 600-pixel tiles on a 256 by 256
 * base grid at 5 metres per pixel. Its title comes from the country name and a scale string rather
 * than a resource ID. Zoom level 4 splits the attribution and the resize rule between two source
 * maps.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nl;

import android.content.res.Resources;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.crytpo.FilenameEncoder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapStandard;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

public class NL_Topo100 extends BaseMapStandard
{
    /**
     * Returns a new object on each call, so the super call and makeProjectionParameters get
     * separate instances with equal values.
     */
    private static MapLayerParameters makeLayerParameters()
    {
        MapLayerParameters.InitialParameters       initialParameters = new MapLayerParameters.InitialParameters();
        initialParameters.maximumZoomScale          = 3;
        initialParameters.minimumZoomScale          = Math.pow(2, -7.5);
        initialParameters.numberOfZoomLevels        = 7;
        initialParameters.tileHeight                = 600;
        initialParameters.tileWidth                 = 600;
        initialParameters.numberOfBaseLevelCols     = 256;
        initialParameters.numberOfBaseLevelRows     = 256;
        return                                      new MapLayerParameters(initialParameters);
    }

    private static MapLayerProjectionParameters makeProjectionParameters()
    {
        MapLayerProjectionParameters.InitialTopLeftRDParameters initialTopLeftRDParameters = new MapLayerProjectionParameters.InitialTopLeftRDParameters();
        // The offset sits at x −1000 rather than the 0 of the other RD topographic map, and the
        // seven levels of detail equal the layer's seven zoom levels.
        initialTopLeftRDParameters.approximateTopLeftOffsetRD = new DBPoint(-1000.0, 650000.0);
        initialTopLeftRDParameters.levelsOfDetail             = 7;
        initialTopLeftRDParameters.pixelInMeter               = 5.0;
        initialTopLeftRDParameters.projectionID               = ProjectionID.RD;
        return                                                new MapLayerProjectionParameters(initialTopLeftRDParameters, makeLayerParameters());
    }

    private static MapParameters makeMapParameters()
    {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID         = MapID.NL_TOPO_100;
        mapParameters.parentMapID   = null;
        return                        mapParameters;
    }

    public NL_Topo100()
    {
        // The fields are assigned after super, as Java requires, so they hold these values once
        // construction finishes.
        super(makeMapParameters(), makeLayerParameters(), makeProjectionParameters());
        tileFolder                  = "nl-topo100";
        defaultScreenshotPosition   = new DBPoint(52.010250131516244, 5.991044275439248);
        defaultScreenshotScale      = 1.2;
        minFreelyAccesibleLevel     = 3;
        filenameEncoder             = new FilenameEncoder("KEY_PLACEHOLDER", "SALT_PLACEHOLDER");
        baseTileURL                 = "https://tiles-nl.mapservice.example/nl-topo-100/v1/";
        copyright                   = "Top100Raster \u00a9 Kadaster";
        meanTileSizeInMB            = 0.08f;


        addToInfoBundle(R.string.general_Map,       "Top100Raster",       "https://www.kadaster.nl/zakelijk/producten/geo-informatie/topraster");
        addToInfoBundle(R.string.general_Copyright, "Kadaster",           "https://www.kadaster.nl");
        addToInfoBundle(R.string.general_Map,       "Top1000Raster",      "https://www.kadaster.nl/zakelijk/producten/geo-informatie/topraster");
        addToInfoBundle(R.string.general_Copyright, "Kadaster",           "https://www.kadaster.nl");
        addToInfoBundle(R.string.general_License,   "Creative Commons BY", "http://creativecommons.org/licenses/by/4.0");

        licenseDescription          = "CC\u2011BY\u00a04.0";
        mapAccessTitleResourceID    = R.string.mapNL_TOPO_access_title;
        startScale                  = 1;
    }

    /**
     * Joins the country name resource and MapID.scaleString(100000) with a space; titleResourceID
     * is never set here.
     */
    @Override
    public String getTitle(Resources res)
    {
        return (res.getString(R.string.countryName_NL) + " " + MapID.scaleString(100000));
    }

    @Override
    public String getShortDescription(Resources res)
    {
        return (res.getString(R.string.mapNL_TOPO_100_description));
    }

    /**
     * Level 4 and up get the second attribution, and lower levels, negatives included, get the
     * first. With withLicense, the CC BY 4.0 string follows a space.
     */
    @Override
    public String getCopyright(int zoomLevel, boolean withLicense)
    {
        String displayString;
        if (zoomLevel >= 4)
        {
            displayString = "Top1000Raster \u00a9 Kadaster";
        }
        else
        {
            displayString = "Top100Raster \u00a9 Kadaster";
        }
        if (withLicense){
            return (displayString + " " + licenseDescription);
        }
        return displayString;
    }

    /**
     * Every level up to 3, negatives included, maps to 3. From level 4 it adds three but stops at
     * the last level, 6, so both 4 and 5 give 6.
     */
    @Override
    public int maxResizeLevel (int zoomLevel)
    {

        if (zoomLevel <= 3)
        {

            return 3;
        }
        else
        {
            return Math.min(zoomLevel + 3, getLayerParameters().numberOfZoomLevels - 1);
        }
    }


    /**
     * Only scale 1 uses png; every other scale, such as 2 or 64, uses jpg.
     */
    @Override
    public String extensionForScale (int scale){
        if (scale==1){
            return "png";
        }
        return "jpg";
    }

}
