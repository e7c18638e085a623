/*
 * Defines the Natmap 250 map as a 512-pixel tile pyramid in WGS84 geographic coordinates with
 * eight zoom levels. makeProjectionParameters converts a fixed corner point into projection units
 * and shifts it by the same -128 tile offsets that mapX, mapY, tileCol and tileRow apply, halved
 * at each level. Scale 1 uses png tiles and every other scale uses jpg. serverURL and
 * localTileFileName make that choice the same way and share one FilenameEncoder, so downloaded and
 * cached tiles carry the same encoded name.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.au;

import java.io.File;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.crytpo.FilenameEncoder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionWGS84Geographic;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

public class AU_Natmap_250 extends BaseMap{

	/**
	 * Java integer division truncates toward zero, so -128 / 2^level gives -128 at level 0, -16 at
	 * level 3 and -1 at level 7, the last level.
	 */
	private final static int mapX0 = -128;
	private final static int mapY0 = -128;
    /**
     * Shared by localTileFileName, localTileFileDirectory and serverURL so that all three produce
     * matching encoded names.
     */
    private final FilenameEncoder filenameEncoder = new FilenameEncoder( "FILENAME_ENCODER_KEY", "FILENAME_ENCODER_SALT");


    private static MapLayerParameters makeLayerParameters(){

        MapLayerParameters.InitialParameters initialParameters
                = new MapLayerParameters.InitialParameters();

        initialParameters.maximumZoomScale = 2.0d;
        // 2^-9.1, about 0.00182.
        initialParameters.minimumZoomScale = Math.pow(2d, -9.1);
        initialParameters.numberOfZoomLevels    = 8;
        initialParameters.tileHeight            = 512;
        initialParameters.tileWidth             = 512;
        initialParameters.numberOfBaseLevelCols = 512;
        initialParameters.numberOfBaseLevelRows = 512;

        return new MapLayerParameters(initialParameters);
    }

    private static MapLayerProjectionParameters makeProjectionParameters(){

        // Origin of the map in WGS84 degrees
        ProjectionWGS84Geographic projectionWGS84Geographic = new ProjectionWGS84Geographic();
        double unitsPerPixel = ProjectionWGS84Geographic.degToM * 0.00032;
        // The corner point goes through rdFromWGS84 into projection x and y before the pixel
        // offsets are added.
        DBPoint topLeft = projectionWGS84Geographic.rdFromWGS84(new DBPoint(-8.999920000000039, 112.88336000000004 ));

        MapLayerParameters layerDefinition = makeLayerParameters();

        // With mapX0 = -128 the shift is 128 × 512 = 65,536 pixels, which is 65,536 × 0.00032 =
        // 20.97152 before degToM, and xLeft decreases by that amount. yTop subtracts the negative
        // product and so increases by the same amount.
        double xLeft = topLeft.x + layerDefinition.tileWidth * mapX0
                * unitsPerPixel;

        double yTop = topLeft.y - layerDefinition.tileHeight * mapY0
                * unitsPerPixel;

        return new MapLayerProjectionParameters(
                ProjectionID.WGS84_GEOGRAPHIC,
                xLeft,
                yTop,
                0, 0,
                unitsPerPixel);
    }

    private static MapParameters makeMapParameters(){

        MapParameters mapDefinition    = new MapParameters();
        mapDefinition.mapID            = MapID.AU_NATMAP_250;
        mapDefinition.parentMapID      = null;

        return mapDefinition;
    }

	/**
	 * makeProjectionParameters calls makeLayerParameters again to get the tile sizes, so the two
	 * helpers must agree.
	 */
	public AU_Natmap_250() {
		// declare layers and constants
		super(makeMapParameters(), makeLayerParameters(), makeProjectionParameters());

		this.tileFolder = "au-natmap250";

		this.hasTileUpdateInformation = true;
		this.meanTileSizeInMB = 0.050F;
        this.copyright = "© Commonwealth of Australia (Geoscience Australia) 2008";
        this.defaultScreenshotPosition	= new DBPoint(-12.906671758998797, 131.65559885070084);
        this.defaultScreenshotScale     = 1.3460870724626153d;

        // Map info
		addToInfoBundle(R.string.general_Map, "NATMAP Digital Maps 250K 2008", "http://www.ga.gov.au/scientific-topics/national-location-information/topographic-maps-data/digital-topographic-maps");
		addToInfoBundle(R.string.general_Copyright, "Geoscience Australia", "http://www.ga.gov.au");
		addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0");

        // Title, description and access title are given as resource IDs, and this class overrides
        // none of the matching getters.
        this.titleResourceID              = R.string.mapAU_250_name;
        this.shortDescriptionResourceID   = R.string.mapAU_250_description;
        this.mapAccessTitleResourceID      = R.string.mapAU_250_access_title;

        this.licenseDescription          = "CC\u2011BY\u00a04.0";

    }

	@Override
	public int mapX(int tileLevel, int tileCol, int tileRow){
		// mapX depends on mapLevel and screenCol
		return tileCol + mapX0 / (1 << tileLevel);
	}

	/**
	 * The first argument is the map scale, which tileLevel() turns into the level that mapX takes.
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

    @Override
    public String localTileFileName(int scale, int col, int row, int version){
        // Scale 1 tiles are png and all others jpg; serverURL makes the same choice, so the cached
        // name matches the downloaded one.
        String extension = (scale == 1) ? "png" : "jpg";
        return tileFolder + File.separator + filenameEncoder.encodeTileFile(scale, col, row, extension);
    }

	@Override
	public String localTileFileDirectory(int scale, int col, int row, int version){
        return tileFolder + File.separator + filenameEncoder.encodeTileDirectory(scale, col, row);
	}

    @Override
    public String serverURL(int scale, int col, int row, int version) {
        String extension = (scale == 1)? "png" : "jpg";
        return "https://tiles-au.maptiles.example/au-topo250/v1/"
                + filenameEncoder.encodeTileFile(scale, col, row, extension);
    }


    @Override
    public int maxResizeLevel(int screenLevel) {
        // 7 is the last level index of the eight levels set in makeLayerParameters; for example, 3
        // gives 5 and 6 gives 7.
        return Math.min(screenLevel + 2, 7);
    }

}
