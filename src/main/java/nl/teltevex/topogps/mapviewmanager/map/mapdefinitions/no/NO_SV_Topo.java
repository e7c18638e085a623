/*
 * Describes an XYZ tile map in the WEBMERCATOR projection, built on BaseMapXYZ. One static factory
 * sets the zoom range, the top-level tile grid and the tile size. The constructor passes it with
 * the map ID to the superclass, then sets the tile folder, attribution and info fields. The
 * overrides build remote URLs and local paths from a scale and tile x/y, cap cache and resize
 * depth, and form title, description and access strings. The legend is null at every level.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.no;

import android.content.res.Resources;

import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapinfo.legend.Legend;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZ;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

public class NO_SV_Topo extends BaseMapXYZ {
	private static BaseMapXYZParameters getMapXYZParameters() {
		BaseMapXYZParameters mapXYZParameters = new BaseMapXYZParameters();
		// The scale runs from 6 at the top level to 19 at the bottom, which is 14 values. The top
		// grid is 6 columns by 8 rows, beginning at column 55, row 32.
		mapXYZParameters.scaleOfTopZoomLevel = 6;
		mapXYZParameters.scaleOfBottomZoomLevel = 19;
		mapXYZParameters.xOffsetTopLevel = 55;
		mapXYZParameters.yOffsetTopLevel = 32;
		mapXYZParameters.setWMTSScaleDenominatorBottomLevel(1066.364791598496770);
		mapXYZParameters.projectionID = ProjectionID.WEBMERCATOR;
		mapXYZParameters.coordinatesOfTopLeftCorner = new DBPoint(-20037508, 20037508);
		mapXYZParameters.maximumZoomScale = 800.0 / 1000;
		mapXYZParameters.numberOfTopLevelCols = 6;
		mapXYZParameters.numberOfTopLevelRows = 8;
		mapXYZParameters.tileScaleFactor = 2.0;
		mapXYZParameters.tileWidthAndHeight= 256;
		return mapXYZParameters;
	}
	
	private static MapParameters makeMapParameters() {
		MapParameters mapParameters = new MapParameters();
		mapParameters.mapID = MapID.NO_SV_TOPO;
		mapParameters.parentMapID = null;	
		return mapParameters;
	}

	public NO_SV_Topo() {
		// Both arguments come from static methods because nothing on the instance is usable before
		// super returns.
		super(makeMapParameters(), getMapXYZParameters());
		tileFolder = "NO-SV-Topo"; // used for determining local tile path.
		meanTileSizeInMB = 0.06f;
		defaultScreenshotPosition = new DBPoint (-25.075883388345964, 151.99261426673556);
		defaultScreenshotScale = 0.4;
		// getYear is evaluated once, inside this constructor, so the string keeps that year
		// afterwards.
		copyright = "\u00a9 State of Queensland (Dep. of Resources) " + getYear();
		hasTileUpdateInformation=false;		
		addToInfoBundle(R.string.general_Map, "Queensland Aerial Imagery", "https://spatial-img.information.qld.gov.au/arcgis/rest/services/Basemaps/LatestStateProgram_AllUsers/ImageServer"); 
		addToInfoBundle(R.string.general_Copyright, "Dept of Finance, Services & Innovation New South Wales", "https://www.resources.qld.gov.au/");
		addToInfoBundle(R.string.general_License, "Creative Commons BY 4.0", "http://creativecommons.org/licenses/by/4.0"); 
	}

	@Override
	public Integer getMaxCacheDownloadLevel(){
		// Fixed at 4 no matter which scales exist.
		return 4;
	}

	
	@Override
	public String getTitle(Resources resources) {
		return "Queensland " + resources.getString(R.string.map_aerialImagery);
	}

	@Override
	public String getShortDescription(Resources resources) {
		// Two localized strings joined by a space; the first is formatted with the region name.
		return resources.getString(R.string.map_Aerial_description, "Queensland")
				+ " " + resources.getString(R.string.mapDesc_detailed);
	}
	
	/**** Title "Map access for ..." */
	
	@Override
	public String getMapAccessTitle(Resources resources){
		return resources.getString(R.string.map_access_title, "Queensland");
	}
	
	/**
	 * y is placed before x to fit the server's level/y/x path. For example, scale 8, x 2, y 6
	 * yields a path ending in tile/8/6/2?blankTile=false. The version argument plays no part.
	 */
	@Override
	public String serverURL(int scale, int x, int y, int version){
			// tile path order on the server: level/y/x
			return String.format(Locale.US, "https://spatial-img.information.qld.gov.au/arcgis/rest/services/Basemaps/LatestStateProgram_AllUsers/ImageServer/tile/%d/%d/%d?blankTile=false",
					scale,y,x);
	}

	@Override
	public String localTileFileName(int scale, int x, int y, int version) {
		// Stored as scale/x/y, the reverse of the server's y/x order. For example, scale 8, x 2, y
		// 6 becomes tileFolder/8/2/6.jpg.
		return String.format(Locale.US, "%s/%d/%d/%d.jpg", tileFolder, scale, x, y);
	}
	
	@Override
	public String localTileFileDirectory(int scale, int x, int y, int version) {
		// Drops the final y component of localTileFileName's path, giving the folder that holds
		// the tile file.
		return String.format(Locale.US, "%s/%d/%d", tileFolder, scale, x);
	}
	
	@Override
	public int maxResizeLevel(int scale) {
		// Two levels deeper than scale, clamped to the last index. With 14 levels, scale 5 gives
		// 7, and scale 13 gives min(15, 13) = 13.
		int nrOfLevels = getLayerParameters().numberOfZoomLevels;
		return Math.min(scale + 2,nrOfLevels - 1);
	}

	@Override
	public Legend getLegend(int level){
		// Always null, so no legend is shown for any level.
		return null;
	}

}
