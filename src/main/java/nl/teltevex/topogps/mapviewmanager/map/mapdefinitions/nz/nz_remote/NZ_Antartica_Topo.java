/*
 * Defines the Ross Island and McMurdo dry valleys topographic map in the MSLC2000 projection as a
 * BaseMapStandard subclass. Static factories build the parameters passed to the base constructor.
 * The constructor sets the tile folder, the download settings, the attribution and a start scale
 * of 1. The overrides fix the tile extension by scale, the legend file, and a title that does not
 * depend on app resources.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote;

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

public class NZ_Antartica_Topo extends BaseMapStandard {

    /**
     * Eight zoom levels of 400-pixel tiles on a 768 by 768 base grid, with a minimum zoom scale of
     * 2 to the power -9, which is 1/512. levelsOfDetail below is kept at the same 8.
     */
    private static MapLayerParameters makeLayerParameters() {
        MapLayerParameters.InitialParameters initialParameters = new MapLayerParameters.InitialParameters();
        initialParameters.maximumZoomScale = 3.0;

        initialParameters.minimumZoomScale = Math.pow(2.0, -9d);
        initialParameters.numberOfZoomLevels = 8;
        initialParameters.tileHeight = 400;
        initialParameters.tileWidth = 400;
        initialParameters.numberOfBaseLevelCols = 768;
        initialParameters.numberOfBaseLevelRows = 768;
        return new MapLayerParameters(initialParameters);
    }

    private static MapLayerProjectionParameters makeProjectionParameters() {
        MapLayerProjectionParameters.InitialTopLeftRDParameters initialParameters = new MapLayerProjectionParameters.InitialTopLeftRDParameters();
        initialParameters.approximateTopLeftOffsetRD = new DBPoint(6.904e6, 5.240e6);
        initialParameters.levelsOfDetail = 8;
        initialParameters.pixelInMeter = 4.233333333333333;
        initialParameters.projectionID = ProjectionID.MSLC2000;
        // The projection receives a second layer-parameter object built from the same values as
        // the one given to the base constructor.
        return new MapLayerProjectionParameters(initialParameters, makeLayerParameters());
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.NZ_TOPO_ANTARTICA;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public NZ_Antartica_Topo() {
        super(makeMapParameters(), makeLayerParameters(), makeProjectionParameters());

        tileFolder = "nz-antartica-topo";
        defaultScreenshotPosition = new DBPoint(-77.8464, 166.66876);
        defaultScreenshotScale = 1.2;
        // The map opens at scale 1, which is the one scale that extensionForScale serves as PNG.
        startScale = 1;

        filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");
        baseTileURL = "https://tiles-nz.tilehost.example/nz-topo/antartica/v2/";

        copyright = "Ant50 " + Character.toString((char)169) + " LINZ";
        meanTileSizeInMB = 0.08f;
        addToInfoBundle(R.string.general_Map, "Ant50", "https://www.linz.govt.nz/land/maps/topographic-maps/antarctic-region-maps/antarctic-topo50-map-series");
        addToInfoBundle(R.string.general_Copyright, "LINZ", "http://www.linz.govt.nz/");
        // This map cites the 4.0 license link, while licenseDescription below reads 3.0.
        addToInfoBundle(R.string.general_License, "Creative Commons BY", "http://creativecommons.org/licenses/by/4.0");

        titleResourceID = R.string.mapNZ_TOPO_name;
        shortDescriptionResourceID = R.string.mapNZ_TOPO_description;
        mapAccessTitleResourceID = R.string.mapNZ_TOPO_access_title;;
        licenseDescription = "CC\u2011BY\u00a03.0";
    }

    @Override public String extensionForScale(int scale) {
        // Scale 1 tiles are PNG and all others are JPEG; for example, scale 0 gives "jpg".
        return scale == 1 ? "png" : "jpg";
    }

    @Override public String legendFilename(int scale) {
        // The legend path is the same for every scale.
        return "NZ" + "/" + "NewZealandTopoLegend.jpg";
    }

    /**
     * Returns fixed English text and ignores resources, so this method does not use the
     * titleResourceID set in the constructor.
     */
    @Override public String getTitle(Resources resources) { return "Ross Island / McMurdo dry valleys"; }
}
