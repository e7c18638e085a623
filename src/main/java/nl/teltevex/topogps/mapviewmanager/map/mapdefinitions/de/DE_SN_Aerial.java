/*
 * Defines a tiled aerial photo layer that has no parent map. One static helper sets the tile grid,
 * and another sets the map id; both go to the BaseMapXYZ constructor. The overrides turn a zoom
 * level, row and column into a query-string download URL and a local file path and folder. They
 * also give cache and resize limits, a legend of null, and titles built around the literal region
 * name. The version argument is ignored by every tile method.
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

public class DE_SN_Aerial extends BaseMapXYZ
{
    /**
     * Static because it is a super() argument. The zoom range runs from 4 to 15, the top level is
     * 6 by 6 tiles, and unlike DE_NRW_Aerial the offsets are negative and the tile scale factor is
     * 2.
     */
    private static BaseMapXYZParameters getMapXYZParameters()
    {
        BaseMapXYZParameters mapXYZParameters = new BaseMapXYZParameters();
        mapXYZParameters.scaleOfTopZoomLevel            = 4;
        mapXYZParameters.scaleOfBottomZoomLevel         = 15;
        mapXYZParameters.xOffsetTopLevel                = -2;
        mapXYZParameters.yOffsetTopLevel                = -2;
        mapXYZParameters.setWMTSScaleDenominatorBottomLevel(533.182396071);
        mapXYZParameters.projectionID                   = ProjectionID.ETRS89_UTM_ZONE_33N;
        mapXYZParameters.coordinatesOfTopLeftCorner     = new DBPoint(264012.599424, 5732828.18257);
        mapXYZParameters.maximumZoomScale               = 0.8;
        mapXYZParameters.numberOfTopLevelCols           = 6;
        mapXYZParameters.numberOfTopLevelRows           = 6;
        mapXYZParameters.tileScaleFactor                = 2;
        mapXYZParameters.tileWidthAndHeight             = 256.0;
        return mapXYZParameters;
    }


    private static MapParameters makeMapParameters()
    {
        MapParameters mapParameters = new MapParameters();
        mapParameters.mapID             = MapID.DE_SN_AERIAL;
        // No parent map, unlike the topographic maps in this package.
        mapParameters.parentMapID       = null;
        return mapParameters;
    }


    public DE_SN_Aerial()
    {
        super(makeMapParameters(), getMapXYZParameters());
        // Prefix of every local tile path built below; renaming it leaves tiles stored under the
        // old folder unfound.
        this.tileFolder                     = "DE-SN-Aerial";
        this.meanTileSizeInMB               = 0.06f;
        this.defaultScreenshotPosition      = new DBPoint(51.071261861313936, 13.435738823371109);
        this.defaultScreenshotScale         = 0.400000000000000;
        this.copyright                      = "Digitale Orthophotos © GeoSN " + BaseMapDescription.getYear() + " dl-de/by-2-0";
        this.hasTileUpdateInformation       = false;
        this.addToInfoBundle(R.string.general_Map, "Digitale Orthophotos WMTS", "https://www.geodaten.sachsen.de/luftbild-produkte-3995.html");
        this.addToInfoBundle(R.string.general_Copyright, "GeoSN", "https://www.geosn.sachsen.de");
        this.addToInfoBundle(R.string.general_License, "dl-de/by-2-0", "https://www.govdata.de/dl-de/zero-2-0");
    }


    @Override
    public Integer getMaxCacheDownloadLevel()
    {
        // Cached downloads stop at level 6, one below DE_NRW_Aerial.
        return 6;
    }


    @Override
    public String getTitle(Resources resources)
    {
        // The region name is a literal, so only the aerial imagery word is localized.
        return "Sachsen" + " " + resources.getString(R.string.map_aerialImagery);
    }


    @Override
    public String getShortDescription(Resources resources)
    {
        // Passes the literal name into the description format, then appends the
        // detailed-description text after a space.
        return resources.getString(R.string.map_Aerial_description, "Sachsen") + " " + resources.getString(R.string.mapDesc_detailed);
    }


    @Override
    public String getMapAccessTitle(Resources resources)
    {
        // Same literal name as in the title and description, so all three must change together.
        return resources.getString(R.string.map_access_title, "Sachsen");
    }


    @Override
    public String serverURL(int zoomLevel, int row, int col, int version)
    {
        // the server expects a two-digit tile matrix
        String zoomLevelString = (zoomLevel<10 ? "0" : "") + zoomLevel;
        // The tile matrix, row and column go into query parameters in that order. Zoom 3, row 17,
        // col 9 gives TILEMATRIX=03&TILEROW=17&TILECOL=9, while zoom 11 stays 11.
        return String.format(Locale.US
                , "https://geodienste.sachsen.de/wmts_geosn_dop-rgb/guest?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&LAYER=sn_dop_020&STYLE=default&FORMAT=image/png&TILEMATRIXSET=grid_25833&TILEMATRIX=%s&TILEROW=%d&TILECOL=%d"
                , zoomLevelString, row, col);
    }


    @Override
    public String localTileFileName(int zoomLevel, int row, int col, int version)
    {
        // The zoom is not padded here: zoom 3, row 17, col 9 gives DE-SN-Aerial/3/17/9.png.
        return String.format(Locale.US, "%s/%d/%d/%d.png", this.tileFolder, zoomLevel, row, col);
    }


    @Override
    public String localTileFileDirectory(int zoomLevel, int row, int col, int version)
    {
        // Gives the folder holding the file from localTileFileName, here DE-SN-Aerial/3/17.
        return String.format(Locale.US, "%s/%d/%d", this.tileFolder, zoomLevel, row);
    }


    @Override
    public int maxResizeLevel(int zoomLevel)
    {
        // At most two levels deeper, clamped to the last index. With 12 levels, zoom 8 gives 10
        // and zoom 10 gives 11.
        return Math.min(zoomLevel + 2, this.getLayerParameters().numberOfZoomLevels - 1);
    }


    @Override
    public Legend getLegend(int zoomLevel)
    {
        // No legend for this imagery, so null is returned for every zoom level.
        return null;
    }


}
