package nl.teltevex.topogps.mapviewmanager.map.mapupdates;

import java.util.Date;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;

/**
 * One entry of a map-updates file: the tiles of map mapID (raw value) in an RD rectangle (metres,
 * x east, y north) at the tile levels fromLevel through toLevel changed on updateDate.
 */
public class MapUpdateJob {
    public int mapID;
    public double minX, minY, maxX, maxY;
    public int fromLevel;
    public int toLevel;
    public Date updateDate;

    /** The RD rectangle: left/right = west/east, top/bottom = north/south. */
    public DBRect getRDRect() {
        return new DBRect(minX, maxY, maxX, minY);
    }
}
