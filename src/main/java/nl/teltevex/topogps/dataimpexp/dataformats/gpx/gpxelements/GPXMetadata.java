/*
 * The metadata element of a GPX file, with its topogps extension values, which GPXDocument copies
 * onto each route it makes. Extensions and TopoGPS are created with the object, so readers can
 * chain metadata.extensions.topoGPS without null checks. Fields absent from the file stay null,
 * and waypointStyles stays empty.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements;

import java.util.Date;

import nl.teltevex.topogps.dataimpexp.dataformats.gpx.topogpsextension.TopoGPS_GPXMetadataExtension_WaypointStyle;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.tools.functional.FList;

public class GPXMetadata {
    public String name = null;
    public String desc = null;
    public GPXAuthor author = null;
    public GPXCopyright copyright = null;
    public GPXURL url = null;
    public Date time = null;
    public final Extensions extensions = new Extensions();

    public static class Extensions {
        public final TopoGPS topoGPS = new TopoGPS();
    }

    /** The topogps: elements inside the metadata extensions. */
    public static class TopoGPS {
        public RouteType routeType = null;
        public final FList<TopoGPS_GPXMetadataExtension_WaypointStyle> waypointStyles = new FList<>();
        public String topoGPSVersion = null;
        public Integer uid = null;
        public String uidSources = null;
        public Integer uidVersion = null;
    }
}
