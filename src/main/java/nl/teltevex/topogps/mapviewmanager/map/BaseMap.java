/*
 * Describes a tiled base map and answers tile and purchase questions for the map view. It holds
 * the tile layer geometry, the projection parameters and a set of sub-map descriptions. Tile
 * methods move between levels by powers of two; a higher level number means coarser tiles, each
 * covering two by two tiles of the level below. The sub-map lookups place points in pay-per-tile
 * cells at payPerTileBaseLevel and keep the sub-maps whose BoughtTable has that cell fully
 * switched on. Most other methods are defaults that subclasses override.
 */
package nl.teltevex.topogps.mapviewmanager.map;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.SecretKey;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorType;
import nl.teltevex.topogps.tools.Ordering;
import nl.teltevex.topogps.tools.functional.FList;

public class BaseMap extends BaseMapDescription{

    public int          pathTileModus                   = 0;
    public int          mapScaleFactor                  = 1;
    public float        meanTileSizeInMB                = 0f;
    /**
     * Level whose tile grid is used for the bought-table lookups in subMapsInRect and
     * subMapsForPoint.
     */
    public int          payPerTileBaseLevel;
    public int          minFreelyAccesibleLevel         = 4;

    public int          mostRecentTileVersion           = 1;
    public int[]        olderTileVersions               = {};

    protected boolean   autoRotateToNorth               = false;

    /**
     * Kept in step with subMapIDs by addSubMap; the list keeps insertion order while the map gives
     * lookup by ID.
     */
    private final HashMap<MapID, BaseMapDescription> subMaps     = new HashMap<>();
    private final ArrayList<MapID>                   subMapIDs   = new ArrayList<>();

    protected String    tileFolder;

    protected SecretKey secretKeyForSavingDownloads;
    protected SecretKey secretKeyForDisplayingTiles;

    public int          maxCoveredUnboughtLevel;
    public int          subMapRegionTableLevel;

    public int          maxPurchaseLayerLevel;
    public int          maxPayPerTileLevel;

    public boolean      hasTileUpdateInformation        = true;

    /**
     * Set once in the constructor; the tile width and height used by the tile methods below come
     * from here.
     */
    private final MapLayerParameters      layerParameters;
    private final MapLayerProjectionParameters projectionParameters;

    public BaseMap(MapParameters mapParameters, MapLayerParameters mapLayerParameters, MapLayerProjectionParameters mapProjectionParameters)
    {
        super(mapParameters);

        layerParameters = mapLayerParameters;
        projectionParameters = mapProjectionParameters;
    }

    /* ============================================
     * ===              GETTERS                 ===
     * ============================================/**
     * Methods to retrieve information about the map.
     */

    // ----- Layer parameters
    public boolean                          getAutoRotateToNorth(){ return autoRotateToNorth;}
    public Ordering                         getCachePopulateLevelOrdering(){ return Ordering.DESCENDING;}
    public final MapLayerParameters         getLayerParameters(){ return layerParameters; }
    public final MapLayerProjectionParameters getProjectionParameters(){ return projectionParameters; }
    /**
     * Both getters hand out new collections, so callers that change the result do not change this
     * map's sub-maps.
     */
    public final HashMap<MapID, BaseMapDescription>   getSubMaps(){ return new HashMap<>(subMaps); }
    public final ArrayList<MapID>               getSubMapIDs(){ return new ArrayList<>(subMapIDs); }
    public final boolean        hasSubMaps(){ return subMapIDs.size() > 0; }


    /* ============================================
     * ===               SETTERS                ===
     * ============================================/**
     * Methods to specify information about the map.
     */

    public final void                    addSubMap( BaseMapDescription mapDescription){
        // A description added twice appears twice in the ID list, while the map entry is simply
        // replaced.
        subMapIDs.add(mapDescription.getMapID());
        subMaps.put(mapDescription.getMapID(), mapDescription);
    }

    /** Default implementations, subclasses may override these methods */
    public int mapX(int z, int x, int y){ return x;}
    public int mapY(int z, int x, int y){ return y;}
    public int mapScale(int z){ return z;}
    public boolean useMapViewOffsets(){ return false;}
    public String serverURL(int scale, int col, int row, int version){ return "";}
    /**
     * By default the path mode flag is ignored and the call goes to the four-argument form.
     */
    public String serverURL(int scale, int col, int row, int version, boolean pathMode){ return serverURL(scale, col, row, version); }
    public SecretKey getSecretKeyForDisplayingTiles()
    {
        return secretKeyForDisplayingTiles;
    }
    public SecretKey getSecretKeyForSavingDownloads()
    {
        return secretKeyForSavingDownloads;
    }
    public int tileCol(int z, int col, int row){ return col; }
    public int tileRow(int z, int col, int row){ return row; }
    public int tileLevel(int z){ return z;}
    public String localTileFileDirectory(int scale, int col, int row, int version){ return "";}
    public String localTileFileName(int scale, int col, int row, int version){ return "";}
    /**
     * Halving col and row with integer division finds the covering tile one level up, e.g. col 7
     * row 4 at level 0 gives col 3 row 2 at level 1.
     */
    public Tile parentTileOfTile(Tile tile){
        return new Tile( tile.getCol()/2,
                         tile.getRow()/2,
                         tile.getLevel() + 1,
                         tile.getVersion(),
                         this);
    }
    /**
     * Expects level to be at or above the tile's level; the shift gives the number of small tiles
     * per large tile along each axis, e.g. two levels up gives 4, so col 9 becomes 2.
     */
    public Tile superTileOfTile( Tile tile, int level){
        int tiles = (1 << (level - tile.getLevel()));
        int col = tile.getCol()/tiles;
        int row = tile.getRow()/tiles;
        return new Tile( col,
                         row,
                         level,
                         tile.getVersion(),
                         this);
    }
    /**
     * Returns the pixel offset of the small tile inside the large tile when the large tile is
     * drawn at normal tile size. Example with 256-pixel tiles: tile col 5 row 3 at level 0 inside
     * col 1 row 0 at level 2 gives steps 4, x = round(1*64) = 64, y = round(3*64) = 192.
     */
    public Point positionOfTileInLargeTile(Tile tile, Tile largeTile){
        int steps = (1 << (largeTile.getLevel() - tile.getLevel()));
        float diffRow = tile.getRow() - (largeTile.getRow() * steps);
        float tileHeight = getLayerParameters().tileHeight;
        int x = Math.round( (tile.getCol() - (largeTile.getCol() * steps)) * (getLayerParameters().tileWidth / (float)steps));
        int y = Math.round(diffRow * (tileHeight / (float)steps));
        return new Point(x, y);
    }
    /**
     * Allows at most two levels above the screenshot level, clamped to the top level, e.g. 10 zoom
     * levels and screenshot level 8 give min(10, 9) = 9.
     */
    public int maxResizeLevel( int screenshotLevel ){
        int maxScreenshotLevel = screenshotLevel + 2;
        return Math.min(maxScreenshotLevel, getLayerParameters().numberOfZoomLevels - 1);
    }
    public String getTileFolder(){ return tileFolder; }
    /**
     * True for this map's own ID or any ID added through addSubMap.
     */
    public boolean doesContainMapID(MapID mapID ){
        if( mapID == getMapID()) return true;
        return ( subMapIDs.contains(mapID));
    }
    public String getCopyright( DBRect coordinateRect, int level, HashMap<MapID, BoughtTable> boughtTables, boolean withLicense)
    {
        return getCopyright(level, withLicense);
    }
    /**
     * Returns an empty list for a null rectangle or null table map. The centre and four corners
     * are each tested, so a sub-map counts when any of these five points lies in a fully
     * switched-on cell.
     */
    public ArrayList<BaseMapDescription> subMapsInRect(DBRect coordinatesRect,
                                                                 HashMap<MapID, BoughtTable> boughtTables )
    {
        ArrayList<BaseMapDescription> result = new ArrayList<>();
        if (coordinatesRect==null) return result;
        if (boughtTables==null) return result;

        ArrayList<DBPoint> checkPoints = new ArrayList<>();
        checkPoints.add(coordinatesRect.getCenter());
        checkPoints.add(coordinatesRect.getTopLeft());
        checkPoints.add(coordinatesRect.getTopRight());
        checkPoints.add(coordinatesRect.getBottomLeft());
        checkPoints.add(coordinatesRect.getBottomRight());

        // Pay-per-tile cells are tileScale tiles wide, so coordinates are divided by the tile size
        // times 2^payPerTileBaseLevel; e.g. 256-pixel tiles and base level 2 give 1024-unit cells,
        // and x = 2500 falls in column 2.
        int tileScale = 1<<payPerTileBaseLevel;
        for (MapID mapID: boughtTables.keySet()){
            BoughtTable boughtTable = boughtTables.get(mapID);
            if (boughtTable == null) continue;
            for (DBPoint checkPoint: checkPoints){
                int tileCol = (int)(Math.floor(checkPoint.x/(getLayerParameters().tileWidth*tileScale)));
                int tileRow = (int)(Math.floor(checkPoint.y/(getLayerParameters().tileHeight*tileScale)));
                // The break stops after the first matching point, so each sub-map is added at most
                // once per rectangle. IDs with a bought table but no added sub-map are skipped.
                if (boughtTable.isFullySwitchedOn(tileCol, tileRow, payPerTileBaseLevel)){
                    BaseMapDescription subMapDescription = subMaps.get(mapID);
                    if (subMapDescription != null) {
                        result.add(subMapDescription);
                        break;
                    }
                }
            }
        }
        return result;
    }
    /**
     * Same cell test as subMapsInRect, for a single point, with one result entry per matching
     * bought table.
     */
    public ArrayList <BaseMapDescription> subMapsForPoint( DBPoint point, HashMap<MapID, BoughtTable> boughtTables )
    {
        ArrayList <BaseMapDescription> result = new ArrayList<>();
        if( point == null) return result;
        if( boughtTables == null) return result;

        int tileScale = 1<<payPerTileBaseLevel;
        for( MapID mapID : boughtTables.keySet()){
            BoughtTable boughtTable = boughtTables.get(mapID);
            if( boughtTable == null) continue;
            int tileCol = (int) (Math.floor( point.x/(layerParameters.tileWidth*tileScale) ));
            int tileRow = (int) (Math.floor( point.y/(layerParameters.tileHeight*tileScale) ));
            if( boughtTable.isFullySwitchedOn(tileCol, tileRow, payPerTileBaseLevel)){
                BaseMapDescription subMapDescription = subMaps.get(mapID);
                if( subMapDescription != null) result.add(subMapDescription);
            }
        }
        return result;
    }
    /**
     * Both column and row ranges are inclusive, so a rectangle edge lying exactly on a tile border
     * still adds the tile beyond it. Example: 256-pixel tiles at level 1 are 512 units wide, and
     * left 100, right 1100 gives cols 0 to 2. Tiles are created with a null version.
     */
    public FList<Tile> tilesInXYRect( DBRect xyRect, int level )
    {
        int tileWidth = getLayerParameters().tileWidth*(1<<level);
        int tileHeight = getLayerParameters().tileHeight*(1<<level);
        FList<Tile> tiles = new FList<>();
        int minCol = (int) Math.floor( (xyRect.left)/tileWidth );
        int maxCol = (int) Math.floor( (xyRect.right)/tileWidth );
        int minRow = (int) Math.floor( (xyRect.top)/tileHeight );
        int maxRow = (int) Math.floor( (xyRect.bottom)/tileHeight );
        for( int col=minCol; col<=maxCol; col++ ){
            for( int row=minRow; row<=maxRow; row++ ){
                tiles.add( new Tile( col, row, level, null, this ));
            }
        }
        return tiles;
    }
    public RouteCalculatorType getPreferredRouteCalculatorType()
    {
        return RouteCalculatorType.GRAPHHOPPER;
    }
    public boolean hasFreeUpdates(){ return true; }
    /**
     * ColorMatrix rows give new red, green, blue and alpha from the old channels plus an offset,
     * so red becomes 255 minus blue, green 255 minus green, blue 255 minus red, and alpha is kept.
     * Pure red (255,0,0) becomes (255,255,0).
     */
    public ColorMatrixColorFilter getInvertedColorMatrixFilter()
    {
        if( getMapID().getType() == MapType.AERIAL_IMAGERY ){
            return null; // Aerial images are never inverted
        }

        // Inverts the colors; the red and blue channels are swapped as well
        int rScale = -1; int gScale = -1; int bScale = -1;
        float[] matrix =
                {
                        0,0,bScale,0,255,
                        0,gScale,0,0,255,
                        rScale,0,0,0,255,
                        0,0,0,1,0
                };
        return new ColorMatrixColorFilter(matrix);
    }
    public double getTileLevelScaleFactor(double zoomLevel){ return 1.0d; }
    public FList<TileLevelScaleFactor> getTileLevelScaleFactors(){ return null; }
    /**
     * A legend exists if either the level-0 legend object or the level-0 legend file name is set.
     */
    public boolean hasLegend(){ return (getLegend(0) !=null || legendFilename(0) != null); }
    public Integer getMaxCacheDownloadLevel()
    {
        return null;
    }

}
