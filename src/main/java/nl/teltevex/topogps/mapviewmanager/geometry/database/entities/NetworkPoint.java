package nl.teltevex.topogps.mapviewmanager.geometry.database.entities;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * A point of an app-layer network (a row of ZNETWORKPOINTENTITY): a numbered node, a ferry, ...
 */
public class NetworkPoint {
    public int id;
    public int index;
    public Integer lineStringID;
    public float maxZoomLevelOffset;
    public int type;
    public Float elevation;
    public double lat;
    public double lon;
    public String text;
    public String title;
    public FMap<String, String> tags = new FMap<>();
    public Integer dataSourceID;

    /** The position (x = latitude, y = longitude). */
    public DBPoint getWGS() {
        return new DBPoint(lat, lon);
    }

    /** Null for a type this app does not know. */
    public NetworkPointType getNetworkPointType() {
        return NetworkPointType.createWithRawValue(type);
    }
}
