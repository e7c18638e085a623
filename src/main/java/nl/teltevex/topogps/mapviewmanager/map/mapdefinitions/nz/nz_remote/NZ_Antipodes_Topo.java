/*
 * Defines the Antipodes Islands topographic map in its own ANTIPODES_ISLANDS_TM2000 projection as
 * a BaseMapStandard subclass. Static factories build the parameters for the base constructor. The
 * constructor then sets the tile folder, a start scale of 0, the download settings and the
 * attribution. The overrides pick PNG at scale 0 and give a fixed legend and a fixed title.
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

public class NZ_Antipodes_Topo extends BaseMapStandard {

    private static MapLayerParameters makeLayerParameters() {
        MapLayerParameters.InitialParameters initialParameters = new MapLayerParameters.InitialParameters();
        initialParameters.maximumZoomScale = 3.0;

        // Five zoom levels with a minimum zoom scale of 2 to the power -5, which is 1/32. The base
        // grid of 400-pixel tiles is 32 columns by 96 rows, three times taller than wide.
        initialParameters.minimumZoomScale = Math.pow(2.0, -5d);
        initialParameters.numberOfZoomLevels = 5;
        initialParameters.tileHeight = 400;
        initialParameters.tileWidth = 400;
        initialParameters.numberOfBaseLevelCols = 32;
        initialParameters.numberOfBaseLevelRows = 96;
        return new MapLayerParameters(initialParameters);
    }

    private static MapLayerProjectionParameters makeProjectionParameters() {
        MapLayerProjectionParameters.InitialTopLeftRDParameters initialParameters = new MapLayerProjectionParameters.InitialTopLeftRDParameters();
        initialParameters.approximateTopLeftOffsetRD = new DBPoint(3.477e6, 4.503e6);
        // Kept equal to numberOfZoomLevels in makeLayerParameters.
        initialParameters.levelsOfDetail = 5;
        // This pixelInMeter is half the 4.2333... used by the Auckland Islands and Antarctic maps.
        initialParameters.pixelInMeter = 2.1166666666666667;
        initialParameters.projectionID = ProjectionID.ANTIPODES_ISLANDS_TM2000;
        // makeLayerParameters runs again, so the projection holds its own copy of the same layer
        // values.
        return new MapLayerProjectionParameters(initialParameters, makeLayerParameters());
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.NZ_TOPO_ANTIPODES_ISLANDS;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public NZ_Antipodes_Topo() {
        super(makeMapParameters(), makeLayerParameters(), makeProjectionParameters());

        tileFolder = "nz-antipodes_topo";
        // The map opens at scale 0, the scale that extensionForScale serves as PNG.
        startScale = 0;
        defaultScreenshotPosition = new DBPoint(-49.67283, 178.77177);
        defaultScreenshotScale = 1.2;

        filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");
        baseTileURL = "https://tiles-nz.tilehost.example/nz-topo/antipodes/v3/";

        copyright = "Topo50/250 " + Character.toString((char)169) + " LINZ";
        meanTileSizeInMB = 0.08f;
        addToInfoBundle(R.string.general_Map, "Topo50", "http://www.linz.govt.nz/topography/topo-maps/topo50");
        addToInfoBundle(R.string.general_Copyright, "LINZ", "http://www.linz.govt.nz/");
        addToInfoBundle(R.string.general_License, "Creative Commons BY", "http://creativecommons.org/licenses/by/3.0");

        titleResourceID = R.string.mapNZ_TOPO_name;
        shortDescriptionResourceID = R.string.mapNZ_TOPO_description;
        mapAccessTitleResourceID = R.string.mapNZ_TOPO_access_title;;
        // The non-breaking hyphen and space keep "CC‑BY 3.0" from splitting across lines.
        licenseDescription = "CC\u2011BY\u00a03.0";
    }

    @Override public String extensionForScale(int scale) {
        // PNG is chosen at scale 0, not scale 1 as in the other remote maps, so scale 1 here gives
        // "jpg".
        return scale == 0 ? "png" : "jpg";
    }

    @Override public String legendFilename(int scale) {
        // The scale argument is ignored, and every scale gets the same legend.
        return "NZ" + "/" + "NewZealandTopoLegend.jpg";
    }

    /**
     * Returns fixed English text whatever the resources are.
     */
    @Override public String getTitle(Resources resources) { return "Antipodes Islands"; }
}
