package nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile;

import java.util.Objects;

import nl.teltevex.topogps.mapviewmanager.map.BaseMap;

/**
 * A tile of a map: column and row in the map grid at a tile level (0 is the finest), and the tile
 * version (null when unknown). getX and getY give the column and row on the map's server at
 * map.mapScale(level): a tile is fetched with map.serverURL(map.mapScale(level), getX(), getY(),
 * version), and stored under map.localTileFileName with the same arguments.
 */
public class Tile {

    private final int     col;
    private final int     row;
    private final int     level;
    private final Integer version;
    private final BaseMap map;

    public Tile(int col, int row, int level, Integer version, BaseMap map) {
        this.col     = col;
        this.row     = row;
        this.level   = level;
        this.version = version;
        this.map     = map;
    }

    public int getCol()         { return col; }
    public int getRow()         { return row; }
    public int getLevel()       { return level; }
    public Integer getVersion() { return version; }

    public nl.teltevex.topogps.mapviewmanager.map.MapID getMapID() { return map.getMapID(); }

    public int getX() { return map.mapX(level, col, row); }
    public int getY() { return map.mapY(level, col, row); }

    /** Tiles are equal when column, row and level are; the version and map are not compared. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Tile)) return false;
        Tile tile = (Tile) o;
        return col == tile.col && row == tile.row && level == tile.level;
    }

    @Override
    public int hashCode() {
        return Objects.hash(col, row, level);
    }
}
