package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.crytpo.FilenameEncoder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapStandard;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

public class NZ_Topo extends BaseMapStandard {

    /**
     * Nine zoom levels of 400-pixel tiles on a 4096 by 4096 base grid. numberOfZoomLevels is kept
     * equal to levelsOfDetail in makeProjectionParameters.
     */
    private static MapLayerParameters makeLayerParameters() {
        MapLayerParameters.InitialParameters initialParameters = new MapLayerParameters.InitialParameters();
        initialParameters.maximumZoomScale = 3.0;

        initialParameters.minimumZoomScale = Math.pow(2.0, -8.50);
        initialParameters.numberOfZoomLevels = 9;
        initialParameters.tileHeight = 400;
        initialParameters.tileWidth = 400;
        initialParameters.numberOfBaseLevelCols = 4096;
        initialParameters.numberOfBaseLevelRows = 4096;
        return new MapLayerParameters(initialParameters);
    }

    private static MapLayerProjectionParameters makeProjectionParameters() {
        MapLayerProjectionParameters.InitialTopLeftRDParameters initialParameters = new MapLayerProjectionParameters.InitialTopLeftRDParameters();
        initialParameters.approximateTopLeftOffsetRD = new DBPoint(1e6, 6.5e6);
        initialParameters.levelsOfDetail = 9;
        initialParameters.pixelInMeter = 4.233333333333333;
        initialParameters.projectionID = ProjectionID.NZTM2000;
        // makeLayerParameters runs again here, so the projection gets its own layer-parameter
        // object built from the same values as the one passed to the base constructor.
        return new MapLayerProjectionParameters(initialParameters, makeLayerParameters());
    }

    private static MapParameters makeMapParameters() {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID = MapID.NZ_TOPO;
        mapParameters.parentMapID = null;
        return mapParameters;
    }

    public NZ_Topo() {
        super(makeMapParameters(), makeLayerParameters(), makeProjectionParameters());

        tileFolder = "nz-topo";
        defaultScreenshotPosition = new DBPoint(-41.11181, 173.65942);
        defaultScreenshotScale = 1.2;
        minFreelyAccesibleLevel = 3;

        filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER", "FILENAME_SALT_PLACEHOLDER");
        baseTileURL = "https://tiles-nz.tilehost.example/nz-topo/v2/";

        copyright = "Topo50/250 " + Character.toString((char)169) + " LINZ";
        meanTileSizeInMB = 0.08f;
        addToInfoBundle( R.string.general_Map, "Topo50", "http://www.linz.govt.nz/topography/topo-maps/topo50");
        // This is a second entry under the same general_Map label, one entry for each map series.
        addToInfoBundle( R.string.general_Map, "Topo250", "http://www.linz.govt.nz/topography/topo-maps/topo250");
        addToInfoBundle(R.string.general_Copyright, "LINZ", "http://www.linz.govt.nz/");
        addToInfoBundle( R.string.general_License, "Creative Commons BY", "http://creativecommons.org/licenses/by/3.0");
        addToRouteSitesBundle("Department of Conservation", "http://www.doc.govt.nz/parks-and-recreation/tracks-and-walks/");
        addToRouteSitesBundle("tramper.co.nz", "http://tramper.co.nz/?view=tracks");

        titleResourceID = R.string.mapNZ_TOPO_name;
        shortDescriptionResourceID = R.string.mapNZ_TOPO_description;
        mapAccessTitleResourceID = R.string.mapNZ_TOPO_access_title;;
        // The non-breaking hyphen and non-breaking space keep the license text on one line when
        // text wraps.
        licenseDescription = "CC\u2011BY\u00a03.0";
    }

    @Override public String getCopyright(int scale, boolean licenseIncluded) {
        // Scales 2 and up credit Topo250, and scales 0 and 1 credit Topo50. For example, scale 3
        // with licenseIncluded gives "Topo250 © LINZ CC‑BY 3.0", using the licenseDescription set
        // in the constructor.
        String copyright = scale >= 2 ? "Topo250 \u00a9 LINZ" : "Topo50 \u00a9 LINZ";
        return licenseIncluded ? copyright + " " + licenseDescription : copyright;
    }

    @Override public String extensionForScale(int scale) {
        // Only scale 1 uses PNG tiles; every other scale, including 0, uses JPEG.
        return scale == 1 ? "png" : "jpg";
    }

    @Override public String legendFilename(int scale) {
        // Returns the same legend path at every scale; the scale argument is ignored.
        return "NZ" + "/" + "NewZealandTopoLegend.webp";
    }
}
