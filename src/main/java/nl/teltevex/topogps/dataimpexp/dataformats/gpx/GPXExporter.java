/*
 * Builds a GPX 1.1 document in one StringBuilder and passes it to the listener in pieces. write()
 * hands over the buffered text and empties the buffer, so each export sends the metadata first,
 * then each waypoint, then each track, and finally the closing tags. exportRoute and
 * exportWaypoints share the helpers element, link and e, which skip null values and escape text.
 * The listener must be set with setListener before an export; while it is null, the text is built
 * and then dropped. destroy clears it again.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.gpx;

import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.dataimpexp.dataformats.wsf.WSFExporter;
import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.DateFormatterTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolverData;

/**
 * Writes a route, or a list of waypoints, as one GPX 1.1 document to the listener. The styles of
 * the waypoints go into the metadata extensions, and each waypoint refers to its style and photos
 * with topogps: extension elements, as GPXParser reads them.
 */
public class GPXExporter<T> {

    private final GPXExportParameters parameters;
    /**
     * SimpleDateFormat keeps mutable state, and this one instance formats every waypoint and track
     * point time, so one exporter should not format from two threads at once.
     */
    private final SimpleDateFormat dateFormat = DateFormatterTools.iso8601_secondsAccuracy();
    /**
     * Stays null until setListener; write() then skips the hand-over but still empties the buffer.
     */
    private FileExportDataWriter listener = null;

    public GPXExporter(GPXExportParameters parameters) {
        this.parameters = parameters;
    }

    public void setListener(FileExportDataWriter listener) {
        this.listener = listener;
    }

    /**
     * @param imagePaths each photo file with its path in the export; photos not in it are left out
     */
    public void exportRoute(Route route, WaypointStyleResolverData resolverData, FMap<File, String> imagePaths) throws FileExportException {
        // The same buffer is reused for every chunk; write() empties it, so it only ever holds one
        // chunk.
        StringBuilder xml = new StringBuilder();
        appendHeader(xml);
        xml.append("<metadata>\n");
        element(xml, "name", route.getTitle());
        element(xml, "desc", route.getDescription());
        // An author element is written only when at least one of its three fields is set, so no
        // empty author element appears.
        if (route.author != null && (route.author.name != null || route.author.emailAddress != null || route.author.url != null)) {
            xml.append("<author>");
            element(xml, "name", route.author.name);
            String email = route.author.emailAddress;
            if (email != null && email.indexOf('@') > 0) {
                int at = email.indexOf('@');
                xml.append("<email id=\"").append(e(email.substring(0, at))).append("\" domain=\"").append(e(email.substring(at + 1))).append("\"/>");
            }
            link(xml, route.author.url, null);
            xml.append("</author>\n");
        }
        if (route.copyright != null && route.copyright.holder != null) {
            xml.append("<copyright author=\"").append(e(route.copyright.holder)).append("\">");
            if (route.copyright.year != null) element(xml, "year", String.valueOf(route.copyright.year));
            element(xml, "license", route.copyright.license);
            xml.append("</copyright>\n");
        }
        link(xml, route.getUrl(), route.getUrlName());
        if (route.getCreationDate() != null) element(xml, "time", dateFormat.format(route.getCreationDate()));
        xml.append("<extensions>\n");
        // The route type and the styles sit in the metadata extensions under the topogps prefix
        // declared in the header.
        if (route.type != null) xml.append("<topogps:routetype type=\"").append(route.type.getRawValue()).append("\"/>\n");
        appendStyles(xml, route.getWaypoints(), resolverData);
        xml.append("</extensions>\n</metadata>\n");
        // Sends the header and metadata before any waypoint is built.
        write(xml);

        for (Waypoint waypoint : route.getWaypoints()) {
            appendWaypoint(xml, waypoint, imagePaths);
            write(xml);
        }

        xml.append("<trk>\n");
        element(xml, "name", route.getTitle());
        element(xml, "desc", route.getDescription());
        // Null parameters act as NONE, giving one trkseg per track.
        boolean join = parameters != null && parameters.tracksJoinMethod == TracksJoinMethod.JOIN_CONSECUTIVE;
        RouteItem previous = null;
        // When joining, a single trkseg is opened before the loop and closed after it, so every
        // track's points land in it.
        if (join) xml.append("<trkseg>\n");
        for (RouteTrack track : route.getTracks().getTracks()) {
            // Empty tracks are skipped, so no empty trkseg is written when tracks are not joined.
            if (track.isEmpty()) continue;
            if (!join) xml.append("<trkseg>\n");
            // Only the opening point of a track can be dropped as shared; previous carries the
            // last written point across tracks.
            boolean first = true;
            for (RouteItem item : track.getTrackPoints()) {
                // Joined tracks that start where the previous one ended share that point.
                boolean shared = first && join && previous != null && previous.getPositionWGS().equals(item.getPositionWGS());
                first = false;
                // Example: track A ends at P and track B starts at P. When joined, B's copy of P
                // is skipped and B's second point follows A's P directly. When not joined, both
                // copies are written.
                if (shared) continue;
                appendTrackPoint(xml, item);
                // previous moves only with written points, so a skipped point never becomes the
                // reference.
                previous = item;
            }
            if (!join) xml.append("</trkseg>\n");
            // Each track is flushed to the listener on its own.
            write(xml);
        }
        if (join) xml.append("</trkseg>\n");
        xml.append("</trk>\n</gpx>\n");
        write(xml);
    }

    /**
     * @param title the name of the document, may be null
     */
    public void exportWaypoints(FList<Waypoint> waypoints, String title, WaypointStyleResolverData resolverData, FMap<File, String> imagePaths) throws FileExportException {
        StringBuilder xml = new StringBuilder();
        appendHeader(xml);
        xml.append("<metadata>\n");
        element(xml, "name", title);
        // Styles are built in a separate buffer so the extensions element is written only when at
        // least one style resolved. exportRoute, by contrast, always writes the extensions
        // element.
        StringBuilder styles = new StringBuilder();
        appendStyles(styles, waypoints, resolverData);
        if (styles.length() > 0) xml.append("<extensions>\n").append(styles).append("</extensions>\n");
        xml.append("</metadata>\n");
        write(xml);
        for (Waypoint waypoint : waypoints) {
            appendWaypoint(xml, waypoint, imagePaths);
            write(xml);
        }
        xml.append("</gpx>\n");
        write(xml);
    }

    public void destroy() {
        listener = null;
    }

    private void appendHeader(StringBuilder xml) {
        // Declares GPX 1.1 as the default namespace and binds the topogps prefix that the
        // extension elements use.
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<gpx version=\"1.1\" creator=\"topogps\" xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:topogps=\"urn:topogps:gpx:1\">\n");
    }

    /** The styles that the waypoints use and that resolve, each once. */
    private static void appendStyles(StringBuilder xml, FList<Waypoint> waypoints, WaypointStyleResolverData resolverData) {
        // Without resolver data, no styles are written, yet waypoints still write their styleID.
        if (resolverData == null) return;
        // LinkedHashSet drops repeated ids and keeps the order in which they first appear, so a
        // style used by many waypoints is written once.
        LinkedHashSet<String> styleIDs = new LinkedHashSet<>();
        for (Waypoint waypoint : waypoints) {
            if (waypoint.styleID != null) styleIDs.add(waypoint.styleID);
        }
        for (String styleID : styleIDs) {
            WaypointStyle style = resolverData.findStyle(styleID);
            // Ids that the resolver cannot find are left out.
            if (style != null) xml.append(WSFExporter.styleXML(style, "topogps:"));
        }
    }

    private void appendWaypoint(StringBuilder xml, Waypoint waypoint, FMap<File, String> imagePaths) {
        DBPoint position = waypoint.getPositionWGS();
        // A waypoint without a WGS position is left out entirely, so the output can have fewer wpt
        // elements than the input list.
        if (position == null) return;
        // x holds the latitude and y the longitude.
        xml.append("<wpt lat=\"").append(number(position.x)).append("\" lon=\"").append(number(position.y)).append("\">\n");
        // NaN marks a missing altitude; it must be skipped here, because number() cannot format
        // NaN.
        if (!Double.isNaN(waypoint.getAltitude())) element(xml, "ele", number(waypoint.getAltitude()));
        Date created = waypoint.getCreationDate();
        if (created != null) element(xml, "time", dateFormat.format(created));
        element(xml, "name", waypoint.getTitle());
        element(xml, "desc", waypoint.getDescription());
        link(xml, waypoint.getUrl(), null);
        FList<String> media = new FList<>();
        for (ImageItem image : waypoint.getImageItems()) {
            // Photos are looked up by File built from the image path. Images without a path,
            // images not in the map, and all images when the map is null are dropped.
            String path = image.getPath() != null && imagePaths != null ? imagePaths.get(new File(image.getPath())) : null;
            if (path != null) media.add(path);
        }
        // An extensions element is written only when there is a style id or at least one photo to
        // put in it.
        if (waypoint.styleID != null || !media.isEmpty()) {
            xml.append("<extensions>");
            if (waypoint.styleID != null) xml.append("<topogps:styleID>").append(e(waypoint.styleID)).append("</topogps:styleID>");
            if (!media.isEmpty()) {
                xml.append("<topogps:media>");
                for (String path : media) {
                    xml.append("<topogps:filename>").append(e(path)).append("</topogps:filename>");
                }
                xml.append("</topogps:media>");
            }
            xml.append("</extensions>\n");
        }
        xml.append("</wpt>\n");
    }

    private void appendTrackPoint(StringBuilder xml, RouteItem item) {
        // The position is used without a null check, so every track point must have a WGS
        // position.
        DBPoint position = item.getPositionWGS();
        xml.append("<trkpt lat=\"").append(number(position.x)).append("\" lon=\"").append(number(position.y)).append("\">");
        if (!Double.isNaN(item.getAltitude())) element(xml, "ele", number(item.getAltitude()));
        // A null timestamp writes no time element.
        if (item.getTimeStamp() != null) element(xml, "time", dateFormat.format(item.getTimeStamp()));
        // GPXParser reads geoidheight back as the terrain height.
        if (!Double.isNaN(item.getElevation())) element(xml, "geoidheight", number(item.getElevation()));
        xml.append("</trkpt>\n");
    }

    private static void link(StringBuilder xml, String href, String text) {
        // Without an href, nothing is written, even if text is given; the text element itself is
        // skipped when text is null.
        if (href == null) return;
        xml.append("<link href=\"").append(e(href)).append("\">");
        element(xml, "text", text);
        xml.append("</link>\n");
    }

    private static void element(StringBuilder xml, String name, String value) {
        // Null values write nothing, which lets callers pass optional fields directly. An empty
        // string still writes an empty element.
        if (value == null) return;
        xml.append('<').append(name).append('>').append(e(value)).append("</").append(name).append(">\n");
    }

    private static String e(String text) {
        // TextUtils.htmlEncode escapes <, >, &, and both quote characters, so its result fits both
        // element text and attribute values.
        return TextUtils.htmlEncode(text);
    }

    private static String number(double value) {
        // BigDecimal.valueOf goes through Double.toString, and toPlainString avoids exponent
        // notation. For example, 0.00001 is written "0.000010" instead of "1.0E-5". It throws
        // NumberFormatException for NaN or infinity.
        return BigDecimal.valueOf(value).toPlainString();
    }

    private void write(StringBuilder xml) throws FileExportException {
        // An exception from the listener propagates before setLength runs, which leaves the failed
        // chunk in the buffer.
        if (listener != null) listener.addToXML(xml.toString());
        xml.setLength(0);
    }
}
