/*
 * Describes a raster topographic map of Luxembourg in the LUXEMBOURG1930 projection. Three static
 * factories build the map identity, the tile grid and the projection setup. The grid has eight
 * zoom levels of 500-pixel tiles over a 512 by 1024 base grid. The constructor hands all three to
 * BaseMapStandard, then fills in the inherited fields for tile storage, download, screenshots and
 * the info and route-site lists. The overrides pick, per scale or zoom level, the tile file
 * extension, the legend image and the attribution text.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.lu;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.crytpo.FilenameEncoder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapStandard;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

public class LU_Topo extends BaseMapStandard
{
    /**
     * Returns a new object on every call. The super call and makeProjectionParameters both call
     * it, so they get separate instances holding the same values.
     */
    private static MapLayerParameters makeLayerParameters()
    {
        MapLayerParameters.InitialParameters       initialParameters = new MapLayerParameters.InitialParameters();
        initialParameters.maximumZoomScale          = 2;
        initialParameters.minimumZoomScale          = Math.pow(2, -8.1);
        initialParameters.numberOfZoomLevels        = 8;
        initialParameters.tileHeight                = 500;
        initialParameters.tileWidth                 = 500;
        initialParameters.numberOfBaseLevelCols     = 512;
        initialParameters.numberOfBaseLevelRows     = 1024;
        return                                      new MapLayerParameters(initialParameters);
    }

    /**
     * Combines the top-left setup (approximate offset, 0.5 metre per pixel, seven levels of
     * detail) with a fresh layer grid from makeLayerParameters.
     */
    private static MapLayerProjectionParameters makeProjectionParameters()
    {
        MapLayerProjectionParameters.InitialTopLeftRDParameters initialTopLeftRDParameters = new MapLayerProjectionParameters.InitialTopLeftRDParameters();
        initialTopLeftRDParameters.approximateTopLeftOffsetRD = new DBPoint(0.0, 200000.0);
        initialTopLeftRDParameters.levelsOfDetail             = 7;
        initialTopLeftRDParameters.pixelInMeter               = 0.5;
        initialTopLeftRDParameters.projectionID               = ProjectionID.LUXEMBOURG1930;
        return                                                new MapLayerProjectionParameters(initialTopLeftRDParameters, makeLayerParameters());
    }

    private static MapParameters makeMapParameters()
    {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID         = MapID.LU_TOPO;
        mapParameters.parentMapID   = null;
        return                        mapParameters;
    }

    public LU_Topo()
    {
        // Java requires the super call first, so every field below is assigned after the base
        // class has been built from the three parameter objects.
        super(makeMapParameters(), makeLayerParameters(), makeProjectionParameters());
        tileFolder                  = "lu-topo";
        startScale                  = 1;
        defaultScreenshotPosition   = new DBPoint(49.594890734087349, 6.160697098947966);
        defaultScreenshotScale      = 1.214959075362702;
        filenameEncoder             = new FilenameEncoder("KEY_PLACEHOLDER", "SALT_PLACEHOLDER");
        baseTileURL                 = "https://tiles-lu.mapservice.example/lu-topo/v1/";
        copyright                   = "";
        meanTileSizeInMB            = 0.05f;
        minFreelyAccesibleLevel     = 3;

        // Each entry pairs a heading resource with a label and a link. The four map entries are
        // one per label that getCopyright returns.
        addToInfoBundle(R.string.general_Data, "ACT Luxembourg", "https://act.public.lu/fr/index.html");
        addToInfoBundle(R.string.general_Map, "Topo 5k", "https://data.public.lu/en/datasets/cartes-topographiques-services-wms-et-wmts/");
        addToInfoBundle(R.string.general_Map, "Topo 20k", "https://data.public.lu/en/datasets/cartes-topographiques-services-wms-et-wmts/");
        addToInfoBundle(R.string.general_Map, "Topo 100k", "https://data.public.lu/en/datasets/cartes-topographiques-services-wms-et-wmts/");
        addToInfoBundle(R.string.general_Map, "Topo 250k", "https://data.public.lu/en/datasets/cartes-topographiques-services-wms-et-wmts/");
        addToInfoBundle(R.string.general_License, "Creative Commons 0", "https://creativecommons.org/publicdomain/zero/1.0/");

        // Info: Routes
        addToRouteSitesBundle("routeyou.com", "http://m.routeyou.com/search.en");
        addToRouteSitesBundle("alltrails.com",    "http://www.alltrails.com/explore");

        titleResourceID             = R.string.mapLU_TOPO_name;
        shortDescriptionResourceID  = R.string.mapLU_TOPO_description;
        mapAccessTitleResourceID    = R.string.mapLU_TOPO_access_title;
        licenseDescription          = "CC\u00a00";
    }

    /**
     * Scales 1, 2, 3, 5 and 7 give png. Scale 4 and every other value, such as 6, 8, 0 or a
     * negative number, give jpg.
     */
    @Override
    public String extensionForScale (int scale)
    {
        if (scale == 1){
            return "png";
        }
        else if (scale == 2){
            return "png";
        }
        else if (scale == 3){
            return "png";
        }
        else if (scale == 4){
            return "jpg";
        }
        else if (scale == 5){
            return "png";
        }
        else if (scale == 7){
            return "png";
        }
        else{
            return "jpg";
        }
    }

    /**
     * Level 1 and below, negatives included, use the 5k legend image. Level 2 and every higher
     * level, including those getCopyright labels 100k and 250k, use the 20k image.
     */
    @Override
    public String legendFilename (int zoomLevel) {
        if (zoomLevel <= 1) {
            return "LU/lu-5k.webp";
        } else {
            return "LU/lu-20k.webp";
        }
    }

    /**
     * The ranges 0–1, 2–3, 4–5 and 6 upward do not overlap, so at most one later if replaces the
     * first branch's value, and a negative level matches none. Example: level 5 gives the 100k
     * text; with withLicense, that text is followed by a space and the CC 0 string.
     */
    @Override
    public String getCopyright(int zoomLevel, boolean withLicense) {
        String displayString;
        if (zoomLevel >=0 && zoomLevel <=1) {
            displayString = "Topo 5k Luxembourg";
        } else {
            displayString = "";
        }
        if (zoomLevel >=2 && zoomLevel <=3) {
            displayString = "Topo 20k Luxembourg";
        }
        if (zoomLevel >=4 && zoomLevel <=5) {
            displayString = "Topo 100k Luxembourg";
        }
        if (zoomLevel >=6) {
            displayString = "Topo 250k Luxembourg";
        }
        if (withLicense) {
            return (displayString + " " + licenseDescription);
        }
        return displayString;
    }
}
