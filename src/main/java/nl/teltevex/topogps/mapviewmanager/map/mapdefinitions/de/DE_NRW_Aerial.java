/*
 * Defines a tiled aerial photo layer that has no parent map. One static helper sets the tile grid:
 * zoom range, projection, corner point, top-level column and row counts, and tile size. Another
 * helper sets the map id, and both results go to the BaseMapXYZ constructor. The overrides turn a
 * zoom level, row and column into a download URL, a local file path and its folder. They also
 * supply cache and resize limits and localized titles. The version argument is ignored in every
 * tile method here.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.de;

import android.content.res.Resources;

import java.util.Locale;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapinfo.legend.Legend;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapDescription;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZ;
import nl.teltevex.topogps.mapviewmanager.map.BaseMapXYZParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapParameters;

public class DE_NRW_Aerial extends BaseMapXYZ
{
    /**
     * Static because it is evaluated as a constructor argument to super(). The zoom range runs
     * from 4 at the top to 16 at the bottom, and the top level has 6 columns and 7 rows.
     */
    private static BaseMapXYZParameters getMapXYZParameters()
    {
        BaseMapXYZParameters mapXYZParameters = new BaseMapXYZParameters();
        mapXYZParameters.scaleOfTopZoomLevel            = 4;
        mapXYZParameters.scaleOfBottomZoomLevel         = 16;
        mapXYZParameters.xOffsetTopLevel                = 3;
        mapXYZParameters.yOffsetTopLevel                = 4;
        mapXYZParameters.setWMTSScaleDenominatorBottomLevel(266.5911979812214);
        mapXYZParameters.projectionID                   = ProjectionID.ETRS89_UTM_ZONE_32N;
        mapXYZParameters.coordinatesOfTopLeftCorner     = new DBPoint(-46133.1700, 6301219.54);
        mapXYZParameters.maximumZoomScale               = 0.8;
        mapXYZParameters.numberOfTopLevelCols           = 6;
        mapXYZParameters.numberOfTopLevelRows           = 7;
        mapXYZParameters.tileScaleFactor                = 1.5;
        mapXYZParameters.tileWidthAndHeight             = 256.0;
        return mapXYZParameters;
    }


    private static MapParameters makeMapParameters()
    {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID             = MapID.DE_NW_AERIAL;
        // No parent map, unlike the topographic maps in this package, which all set DE_TOPO.
        mapParameters.parentMapID       = null;
        return mapParameters;
    }


    public DE_NRW_Aerial()
    {
        super(makeMapParameters(), getMapXYZParameters());
        // Both local path methods start with this folder, so renaming it means tiles already
        // stored under the old name are no longer found.
        this.tileFolder                     = "DE-NRW-Aerial";
        this.meanTileSizeInMB               = 0.06f;
        this.defaultScreenshotPosition      = new DBPoint(51.17968018861434, 8.486967151164677);
        this.defaultScreenshotScale         = 0.400000000000000;
        this.copyright                      = "Digitale Orthophotos © Geobasis NRW " + BaseMapDescription.getYear() + " dl-de/by-2-0";
        this.hasTileUpdateInformation       = false;
        this.addToInfoBundle(R.string.general_Map, "Digitale Orthophotos WMTS", "https://www.bezreg-koeln.nrw.de/brk_internet/geobasis/webdienste/geodatendienste/");
        this.addToInfoBundle(R.string.general_Copyright, "Geobasis NRW", "https://www.bezreg-koeln.nrw.de/brk_internet/geobasis/index.html");
        this.addToInfoBundle(R.string.general_License, "dl-de/by-2-0", "https://www.govdata.de/dl-de/zero-2-0");
    }


    @Override
    public Integer getMaxCacheDownloadLevel()
    {
        // Fixed cap returned as a boxed Integer: cached downloads go up to level 7, one level more
        // than DE_SN_Aerial allows.
        return 7;
    }


    @Override
    public String getTitle(Resources resources)
    {
        // Reuses the NW topographic map's name resource and joins it to the aerial imagery word
        // with a single space.
        return resources.getString(R.string.mapDE_NW_TOPO_name) + " " + resources.getString(R.string.map_aerialImagery);
    }


    @Override
    public String getShortDescription(Resources resources)
    {
        // The description format gets the NW topographic name as its argument, and the
        // detailed-description text is appended after a space.
        return resources.getString(R.string.map_Aerial_description, resources.getString(R.string.mapDE_NW_TOPO_name)) + " " + resources.getString(R.string.mapDesc_detailed);
    }


    @Override
    public String getMapAccessTitle(Resources resources)
    {
        return resources.getString(R.string.map_access_title, resources.getString(R.string.mapDE_NW_TOPO_name));
    }


    @Override
    public String serverURL(int zoomLevel, int row, int col, int version)
    {
        // the server expects a two-digit zoom level
        String zoomLevelString = (zoomLevel<10 ? "0" : "") + zoomLevel;
        // The path order is zoom, row, column, so zoom 7, row 40, col 21 ends in /07/40/21. Zoom
        // 12 stays 12, because only values below 10 get the leading zero.
        return String.format(Locale.US, "https://www.wmts.nrw.de/geobasis/wmts_nw_dop/tiles/nw_dop/EPSG_25832_16/%s/%d/%d", zoomLevelString, row, col);
    }


    @Override
    public String localTileFileName(int zoomLevel, int row, int col, int version)
    {
        // Local paths do not pad the zoom level, unlike the server URL. Zoom 7, row 40, col 21
        // gives DE-NRW-Aerial/7/40/21.png.
        return String.format(Locale.US, "%s/%d/%d/%d.png", this.tileFolder, zoomLevel, row, col);
    }


    @Override
    public String localTileFileDirectory(int zoomLevel, int row, int col, int version)
    {
        // Must stay the folder that holds localTileFileName's file; for the same tile this gives
        // DE-NRW-Aerial/7/40.
        return String.format(Locale.US, "%s/%d/%d", this.tileFolder, zoomLevel, row);
    }


    @Override
    public int maxResizeLevel(int zoomLevel)
    {
        // Allows resizing at most two levels past the given one, clamped to the last level index.
        // With 13 levels, zoom 9 gives 11 and zoom 11 gives 12.
        return Math.min(zoomLevel + 2, this.getLayerParameters().numberOfZoomLevels - 1);
    }


    @Override
    public Legend getLegend(int zoomLevel)
    {
        // No legend at any zoom level, so callers receive null.
        return null;
    }


}
