package nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements;

import java.util.Date;

import nl.teltevex.topogps.dataimpexp.dataformats.gpx.garminextension.GarminPointExtension;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * A trkpt or rtept: WGS position (x = lat, y = lon) and optional values.
 */
public class GPXPoint {
    public final DBPoint wgs;
    public Double elevation = null;
    public Date time = null;
    public Double geoidHeight = null;
    public GarminPointExtension garminPointExtension = null;

    public GPXPoint(DBPoint wgs) {
        this.wgs = wgs;
    }
}
