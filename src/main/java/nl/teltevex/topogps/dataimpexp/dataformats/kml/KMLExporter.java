/*
 * Turns routes and waypoints into KML 2.2 text and passes each fragment to a FileExportDataWriter
 * as soon as it is built. export writes a whole document in one call. To build a larger document,
 * callers use the Builder for the header, folders, network links and footer, and call
 * appendWaypointStyles, getStyleURL and append for placemarks in between. Every fragment goes
 * through write, which drops text while no data writer is set, so setDataWriter must come first.
 * The relative image path map decides which waypoint photos become img tags in descriptions, so it
 * must be filled before waypoints are appended.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import android.content.res.Resources;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.Locale;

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
import nl.teltevex.topogps.waypoint.style.StandardWaypointStyles;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolverData;

/**
 * Writes KML 2.2 to the data writer: a whole route document, or, through the builder, a document
 * of folders, network links and waypoint placemarks. Photos whose path in the export is known are
 * added to the description as &lt;img&gt; tags, as KMLParser reads them back.
 */
public class KMLExporter<T> {

    /**
     * Writes the frame of a KML document and its folders and links.
     */
    public static class Builder {
        /**
         * The exporter that every builder method writes through, so the builder shares its data
         * writer.
         */
        private final KMLExporter<?> exporter;

        private Builder(KMLExporter<?> exporter) {
            this.exporter = exporter;
        }

        public void appendHeader() throws FileExportException {
            // Passing null leaves out the document name; the Document element stays open until
            // appendFooter.
            exporter.appendHeader(null);
        }

        public void pushFolder(String name) throws FileExportException {
            // Each pushFolder needs a matching popFolder before appendFooter, or the folder
            // elements stay unbalanced.
            exporter.write("<Folder><name>" + e(name) + "</name>\n");
        }

        public void popFolder() throws FileExportException {
            exporter.write("</Folder>\n");
        }

        public void append(KMLNetworkLink networkLink) throws FileExportException {
            StringBuilder xml = new StringBuilder("<NetworkLink>");
            // The name element is left out when the name is null; the href is always written.
            if (networkLink.name != null) xml.append("<name>").append(e(networkLink.name)).append("</name>");
            xml.append("<Link><href>").append(e(networkLink.href)).append("</href></Link></NetworkLink>\n");
            exporter.write(xml.toString());
        }

        public void appendFooter() throws FileExportException {
            // Closes the Document and kml elements that appendHeader opened.
            exporter.write("</Document>\n</kml>\n");
        }
    }

    private final Builder builder = new Builder(this);
    private FileExportDataWriter dataWriter = null;
    /**
     * Maps a photo file to its path relative to the KML file; append adds an img tag only for
     * photos found here.
     */
    private FMap<File, String> relativeImagePaths = new FMap<>();

    public void setDataWriter(FileExportDataWriter dataWriter) {
        this.dataWriter = dataWriter;
    }

    public Builder getBuilder() {
        return builder;
    }

    /**
     * @param relativeImagePaths photo files with their paths relative to the KML file
     */
    public void setRelativeImagePaths(FMap<File, String> relativeImagePaths) {
        // A new map is filled, so all earlier entries are replaced and later changes to the
        // caller's map are not seen here.
        this.relativeImagePaths = new FMap<>();
        this.relativeImagePaths.putAll(relativeImagePaths);
    }

    public void joinRelativeImagePaths(FMap<File, String> relativeImagePaths) {
        // Adds to the current entries instead of replacing them; an entry for the same file takes
        // the new path.
        this.relativeImagePaths.putAll(relativeImagePaths);
    }

    /**
     * Writes a document holding the route as a placemark with a line per track, drawn in
     * lineStyle, and its waypoints as point placemarks.
     */
    public void export(Route route, KMLLineStyle lineStyle, WaypointStyleResolverData resolverData, Resources r) throws FileExportException {
        // The route title also becomes the document name.
        appendHeader(route.getTitle());
        StringBuilder xml = new StringBuilder("<Style id=\"route\"><LineStyle>");
        // Example: argb 0xFF112233 is written as ff332211. With no color, only the width is
        // written.
        if (lineStyle.color != null) xml.append("<color>").append(kmlColor(lineStyle.color.argb)).append("</color>");
        xml.append("<width>").append(number(lineStyle.width)).append("</width></LineStyle></Style>\n");
        write(xml.toString());
        // Styles must be collected before the waypoint placemarks, because getStyleURL looks up
        // their KML ids in the returned map.
        FMap<String, String> styleIDs = appendWaypointStyles(route.getWaypoints(), resolverData);

        xml.setLength(0);
        xml.append("<Placemark>");
        element(xml, "name", route.getTitle());
        element(xml, "description", route.getDescription());
        xml.append("<styleUrl>#route</styleUrl>\n");
        // Tracks with fewer than two points are dropped, since a LineString needs at least two; if
        // none remain, the placemark is written with no geometry.
        FList<RouteTrack> tracks = route.getTracks().getTracks().filter(track -> track.getTrackPoints().size() > 1);
        // A Placemark holds a single geometry, so more than one line has to be wrapped in a
        // MultiGeometry.
        if (tracks.size() > 1) xml.append("<MultiGeometry>\n");
        for (RouteTrack track : tracks) {
            xml.append("<LineString><coordinates>");
            for (RouteItem item : track.getTrackPoints()) {
                // Coordinate tuples are separated by spaces, which leaves a trailing space before
                // the closing tag.
                xml.append(coordinates(item.getPositionWGS(), item.getAltitude())).append(' ');
            }
            xml.append("</coordinates></LineString>\n");
        }
        if (tracks.size() > 1) xml.append("</MultiGeometry>\n");
        xml.append("</Placemark>\n");
        write(xml.toString());

        for (Waypoint waypoint : route.getWaypoints()) {
            // A null style URL leaves out the styleUrl element for that waypoint.
            append(waypoint, getStyleURL(waypoint, styleIDs));
        }
        builder.appendFooter();
    }

    /**
     * Writes an icon style for each style that the waypoints use and that resolves.
     *
     * @return each written waypoint style id with its KML style id
     */
    public FMap<String, String> appendWaypointStyles(FList<Waypoint> waypoints, WaypointStyleResolverData resolverData) throws FileExportException {
        FMap<String, String> styleIDs = new FMap<>();
        // Without resolver data no style can be looked up, so nothing is written and every
        // waypoint ends up without a styleUrl.
        if (resolverData == null) return styleIDs;
        StringBuilder xml = new StringBuilder();
        for (Waypoint waypoint : waypoints) {
            // Each style id is written once, however many waypoints share it.
            if (waypoint.styleID == null || styleIDs.containsKey(waypoint.styleID)) continue;
            WaypointStyle style = resolverData.findStyle(waypoint.styleID);
            // A style that cannot be resolved or has no icon is not put in the map, so its
            // waypoints get no styleUrl.
            if (style == null || style.icon == null) continue;
            // Ids are numbered in order of first use: the first resolved style becomes style1, the
            // next style2.
            String kmlID = "style" + (styleIDs.size() + 1);
            styleIDs.put(waypoint.styleID, kmlID);
            // The scale is the icon size relative to the standard size, so an icon of exactly the
            // standard size gets scale 1.0.
            xml.append("<Style id=\"").append(kmlID).append("\"><IconStyle><color>").append(kmlColor(style.icon.fillColor))
                    .append("</color><scale>").append(number(style.icon.size / StandardWaypointStyles.STANDARD_SIZE))
                    .append("</scale></IconStyle></Style>\n");
        }
        // When no style was resolved the text is empty, and write skips it.
        write(xml.toString());
        return styleIDs;
    }

    /** "#" and the KML style id of the waypoint's style, or null when it has none. */
    public String getStyleURL(Waypoint waypoint, FMap<String, String> styleIDs) {
        // Null when the waypoint has no style, or when its style was not written by
        // appendWaypointStyles.
        String kmlID = waypoint.styleID != null && styleIDs != null ? styleIDs.get(waypoint.styleID) : null;
        return kmlID != null ? "#" + kmlID : null;
    }

    public void append(Waypoint waypoint, String styleURL) throws FileExportException {
        // A waypoint without a position is left out completely.
        if (waypoint.getPositionWGS() == null) return;
        StringBuilder xml = new StringBuilder("<Placemark>");
        element(xml, "name", waypoint.getTitle());
        if (waypoint.getUrl() != null) xml.append("<atom:link href=\"").append(e(waypoint.getUrl())).append("\"/>");
        element(xml, "phoneNumber", waypoint.getPhoneNumber());
        // Example: description "Hut" with one mapped photo gives "Hut", a newline, and then <img
        // src="files/a.jpg">. Photos missing from the map are skipped.
        StringBuilder description = new StringBuilder(waypoint.getDescription() != null ? waypoint.getDescription() : "");
        for (String path : waypoint.getImagePaths()) {
            String relativePath = relativeImagePaths.get(new File(path));
            if (relativePath != null) description.append("\n<img src=\"").append(relativePath).append("\">");
        }
        // element escapes the whole text, so the img tags are stored as escaped text and come back
        // as literal tags after XML parsing. The element is left out only when there is neither a
        // description nor a photo.
        element(xml, "description", waypoint.getDescription() != null || description.length() > 0 ? description.toString() : null);
        if (waypoint.getCreationDate() != null) {
            // Creation date in ISO 8601 with whole seconds.
            xml.append("<TimeStamp><when>").append(DateFormatterTools.iso8601_secondsAccuracy().format(waypoint.getCreationDate())).append("</when></TimeStamp>");
        }
        element(xml, "styleUrl", styleURL);
        xml.append("<Point>");
        // Only an absolute altitude is read back as the waypoint's altitude.
        if (!Double.isNaN(waypoint.getAltitude())) xml.append("<altitudeMode>absolute</altitudeMode>");
        xml.append("<coordinates>").append(coordinates(waypoint.getPositionWGS(), waypoint.getAltitude())).append("</coordinates></Point></Placemark>\n");
        write(xml.toString());
    }

    public void destroy() {
        // After this every write is silently dropped.
        dataWriter = null;
    }

    private void appendHeader(String name) throws FileExportException {
        // The atom namespace is declared because append writes atom:link for waypoint URLs.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\">\n<Document>\n");
        element(xml, "name", name);
        write(xml.toString());
    }

    /** "lon,lat" or "lon,lat,altitude". */
    private static String coordinates(DBPoint wgs, double altitude) {
        // Writes y, then x, then the altitude only when it is not NaN, which number could not
        // format. Example: y 5.1, x 52.3, altitude NaN gives "5.1,52.3".
        return number(wgs.y) + "," + number(wgs.x) + (Double.isNaN(altitude) ? "" : "," + number(altitude));
    }

    /** KML orders the color channels aabbggrr. */
    private static String kmlColor(int argb) {
        // Moves alpha to the front, then blue, green and red. Example: 0x80FF0000, a
        // half-transparent red, gives 800000ff.
        return String.format(Locale.US, "%02x%02x%02x%02x", (argb >>> 24) & 0xff, argb & 0xff, (argb >> 8) & 0xff, (argb >> 16) & 0xff);
    }

    private static void element(StringBuilder xml, String name, String value) {
        // A null value leaves out the whole element; an empty string still writes an empty
        // element.
        if (value == null) return;
        xml.append('<').append(name).append('>').append(e(value)).append("</").append(name).append(">\n");
    }

    private static String e(String text) {
        // htmlEncode escapes &, <, >, double and single quotes, so the text cannot close the
        // element or an attribute.
        return TextUtils.htmlEncode(text);
    }

    private static String number(double value) {
        // Plain decimal without an exponent: 0.00001 gives 0.000010 instead of 1.0E-5. NaN or an
        // infinite value throws NumberFormatException.
        return BigDecimal.valueOf(value).toPlainString();
    }

    private void write(String xml) throws FileExportException {
        // Text is dropped when there is no writer, and empty fragments are never passed on.
        if (dataWriter != null && !xml.isEmpty()) dataWriter.addToXML(xml);
    }
}
