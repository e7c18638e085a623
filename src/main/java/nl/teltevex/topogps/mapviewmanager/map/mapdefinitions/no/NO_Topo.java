/*
 * Sets up a tiled map in the UTM_NORWAY_SHIFTED projection. Static factories build the map ID, a
 * 10-level layer of 400-pixel tiles and the projection, and the constructor passes them to
 * BaseMapStandard. It then sets tile storage, download, attribution, route-site and resource-ID
 * fields. Title, description and access title come from the resource IDs set in the constructor
 * rather than from overrides. The same legend type is returned for every scale, and the image
 * format is picked per scale.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.no;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.crytpo.FilenameEncoder;
import nl.teltevex.topogps.mapinfo.legend.Legend;
import nl.teltevex.topogps.mapinfo.legend.definitions.LegendNO50;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapStandard;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

public class NO_Topo extends BaseMapStandard {

	private static MapParameters makeMapParameters() {
		MapParameters mapParameters = new MapParameters();
		mapParameters.mapID = MapID.NO_TOPO; 
		mapParameters.parentMapID = null;	
		return mapParameters;
	}
	
	/**
	 * Each call returns a new object: one goes to super and one to the projection factory, both
	 * built from these values.
	 */
	private static MapLayerParameters makeLayerParameters() {
		MapLayerParameters.InitialParameters initialParameters = new MapLayerParameters.InitialParameters();
		initialParameters.maximumZoomScale 		= 3.0; // zoom to 3x scale
		initialParameters.minimumZoomScale 		= Math.pow(2.0,-9.5); // zoom to 0.00138 scale 
		initialParameters.numberOfZoomLevels 	= 10;
		initialParameters.tileHeight			= 400;
		initialParameters.tileWidth 			= 400;
		initialParameters.numberOfBaseLevelCols = 6144;
		initialParameters.numberOfBaseLevelRows = 6144;
		
		return new MapLayerParameters(initialParameters);
	}
	
	private static MapLayerProjectionParameters makeProjectionParameters() {
		MapLayerProjectionParameters.InitialTopLeftRDParameters initialParameters = new MapLayerProjectionParameters.InitialTopLeftRDParameters();
		initialParameters.approximateTopLeftOffsetRD = new DBPoint(-100.0,8000000.0);  
		initialParameters.levelsOfDetail 			= 9;
		initialParameters.pixelInMeter 				= 3.175;
		initialParameters.projectionID 				= ProjectionID.UTM_NORWAY_SHIFTED;
		
		return new MapLayerProjectionParameters(initialParameters, makeLayerParameters());
	}
		
	public NO_Topo() {
		// The factories are static because super's arguments cannot rely on instance state.
		super(makeMapParameters(), makeLayerParameters(), makeProjectionParameters());
		
		this.tileFolder = "no-topo";
		this.defaultScreenshotPosition = new DBPoint (65.67568194652495,11.951911899206394); 
		this.defaultScreenshotScale = 0.9;
		this.mapCenterWGS = new DBPoint(64.910000,15.57438000);
		this.filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER","FILENAME_SALT_PLACEHOLDER");
		this.baseTileURL = "https://tiles-no.topo-gps.com/no-topo/v1/";
		
		this.meanTileSizeInMB = 0.018f;
		
		this.copyright = "NRaster \u00a9 Kartverket";

		this.addToInfoBundle(R.string.general_Map,			"N50 Raster",	"http://www.kartverket.no/Kart/Kartdata/Rasterkart/N50/");
		this.addToInfoBundle(R.string.general_Map,			"N250 Raster",	"http://www.kartverket.no/Kart/Kartdata/Rasterkart/N250-Raster/");
		this.addToInfoBundle(R.string.general_Map,			"N1000 Raster",	"http://www.kartverket.no/Kart/Kartdata/Rasterkart/N1000-Raster/");
		this.addToInfoBundle(R.string.general_Map,			"N2000 Raster",	"http://www.kartverket.no/Kart/Kartdata/Rasterkart/N2000-Raster/");
		this.addToInfoBundle(R.string.general_Copyright,	"Kartverket",	"http://kartverket.no/en/");
		this.addToInfoBundle(R.string.general_License,		"CC BY 4.0",	"http://creativecommons.org/licenses/by/4.0/");

		// Each route site is added as a display name plus a link.
		this.addToRouteSitesBundle("routeyou.com",		"http://m.routeyou.com/search.en");
		this.addToRouteSitesBundle("alltrails.com",		"http://www.alltrails.com/explore");

		// These IDs supply title, description and access text, so this class overrides none of
		// those methods.
		this.titleResourceID 				= R.string.mapNO_TOPO_name;
		this.shortDescriptionResourceID 	= R.string.mapNO_TOPO_description;
		this.mapAccessTitleResourceID 		= R.string.mapNO_TOPO_access_title;
		// A non-breaking hyphen and a non-breaking space keep the license tag from wrapping.
		this.licenseDescription				= "CC\u2011BY\u00a04.0";
		this.autoRotateToNorth				= true;

	}

	/*** LEGEND  */
	
	@Override
	public Legend getLegend(int scale){
		// Builds a new LegendNO50 on every call; the scale argument does not change the result.
		return new LegendNO50();
	}



	/**** Image format settings */	
	@Override
	public String extensionForScale(int scale) {
		// JPEG for scales 2, 4 and 7 and for any scale above 8; PNG otherwise. For example, scale
		// 8 gives png, 9 gives jpg, and 0, 1, 3, 5 and 6 give png.
		return (scale == 2 || scale == 4 || scale == 7 || scale >8) ? "jpg" : "png";
	}
}
