package nl.teltevex.topogps.route;

import java.io.Serializable;
import java.util.Date;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * One point of a route track: a WGS84 position in degrees, heights in metres (NaN when unknown)
 * and an optional time stamp. Serializable, because recordings are written as a stream of items.
 */
public class RouteItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private double lat;
    private double lon;
    private double altitude = Double.NaN;
    private double elevation = Double.NaN;
    private Date timeStamp;

    public RouteItem(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public RouteItem(DBPoint positionWGS) {
        this(positionWGS.x, positionWGS.y);
    }

    public RouteItem(DBPoint positionWGS, double altitude) {
        this(positionWGS.x, positionWGS.y);
        this.altitude = altitude;
    }

    public RouteItem(RouteItem item) {
        this.lat = item.lat;
        this.lon = item.lon;
        this.altitude = item.altitude;
        this.elevation = item.elevation;
        this.timeStamp = item.timeStamp;
    }

    public DBPoint getPositionWGS() {
        return new DBPoint(lat, lon);
    }

    public void setPositionWGS(DBPoint positionWGS) {
        this.lat = positionWGS.x;
        this.lon = positionWGS.y;
    }

    /**
     * GPS (measured) height in metres, NaN when unknown.
     */
    public Double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * Terrain height in metres, NaN when unknown.
     */
    public Double getElevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        return "RouteItem(" + lat + ", " + lon + ", alt " + altitude + ", ele " + elevation + ")";
    }
}
