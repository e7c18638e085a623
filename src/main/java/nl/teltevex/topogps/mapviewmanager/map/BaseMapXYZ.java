package nl.teltevex.topogps.mapviewmanager.map;

/**
 * A map on an XYZ (or WMTS) tile server. Tile level 0 is the server's bottom zoom level and each
 * level up is one zoom level coarser; the map scale of a level is the server's zoom level. The map
 * grid starts xOffsetTopLevel, yOffsetTopLevel top-level tiles from the server grid's origin, so
 * server column = map column + that offset counted in tiles of the level.
 */
public class BaseMapXYZ extends BaseMap {

    private final BaseMapXYZParameters xyzParameters;

    public BaseMapXYZ(MapParameters mapParameters, BaseMapXYZParameters mapXYZParameters) {
        super(mapParameters, mapXYZParameters.getLayerParameters(), mapXYZParameters.getProjectionParameters());
        this.xyzParameters = mapXYZParameters;
    }

    private boolean zoomGrowsDownwards() {
        return xyzParameters.scaleOfBottomZoomLevel >= xyzParameters.scaleOfTopZoomLevel;
    }

    /** Number of tiles of the level along one side of a top-level tile. */
    private int tilesPerTopLevelTile(int level) {
        return 1 << (xyzParameters.getNumberOfZoomLevels() - 1 - level);
    }

    /** Level 0 gives scaleOfBottomZoomLevel, the top level scaleOfTopZoomLevel. */
    @Override
    public int mapScale(int level) {
        return zoomGrowsDownwards() ? xyzParameters.scaleOfBottomZoomLevel - level : xyzParameters.scaleOfBottomZoomLevel + level;
    }

    /** Inverse of mapScale. */
    @Override
    public int tileLevel(int scale) {
        return zoomGrowsDownwards() ? xyzParameters.scaleOfBottomZoomLevel - scale : scale - xyzParameters.scaleOfBottomZoomLevel;
    }

    @Override
    public int mapX(int level, int col, int row) {
        return col + xyzParameters.xOffsetTopLevel * tilesPerTopLevelTile(level);
    }

    @Override
    public int mapY(int level, int col, int row) {
        return row + xyzParameters.yOffsetTopLevel * tilesPerTopLevelTile(level);
    }

    /** Inverse of mapX; takes the map scale, like tileLevel. */
    @Override
    public int tileCol(int scale, int x, int y) {
        return x - xyzParameters.xOffsetTopLevel * tilesPerTopLevelTile(tileLevel(scale));
    }

    @Override
    public int tileRow(int scale, int x, int y) {
        return y - xyzParameters.yOffsetTopLevel * tilesPerTopLevelTile(tileLevel(scale));
    }
}
