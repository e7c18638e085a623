package nl.teltevex.topogps.purchase.boughttable;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;

/**
 * The tiles of a tile-buy map the user may see: all bought tables merged into one, with the tile
 * size of the map to find the tile under a map point.
 */
public class TileAccessTable {

    private final MapLayerParameters layerParameters;
    private final BoughtTable        mergedAccessTable;

    public TileAccessTable(MapLayerParameters layerParameters, BoughtTable mergedAccessTable) {
        this.layerParameters   = layerParameters;
        this.mergedAccessTable = mergedAccessTable;
    }

    public BoughtTable getMergedAccessTable() {
        return mergedAccessTable;
    }

    /**
     * Whether the map point (base-level pixels, as Coordinate.xyFromWGS gives it) lies in a
     * switched-on tile. floor puts negative coordinates in column or row −1.
     */
    public boolean containsPoint(DBPoint xy) {
        int scale = 1 << mergedAccessTable.getBaseLevel();
        int col = (int) Math.floor(xy.x / (layerParameters.tileWidth * (double) scale));
        int row = (int) Math.floor(xy.y / (layerParameters.tileHeight * (double) scale));
        return mergedAccessTable.isSwitchedOn(col, row);
    }
}
