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

public class NL_Topo50 extends BaseMapStandard {

	private static MapParameters makeMapParameters() {
		MapParameters mapParameters = new MapParameters();
		mapParameters.mapID = MapID.NL_TOPO_50;
		mapParameters.parentMapID = null;	
		return mapParameters;
	}
	
	/**
	 * Called twice, once for the superclass and once inside makeProjectionParameters, so each call
	 * returns a separate object. Both objects are built from these same values, so a change here
	 * reaches both.
	 */
	private static MapLayerParameters makeLayerParameters() {
		MapLayerParameters.InitialParameters initialParameters = new MapLayerParameters.InitialParameters();
		initialParameters.maximumZoomScale 		= 3.0; // zoom to 3x scale
		initialParameters.minimumZoomScale 		= Math.pow(2.0,-8.5); // zoom to 0.00276 scale
		// maxResizeLevel reads this count through getLayerParameters, so the deepest level index
		// it can return is 7.
		initialParameters.numberOfZoomLevels 	= 8;
		initialParameters.tileHeight			= 600;
		initialParameters.tileWidth 			= 600;
		initialParameters.numberOfBaseLevelCols = 512;
		initialParameters.numberOfBaseLevelRows = 512;
		
		return new MapLayerParameters(initialParameters);
	}
	
	/**
	 * The projection gets its own layer parameters from a second makeLayerParameters call rather
	 * than sharing the instance passed to super.
	 */
	private static MapLayerProjectionParameters makeProjectionParameters() {
		MapLayerProjectionParameters.InitialTopLeftRDParameters initialParameters = new MapLayerProjectionParameters.InitialTopLeftRDParameters();
		initialParameters.approximateTopLeftOffsetRD = new DBPoint(-1000.0,650000.0); 
		initialParameters.levelsOfDetail 			= 8;
		initialParameters.pixelInMeter 				= 2.5;
		initialParameters.projectionID 				= ProjectionID.RD;
		
		return new MapLayerProjectionParameters(initialParameters, makeLayerParameters());
	}
	
	
	public NL_Topo50() {
		// The factories are static because arguments to super cannot use instance state; every
		// field below is set only after the superclass constructor returns.
		super(makeMapParameters(), makeLayerParameters(), makeProjectionParameters());

		tileFolder = "nl-topo50";
		defaultScreenshotPosition = new DBPoint(52.010250131516244, 5.991044275439248);
		defaultScreenshotScale = 1.2;
		minFreelyAccesibleLevel = 3;
		
		filenameEncoder = new FilenameEncoder("FILENAME_KEY_PLACEHOLDER","FILENAME_SALT_PLACEHOLDER"); 
		baseTileURL = "https://tiles-nl.topo-gps.com/nl-topo-50/v1/";
		
		// Copyright => copyright title, appears at the bottom of the screen when showing map
		copyright = "Top50Raster \u00a9 Kadaster";
		meanTileSizeInMB = 0.080f;
		addToInfoBundle(R.string.general_Map, 		"Top50Raster", 			"https://www.kadaster.nl/zakelijk/producten/geo-informatie/topraster");
		addToInfoBundle(R.string.general_Copyright, "Kadaster", 			"https://www.kadaster.nl");		
		addToInfoBundle(R.string.general_Map, 		"Top500Raster", 		"https://www.kadaster.nl/zakelijk/producten/geo-informatie/topraster");
		addToInfoBundle(R.string.general_Copyright, "Kadaster", 			"https://www.kadaster.nl");		
		addToInfoBundle(R.string.general_License,	"Creative Commons BY", 	"http://creativecommons.org/licenses/by/4.0");
		// Uses a non-breaking hyphen and a non-breaking space so the tag cannot wrap. getCopyright
		// appends it when extended output is asked for.
		licenseDescription = "CC\u2011BY\u00a04.0";		
		
		startScale = 1;
		
		mapAccessTitleResourceID = R.string.mapNL_TOPO_access_title;
	}

	
	
	/**** Title */
	
	@Override
	public String getTitle(Resources resources) {
		// Joins the localized country name and the scale string with a single space.
		return resources.getString(R.string.countryName_NL) + " " + MapID.scaleString(50000);
	}
	
	
	
	/**** "About" dialog  */
	@Override
	public String getShortDescription(Resources resources){
		return resources.getString(R.string.mapNL_TOPO_50_description);
	}

	
	
	/**** Copyright */
	
	@Override
	public String getCopyright(int level, boolean extended){
		String s;
		// Level 4 is the switch point: levels 4 and deeper name the Top500 product, levels 0 to 3
		// name Top50. For example, level 5 with extended true gives the Top500 text, a space, then
		// licenseDescription.
		if (level >= 4) {
			s = "Top500Raster \u00a9 Kadaster"; 
		} else {
			s = "Top50Raster \u00a9 Kadaster";
		}
		if (extended) {
			s = s + " " + this.licenseDescription;
		}
		return s;
	}
	

	
	/**** Scales that can be used for resizing, and extension scale for storing */
	
	@Override
	public int maxResizeLevel(int level){
		// Levels 0 to 3 may all be resized up to level 3. From level 4 the limit is three levels
		// deeper, capped at the last level. With 8 zoom levels, level 4 gives min(7, 7) = 7 and
		// level 6 also gives 7.
		return (level <= 3 ? 3 : Math.min(level + 3, this.getLayerParameters().numberOfZoomLevels - 1));
	}
	
	
	
	/**** Image format settings */	
	@Override
	public String extensionForScale(int scale) {
		// Only scale 1 is stored as PNG. Every other value, including 0 and negatives, gets JPEG.
		return scale == 1 ? "png" : "jpg";
	}
}
