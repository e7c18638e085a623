/*
 * A parsed wpt: a WGS position and optional name, description, links, elevation and time, plus
 * topogps extensions that name its style and photos.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements;

import java.util.Date;

import nl.teltevex.topogps.dataimpexp.dataformats.gpx.topogpsextension.TopoGPSMedia;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A wpt: WGS position (x = lat, y = lon) and optional values.
 */
public class GPXWaypoint {
    public final DBPoint wgs;
    public String name = null;
    public String description = null;
    public String sym = null;
    /**
     * A wpt may have several links; makeWaypoints uses only the first.
     */
    public final FList<GPXURL> urls = new FList<>();
    public Double elevation = null;
    public Date time = null;
    /**
     * Created with the object, so extensions.topoGPS can be read without null checks. styleID is
     * null when absent, and media is empty when there are no photos.
     */
    public final Extensions extensions = new Extensions();

    public GPXWaypoint(DBPoint wgs) {
        this.wgs = wgs;
    }

    public static class Extensions {
        public final TopoGPS topoGPS = new TopoGPS();
    }

    /** The topogps: elements inside the waypoint extensions. */
    public static class TopoGPS {
        public String styleID = null;
        public final FList<TopoGPSMedia> media = new FList<>();
    }
}
