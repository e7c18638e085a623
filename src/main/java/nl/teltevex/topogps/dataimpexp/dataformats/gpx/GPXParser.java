/*
 * Builds a GPXDocument from the start and end callbacks that BaseXMLParser delivers while reading
 * GPX XML. didStartElement creates an empty object for each container element and keeps it in a
 * field. didEndElement then fills that object from the text of the child elements that close
 * inside it, chosen by the closing element's parent name. When the container itself closes, it is
 * attached to its enclosing object or to the document, and its field is cleared, so the fields act
 * as the set of currently open containers. didFinishParsing turns the finished document into
 * routes or, if there are none, stand-alone waypoints, and passes them to the base class's
 * did-read callbacks.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.gpx;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nl.teltevex.topogps.dataimpexp.dataformats.RouteWaypointDistributionMethod;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.garminextension.GarminPointExtension;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements.GPXAuthor;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements.GPXCopyright;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements.GPXDocument;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements.GPXMetadata;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements.GPXPoint;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements.GPXRoute;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements.GPXTrack;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements.GPXTrackSegment;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements.GPXURL;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements.GPXWaypoint;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.topogpsextension.TopoGPSMedia;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.topogpsextension.TopoGPS_GPXMetadataExtension_Icon;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.topogpsextension.TopoGPS_GPXMetadataExtension_WaypointStyle;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.BaseXMLParser;
import nl.teltevex.topogps.dataimpexp.dataformats.xml.XMLElement;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.tools.DoubleTools;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;

public class GPXParser extends BaseXMLParser {

    /**
     * Holds the Garmin extension between its start and end tags; it is handed to the open track
     * point on close and then cleared.
     */
    private GarminPointExtension garminPointExtension;
    private GPXAuthor author;
    private GPXCopyright copyright;
    private GPXMetadata metadata;
    private GPXRoute route;
    private GPXTrack track;
    private GPXTrackSegment trackSegment;
    /**
     * Waypoint, route point and track point fields are non-null only between their start and end
     * tags; child values arriving outside that window are dropped by the null checks below.
     */
    private GPXWaypoint waypoint;
    private GPXPoint routePoint;
    private GPXPoint trackPoint;
    private GPXURL url;

    /**
     * Replaced in didStartParsing so that a reused parser starts empty; the initializer only keeps
     * the field non-null before the first parse.
     */
    private GPXDocument document = new GPXDocument(); // is set at didStartParsing

    private TopoGPS_GPXMetadataExtension_Icon topogpsIcon;
    private TopoGPS_GPXMetadataExtension_WaypointStyle topogpsWaypointStyle;

    // GPX dates generally follow full ISO 8601 format
    private final SimpleDateFormat secondsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    /**
     * SimpleDateFormat keeps mutable parse state, so these per-instance formats tie a parser to
     * one thread at a time.
     */
    private final SimpleDateFormat miliSecondsDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

    public GPXParser() {
        super("gpx");
        // The quoted 'Z' in the patterns is matched as plain text, not read as a zone, so without
        // an explicit UTC zone the times would be interpreted in the device's default zone.
        secondsDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // GPX dates are always UTC
        miliSecondsDateFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // GPX dates are always UTC
    }

    @Override
    public void didStartParsing() {
        // Without this reset a second parse with the same instance would append its routes, tracks
        // and waypoints to those of the previous file.
        document = new GPXDocument();
    }

    @Override
    public void didStartElement(final String name, final FMap<String, String> attributes) throws Exception {

        switch (name) {
            case "TrackPointExtension":
                garminPointExtension = new GarminPointExtension();
                break;

            case "wpt":
                // getWGS throws on missing or out-of-range coordinates; the exception leaves this
                // method, so no waypoint is started for that element.
                DBPoint wgsPnt = getWGS(attributes);
                waypoint = new GPXWaypoint(wgsPnt);
                break;

            case "author":
                author = new GPXAuthor();
                break;

            case "trkseg":
                trackSegment = new GPXTrackSegment();
                break;

            case "metadata":
                metadata = new GPXMetadata();
                break;

            case "gpx":
                // Stored as given; either value is null when the attribute is absent.
                document.version = attributes.get("version");
                document.creator = attributes.get("creator");
                break;

            case "rte":
                route = new GPXRoute();
                break;

            case "trk":
                track = new GPXTrack();
                break;

            case "icon":
                topogpsIcon = new TopoGPS_GPXMetadataExtension_Icon();
                break;

            case "link":
                // A link without href creates no new GPXURL, so its text and type children have no
                // fresh object to fill.
                String href = attributes.get("href");
                if (href != null) {
                    url = new GPXURL(href);
                }
                break;

            case "email":
                // GPX splits an email address into id and domain attributes; they are rejoined as
                // id@domain, and only when an author element is open.
                String id = attributes.get("id");
                String domain = attributes.get("domain");
                if (id != null && domain != null && author != null) {
                    author.email = String.format(Locale.US, "%s@%s", id, domain);
                }
                break;

            case "rtept":
                wgsPnt = getWGS(attributes);
                routePoint = new GPXPoint(wgsPnt);
                break;

            case "trkpt":
                wgsPnt = getWGS(attributes);
                trackPoint = new GPXPoint(wgsPnt);
                break;

            case "routetype":
            case "topogpsroutetype":
                // Both element names set the same route type. A non-numeric value is swallowed by
                // the catch, and a number with no matching RouteType becomes RouteType.UNKNOWN.
                // Outside an open metadata element the value is ignored.
                String type = attributes.get("type");
                if (type != null) {
                    try {
                        int typeInt = Integer.parseInt(type);
                        if (metadata != null) {
                            metadata.extensions.topoGPS.routeType = RouteType.createWithRawValue(typeInt, RouteType.UNKNOWN);
                        }
                    } catch (Exception e) {
                        // ignore
                    }
                }
                break;

            case "wptStyle":
                // A style without an id creates no object, so its name, description and icon are
                // discarded by the null checks.
                String styleID = attributes.get("id");
                if (styleID != null) {
                    topogpsWaypointStyle = new TopoGPS_GPXMetadataExtension_WaypointStyle(styleID);
                }
                break;

            case "copyright":
                String authorName = attributes.get("author");
                if (authorName != null) {
                    copyright = new GPXCopyright(authorName);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void didEndElement(XMLElement element) throws Exception {

        // First pass: a closing container is attached to its enclosing container or to the
        // document, and its field is cleared.
        switch (element.name) {

            case "TrackPointExtension":
                // A Garmin extension closing outside a track point is discarded.
                if (trackPoint != null) {
                    this.trackPoint.garminPointExtension = garminPointExtension;
                }
                garminPointExtension = null;
                break;

            case "trkseg":
                // A segment is kept only inside an open trk; a trkseg outside any track is
                // dropped.
                if (trackSegment != null && track != null) {
                    track.segments.add(trackSegment);
                }
                trackSegment = null;
                break;

            case "metadata":
                if (metadata != null) {
                    document.metadata = metadata;
                }
                metadata = null;
                break;

            case "rte":
                if (route != null) {
                    document.routes.add(route);
                }
                route = null;
                break;

            case "trk":
                if (track != null) {
                    document.tracks.add(track);
                }
                track = null;
                break;

            case "icon":
                // An icon is attached only to an open waypoint style; an icon outside a wptStyle
                // is discarded.
                if (topogpsWaypointStyle != null) {
                    topogpsWaypointStyle.icon = topogpsIcon;
                }
                topogpsIcon = null;
                break;

            case "wpt":
                if (waypoint != null) {
                    document.waypoints.add(waypoint);
                }
                waypoint = null;
                break;

            case "rtept":
                if (routePoint != null && route != null) {
                    route.routePoints.add(routePoint);
                }
                routePoint = null;
                break;

            case "trkpt":
                if (trackPoint != null && trackSegment != null) {
                    trackSegment.points.add(trackPoint);
                }
                trackPoint = null;
                break;

            case "wptStyle":
                if (topogpsWaypointStyle != null && metadata != null) {
                    metadata.extensions.topoGPS.waypointStyles.add(topogpsWaypointStyle);
                }
                topogpsWaypointStyle = null;
                break;

            case "wptStyleID":
                if (waypoint != null) {
                    // Unprefixed style-ID element; the prefixed topogps form inside extensions is
                    // handled at the end of this method.
                    waypoint.extensions.topoGPS.styleID = element.value;
                }
                break;

            default:
                break;
        }

        // Second pass: a leaf element is stored on whichever open object matches the name of the
        // element that encloses it. Because children close before their parent, every value is in
        // place by the time the parent is attached above.
        if (element.parent.equals("trkpt")) {
            if (trackPoint != null) {
                switch (element.name) {
                    case "ele":
                        trackPoint.elevation = DoubleTools.parseNullableDouble(element.value);
                        break;
                    case "time":
                        // parseDate returns null for unsupported formats, so an unparsable time
                        // leaves the point without a time rather than failing the parse.
                        trackPoint.time = parseDate(element.value);
                        break;
                    case "geoidheight":
                        trackPoint.geoidHeight = DoubleTools.parseNullableDouble(element.value);
                        break;
                    default:
                        break;
                }
            }
        } else if (element.parent.equals("rtept")) {
            if (routePoint != null) {
                switch (element.name) {
                    case "ele":
                        routePoint.elevation = DoubleTools.parseNullableDouble(element.value);
                        break;
                    case "time":
                        routePoint.time = parseDate(element.value);
                        break;
                    case "geoidheight":
                        routePoint.geoidHeight = DoubleTools.parseNullableDouble(element.value);
                        break;
                    default:
                        break;
                }
            }
        } else if (element.parent.equals("wpt")) {
            if (waypoint != null) {
                switch (element.name) {
                    case "name":
                        waypoint.name = element.value;
                        break;
                    case "desc":
                        waypoint.description = element.value;
                        break;
                    case "sym":
                        waypoint.sym = element.value;
                        break;
                    case "link":
                        // The link's text and type children close before the link itself, so the
                        // GPXURL is complete when it is added here.
                        if (url != null) {
                            waypoint.urls.add(url);
                        }
                        break;
                    case "ele":
                        waypoint.elevation = DoubleTools.parseNullableDouble(element.value);
                        break;
                    case "time":
                        waypoint.time = parseDate(element.value);
                        break;
                    default:
                        break;
                }
            }
        } else if (element.parent.equals("trk")) {
            if (track != null) {
                switch (element.name) {
                    case "cmt":
                        track.comment = element.value;
                        break;
                    case "desc":
                        track.description = element.value;
                        break;
                    case "link":
                        // Uses the GPXURL built by the most recent link start tag that had an
                        // href.
                        track.url = url;
                        break;
                    case "name":
                        track.name = element.value;
                        break;
                    case "src":
                        track.source = element.value;
                        break;
                    case "type":
                        track.type = element.value;
                        break;
                    default:
                        break;
                }
            }
        } else if (element.parent.equals("rte")) {
            if (route != null) {
                switch (element.name) {
                    case "cmt":
                        route.comment = element.value;
                        break;
                    case "desc":
                        route.description = element.value;
                        break;
                    case "link":
                        route.url = url;
                        break;
                    case "name":
                        route.name = element.value;
                        break;
                    case "src":
                        route.source = element.value;
                        break;
                    case "type":
                        route.type = element.value;
                        break;
                    default:
                        break;
                }
            }
        } else if (element.parent.equals("metadata")) {
            if (metadata != null) {
                switch (element.name) {
                    case "name":
                        metadata.name = element.value;
                        break;
                    case "desc":
                        metadata.desc = element.value;
                        break;
                    case "author":
                        // The author element closes as a child of metadata after its own name and
                        // link children, so the author object is already filled in.
                        metadata.author = author;
                        break;
                    case "copyright":
                        metadata.copyright = copyright;
                        break;
                    case "link":
                        metadata.url = url;
                        break;
                    case "time":
                        metadata.time = parseDate(element.value);
                        break;
                    default:
                        break;
                }
            }
        } else if (element.parent.equals("author")) {
            if (author != null) {
                switch (element.name) {
                    case "name":
                        author.name = element.value;
                        break;
                    case "link":
                        author.url = url;
                        break;
                    default:
                        break;
                }
            }
        } else if (element.parent.equals("copyright")) {
            if (copyright != null) {
                switch (element.name) {
                    case "year":
                        try {
                            // A non-numeric year leaves the year unset instead of aborting the
                            // parse.
                            copyright.year = Integer.parseInt(element.value);
                        } catch (Exception ignored) {
                        }
                        break;
                    case "license":
                        copyright.license = element.value;
                        break;
                    default:
                        break;
                }
            }
        } else if (element.parent.equals("link")) {
            if (url != null) {
                // Fills the GPXURL of the enclosing link; any other child of link is ignored.
                if (element.name.equals("text")) {
                    url.text = element.value;
                }
                if (element.name.equals("type")) {
                    url.type = element.value;
                }
            }
        } else if (element.parent.equals("wptStyle") && StringTools.equals(element.prefix, "topogps")) {
            // Element is inside "topogps"-namespace root node "wptStyle"
            if (topogpsWaypointStyle != null) {
                // Name and description of a TopoGPS waypoint style; only prefixed children are
                // accepted.
                switch (element.name) {
                    case "desc":
                        topogpsWaypointStyle.description = element.value;
                        break;
                    case "name":
                        topogpsWaypointStyle.name = element.value;
                        break;
                    default:
                        break;
                }
            }
        } else if (element.parent.equals("icon") && StringTools.equals(element.prefix, "topogps")) {
            // Element is inside "topogps"-namespace root node "icon"
            if (topogpsIcon != null) {
                // Icon properties are kept as raw strings with no validation here.
                switch (element.name) {
                    case "type":
                        topogpsIcon.type = element.value;
                        break;
                    case "size":
                        topogpsIcon.size = element.value;
                        break;
                    case "symbol":
                        topogpsIcon.symbol = element.value;
                        break;
                    case "strokeColor":
                        topogpsIcon.strokeColor = element.value;
                        break;
                    case "fillColor":
                        topogpsIcon.fillColor = element.value;
                        break;
                    case "inscription":
                        topogpsIcon.inscription = element.value;
                        break;
                    default:
                        break;
                }
            }
        } else if (element.parent.equals("TrackPointExtension") && StringTools.equals(element.prefix, "gpxtpx") && garminPointExtension != null) {
            switch (element.name) {
                case "course":
                    garminPointExtension.course = DoubleTools.parseNullableDouble(element.value);
                    break;
                case "speed":
                    garminPointExtension.speed = DoubleTools.parseNullableDouble(element.value);
                    break;
                default:
                    break;
            }
        }

        // These elements are inside a TopoGPS namespace:
        if ("topogps".equals(element.prefix)) {
            // isTreeTop is given the enclosing element names from outer to inner, ending with the
            // element that just closed, so the same leaf name can mean different things under wpt
            // and metadata.
            if (isTreeTop(new String[]{"wpt", "extensions", "media", "filename"})) {
                //-- <topogps:filename> in <topogps:media> in <extensions> in <wpt>
                if (waypoint != null) {
                    // Each filename element adds one media entry, so a waypoint can collect
                    // several.
                    waypoint.extensions.topoGPS.media.add(new TopoGPSMedia(element.value));
                }
            } else if (isTreeTop(new String[]{"wpt", "extensions", "styleID"})) {
                //-- <topogps:styleID> in <extensions> in <wpt>
                if (waypoint != null) {
                    waypoint.extensions.topoGPS.styleID = element.value;
                }
            } else if (isTreeTop(new String[]{"metadata", "extensions", "version"})) {
                //-- <topogps:version> in <extensions> in <metadata>
                if (metadata != null) {
                    metadata.extensions.topoGPS.topoGPSVersion = element.value;
                }
            } else if (isTreeTop(new String[]{"metadata", "extensions", "uid"})) {
                //-- <topogps:uid> in <extensions> in <metadata>
                if (metadata != null) {
                    metadata.extensions.topoGPS.uid = Integer.parseInt(element.value);
                }
            } else if (isTreeTop(new String[]{"metadata", "extensions", "uidsources"})) {
                //-- <topogps:uidsources> in <extensions> in <metadata>
                if (metadata != null) {
                    metadata.extensions.topoGPS.uidSources = element.value;
                }
            }
            // A plain if rather than else-if; because its leaf name differs from the other
            // branches, at most one of them can match an element.
            if (isTreeTop(new String[]{"metadata", "extensions", "uidversion"})) {
                //-- <topogps:uidversion> in <extensions> in <metadata>
                if (metadata != null) {
                    // Like uid, a non-numeric uidversion throws out of this method.
                    metadata.extensions.topoGPS.uidVersion = Integer.parseInt(element.value);
                }
            }
        }
    }

    @Override
    public void didFinishParsing() {
        // Conversion runs only once the whole document has been read, because routes and waypoints
        // both need the style map built from the metadata.
        process(document);
    }

    /*
     * Processing
     */
    private void process(final GPXDocument document) {

        // Read all waypoint-styles in this GPX document
        FMap<String, String> styles = didReadWaypointStyles(document.makeWaypointStyles());

        // 1. Read routes from document
        FList<Route> routes = document.makeRoutes(styles, baseImageFilePath, RouteWaypointDistributionMethod.COPY_EACH_WAYPOINT_TO_NEAREST_ROUTE);
        // Routes take precedence: when at least one route is made, stand-alone waypoints are not
        // reported through didReadWaypoints.
        if (routes.size() > 0) {
            // Save the read routes
            for (Route route : routes) {
                didReadRoute(route);
            }

        } else {
            // 2. Read stand-alone waypoints
            FList<Waypoint> waypoints = document.makeWaypoints(styles, baseImageFilePath);
            if (waypoints.size() > 0) {
                // Save the read waypoints
                didReadWaypoints(waypoints, value(document.metadata.name, getSuggestedTitle()));
            }
        }
    }

    /*
     * Utilities
     */

    private DBPoint getWGS(final FMap<String, String> attributes) throws Exception {
        String latStr = attributes.get("lat");
        String lonStr = attributes.get("lon");
        if (latStr == null || lonStr == null) {
            throw new Exception("Missing lat or lon");
        }
        // DBPoint takes latitude first, then longitude.
        double lat = Double.parseDouble(latStr);
        double lon = Double.parseDouble(lonStr);
        DBPoint wgsPnt = new DBPoint(lat, lon);
        if (!WGSPoint.isValid(wgsPnt)) {
            throw new Exception("Invalid point: " + wgsPnt);
        }
        return wgsPnt;
    }

    /**
     * Tries whole seconds first, then milliseconds. A fractional value fails the first pattern
     * because '.' does not match the literal 'Z', and then matches the second. Values with a zone
     * offset instead of Z fail both and give null, and so does null input, since the
     * NullPointerException is caught too.
     */
    private Date parseDate(String dateStr) {
        // For simplicity, this only supports 2 of all allowed ISO 8601 dates:
        // - The date with seconds
        // - The date with milliseconds
        try {
            return secondsDateFormat.parse(dateStr);
        } catch (Exception ignored) {
        }
        try {
            return miliSecondsDateFormat.parse(dateStr);
        } catch (Exception ignored) {
        }
        return null;
    }

    private String value(final String checkValue, final String defaultValue) {
        // Treats null and "" alike, so an empty name element still falls back to the default.
        return checkValue == null || checkValue.isEmpty() ? defaultValue : checkValue;
    }
}
