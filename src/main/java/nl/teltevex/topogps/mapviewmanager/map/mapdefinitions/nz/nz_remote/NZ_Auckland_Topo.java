/*
 * Defines the Auckland Islands topographic map in the AUCKLAND_ISLAND_TM2000 projection as a
 * BaseMapStandard subclass. Static factories build the map, layer and projection parameters before
 * the base constructor runs. The constructor then sets the tile folder, a start scale of 1, the
 * download settings and the attribution. The overrides choose PNG only at scale 1 and return a
 * fixed legend path and a fixed title.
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

public class NZ_Auckland_Topo extends BaseMapStandard {

    private static MapLayerParameters makeLayerParameters() {
        MapLayerParameters.InitialParameters initialParameters = new MapLayerParameters.InitialParameters();
        initialParameters.maximumZoomScale = 3.0;

        // Five zoom levels with a minimum zoom scale of 2 to the power -5, which is 1/32. The base
        // grid of 400-pixel tiles is 48 columns by 64 rows.
        initialParameters.minimumZoomScale = Math.pow(2.0, -5d);
        initialParameters.numberOfZoomLevels = 5;
        initialParameters.tileHeight = 400;
        initialParameters.tileWidth = 400;
        initialParameters.numberOfBaseLevelCols = 48;
        initialParameters.numberOfBaseLevelRows = 64;
        return new MapLayerParameters(initialParameters);
    }

    private static MapLayerProjectionParameters makeProjectionParameters() {
        MapLayerProjectionParameters.InitialTopLeftRDParameters initialParameters = new MapLayerProjectionParameters.InitialTopLeftRDParameters();
        initialParameters.approximateTopLeftOffsetRD = new DBPoint(3.484e6, 4.418e6);
        // Matches the five zoom levels set in makeLayerParameters.
        initialParameters.levelsOfDetail = 5;
        initialParameters.pixelInMeter = 4.233333333333333;
        initialParameters.projectionID = ProjectionID.AUCKLAND_ISLAND_TM2000;
        // The layer parameters are built a second time here from the same values, separate from
        // the object handed to the base constructor.
        return new MapLayerProjectionParameters(initialParameters, makeLayerParameters());
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.NZ_TOPO_AUCKLAND_ISLANDS;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public NZ_Auckland_Topo() {
        super(makeMapParameters(), makeLayerParameters(), makeProjectionParameters());

        tileFolder = "nz-auckland-topo";
        defaultScreenshotPosition = new DBPoint(-50.52443, 166.21931);
        defaultScreenshotScale = 1.2;
        // The map opens at scale 1, the scale served as PNG by extensionForScale.
        startScale = 1;

        filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");
        baseTileURL = "https://tiles-nz.tilehost.example/nz-topo/auckland/v2/";

        copyright = "Topo50 " + Character.toString((char)169) + " LINZ";
        meanTileSizeInMB = 0.08f;
        addToInfoBundle(R.string.general_Map, "Topo50", "http://www.linz.govt.nz/topography/topo-maps/topo50");
        addToInfoBundle(R.string.general_Copyright, "LINZ", "http://www.linz.govt.nz/");
        addToInfoBundle(R.string.general_License, "Creative Commons BY", "http://creativecommons.org/licenses/by/3.0");

        titleResourceID = R.string.mapNZ_TOPO_name;
        shortDescriptionResourceID = R.string.mapNZ_TOPO_description;
        mapAccessTitleResourceID = R.string.mapNZ_TOPO_access_title;;
        licenseDescription = "CC\u2011BY\u00a03.0";
    }

    @Override public String extensionForScale(int scale) {
        // Only scale 1 gives "png"; scales 0, 2, 3 and 4 give "jpg".
        return scale == 1 ? "png" : "jpg";
    }

    @Override public String legendFilename(int scale) {
        // The legend file does not vary with scale.
        return "NZ" + "/" + "NewZealandTopoLegend.jpg";
    }

    /**
     * Ignores resources and always returns the same English title.
     */
    @Override public String getTitle(Resources resources) { return "Auckland Islands"; }
}
