package nl.teltevex.topogps.mapviewmanager.geometry.database.entities;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * A junction of an app-layer network (a row of ZNETWORKVERTEXENTITY), where line strings meet.
 */
public class NetworkVertex {
    public int id;
    public int index;
    private final DBPoint point;

    public NetworkVertex(DBPoint point) {
        this.point = point;
    }

    /** The position in WGS84 (x = latitude, y = longitude). */
    public DBPoint getPoint() {
        return point;
    }
}
