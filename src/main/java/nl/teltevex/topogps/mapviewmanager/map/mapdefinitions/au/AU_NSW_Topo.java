/*
 * Defines the New South Wales topographic map as a 512-pixel tile pyramid in Web Mercator whose
 * tiles are addressed by encoded names. The static helpers build the layer and projection
 * parameters for the BaseMap constructor, and the projection corner is shifted by the same mapX0
 * and mapY0 tile offsets that mapX, mapY, tileCol and tileRow add or remove at each level.
 * mapScale and tileLevel convert between zero-based levels and one-based scales, and tileCol and
 * tileRow call tileLevel before they undo the offset. One FilenameEncoder turns scale, column and
 * row into both the cached file path and the server request path.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.au;

import android.content.res.Resources;

import java.io.File;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.crytpo.FilenameEncoder;
import nl.teltevex.topogps.mapinfo.legend.Legend;
import nl.teltevex.topogps.mapinfo.legend.definitions.LegendNSW;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

public class AU_NSW_Topo extends BaseMap{

	/**
	 * Column and row offsets of 28672 and 18432 at level 0, divided by 2 for each level above it;
	 * at level 3 they become 3584 and 2304.
	 */
	private static final int mapX0 = 28*1024;
	private static final int mapY0 = 18*1024;
    /**
     * Shared by localTileFileName, localTileFileDirectory and serverURL, so the cached path and
     * the download path come from one encoding.
     */
    private final FilenameEncoder filenameEncoder = new FilenameEncoder( "FILENAME_ENCODER_KEY", "FILENAME_ENCODER_SALT");

    private static MapLayerParameters makeLayerParameters(){

        MapLayerParameters.InitialParameters initialParameters
                = new MapLayerParameters.InitialParameters();

        initialParameters.maximumZoomScale = 2.0d;
        // 2^-11.5, about 0.000345.
        initialParameters.minimumZoomScale = Math.pow(2d, -11.5);
        initialParameters.numberOfZoomLevels    = 11;
        initialParameters.tileHeight            = 512;
        initialParameters.tileWidth             = 512;
        initialParameters.numberOfBaseLevelCols = 6*1024;
        initialParameters.numberOfBaseLevelRows = 6*1024;

        return new MapLayerParameters(initialParameters);
    }

    private static MapLayerProjectionParameters makeProjectionParameters(){

        MapLayerParameters layerDefinition = makeLayerParameters();

        double unitsPerPixel = 2.3886571335792404;

        // The corner moves east by mapX0 tiles of 512 pixels, which is 28672 × 512 = 14,680,064
        // pixels at unitsPerPixel each; yTop moves down by 18432 × 512 = 9,437,184 pixels in the
        // same way. Both offsets use tileWidth, and the tiles are square.
        double xLeft = -20037508d + layerDefinition.tileWidth * mapX0
                * unitsPerPixel;

        double yTop = +20037508d - layerDefinition.tileWidth * mapY0
                * unitsPerPixel;

        return new MapLayerProjectionParameters(
                ProjectionID.WEBMERCATOR,
                xLeft,
                yTop,
                0, 0,
                unitsPerPixel);
    }

    private static MapParameters makeMapParameters(){

        MapParameters mapDefinition    = new MapParameters();
        mapDefinition.mapID            = MapID.AU_NSW_TOPO;
        mapDefinition.parentMapID      = null;

        return mapDefinition;
    }

	/**
	 * makeProjectionParameters builds its own MapLayerParameters instead of reusing the one passed
	 * next to it, so the two helpers must stay in step.
	 */
	public AU_NSW_Topo() {
		// declare layers and constants
		super(makeMapParameters(), makeLayerParameters(), makeProjectionParameters());

		this.tileFolder = "au-nsw-topo";
		this.hasTileUpdateInformation = true;
		this.meanTileSizeInMB = 0.050F;
		// The year is whatever getYear() returns at construction.
		this.copyright = "© Dept of Finance, Services & Innovation NSW " + getYear();
		this.defaultScreenshotPosition	= new DBPoint(-33.177345654305654, 151.42728281730837);
		this.defaultScreenshotScale     = 0.980501078298596;

        // Map info
		addToInfoBundle(R.string.general_Map, "NSW Topo Map",
                "http://spatialservices.finance.nsw.gov.au/mapping_and_imagery/topographic_data");
		addToInfoBundle(R.string.general_Copyright, "Dept of Finance, Services & Innovation New South Wales", "http://spatialservices.finance.nsw.gov.au");
		addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        // Only the access title comes from a resource ID here; getTitle and getShortDescription
        // are overridden below.
        this.mapAccessTitleResourceID     = R.string.mapAU_NSW_TOPO_access_title;

        // The non-breaking hyphen (U+2011) and no-break space (U+00A0) keep the label from
        // wrapping across lines.
        this.licenseDescription          = "CC\u2011BY\u00a04.0";

	}

    @Override
    public Legend getLegend(int screenLevel) {
        // Builds a new LegendNSW on every call, whatever screenLevel is.
        return new LegendNSW();
    }
    @Override
    public String getShortDescription(Resources resources){
        return resources.getString(R.string.mapAU_NSW_TOPO_description) + " " +
                resources.getString(R.string.mapDesc_detailed);
    }

	@Override
	public int mapX(int tileLevel, int tileCol, int tileRow){
		// mapX depends on mapLevel and screenCol
		return tileCol + mapX0 / (1 << tileLevel);
	}

	/**
	 * The scale argument first goes through tileLevel(), so it counts one higher than the level
	 * mapX takes. An argument of 4 subtracts 28672 / 8 = 3584.
	 */
	@Override
	public int tileCol(int scale, int mapCol, int mapRow){
		// screenCol depends on screenLevel and mapX
		return mapCol - mapX0 / (1 << tileLevel(scale));
	}

	@Override
	public int mapY(int tileLevel, int tileCol, int tileRow){
		// mapY depends on mapLevel and screenRow
		return tileRow + mapY0 / (1 << tileLevel);
	}

	@Override
	public int tileRow(int scale, int mapCol, int mapRow){
		// screenRow depends on screenLevel and mapY
		return mapRow - mapY0 / (1 << tileLevel(scale));
	}

	@Override
	public int mapScale(int level){
		// scale depends on mapLevel
        return level + 1;
	}

	@Override
	public int tileLevel(int scale){
		// mapLevel depends on screenLevel
        return scale - 1;
	}

    /**
     * version is not part of the name, and serverURL uses the same encoded name.
     */
    @Override
    public String localTileFileName(int scale, int col, int row, int version){
        return tileFolder + File.separator + filenameEncoder.encodeTileFile(scale, col, row, "jpg");
    }

	@Override
	public String localTileFileDirectory(int scale, int col, int row, int version){
        // Built from the same encoder and tileFolder as localTileFileName.
        return tileFolder + File.separator + filenameEncoder.encodeTileDirectory(scale, col, row);
	}

    @Override
    public String serverURL(int scale, int col, int row, int version) {
        // Appends the encoded name to the service base, with jpg at every scale; version is not
        // used.
        return "https://tiles-au.maptiles.example/nsw-topo/v1/"
                + filenameEncoder.encodeTileFile(scale, col, row, "jpg");
    }

    @Override
    public int maxResizeLevel(int screenLevel) {
        // Levels below 3 may still resize up to 3. From 3 onward two levels are added with a cap
        // of 11, so 1 gives 3, 5 gives 7 and 10 gives 11.
        if (screenLevel < 3)
            return 3;
        return Math.min(screenLevel + 2, 11);
    }

    @Override
    public String getTitle(Resources resources) {
        // A fixed title that does not read resources.
        return "New South Wales";
    }

}
