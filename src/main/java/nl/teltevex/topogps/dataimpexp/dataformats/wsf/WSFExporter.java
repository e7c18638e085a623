/*
 * Writes waypoint styles as WSF XML, passing each fragment to the listener as soon as it is built.
 * Callers write appendHeader first, then styles and balanced pushFolder and popFolder pairs, then
 * appendFooter; the class does not check this order. styleXML is static and takes an element
 * prefix, so the same style markup can also be written with a namespace prefix.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.wsf;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;

import nl.teltevex.topogps.dataimpexp.exporting.DataWriters.FileExportDataWriter;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportException;
import nl.teltevex.topogps.tools.DateFormatterTools;
import nl.teltevex.topogps.waypoint.style.WaypointIcon;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/**
 * Writes waypoint styles as a WSF document (the format that WSFParser describes) to the listener.
 */
public class WSFExporter<T> {

    /**
     * Receives every fragment; while it is null, output is dropped.
     */
    private FileExportDataWriter listener = null;

    public void setListener(FileExportDataWriter listener) {
        this.listener = listener;
    }

    public void appendHeader(String title, Date date) throws FileExportException {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wsf version=\"1\">\n");
        // The name and time elements are left out when their value is null.
        if (title != null) xml.append("<name>").append(e(title)).append("</name>\n");
        // Time in ISO 8601 with whole seconds.
        if (date != null) xml.append("<time>").append(DateFormatterTools.iso8601_secondsAccuracy().format(date)).append("</time>\n");
        write(xml.toString());
    }

    public void append(WaypointStyle style) throws FileExportException {
        write(styleXML(style, ""));
    }

    public void pushFolder(String name, String description) throws FileExportException {
        // The desc attribute is written only when a description is given. Escaping also covers
        // quotes, so the values stay inside their attributes.
        write("<folder name=\"" + e(name) + "\"" + (description != null ? " desc=\"" + e(description) + "\"" : "") + ">\n");
    }

    /**
     * Closes the most recent pushFolder; calls must be balanced.
     */
    public void popFolder() throws FileExportException {
        write("</folder>\n");
    }

    public void appendFooter() throws FileExportException {
        write("</wsf>\n");
    }

    /**
     * After this every write is silently dropped.
     */
    public void destroy() {
        listener = null;
    }

    /**
     * A wptStyle element with its icon, colors as "#AARRGGBB". The prefix (for example
     * "topogps:" in GPX) goes before every element name.
     */
    public static String styleXML(WaypointStyle style, String prefix) {
        StringBuilder xml = new StringBuilder();
        // An id attribute is always written, empty when the style has no unique id.
        xml.append('<').append(prefix).append("wptStyle id=\"").append(e(style.uniqueID != null ? style.uniqueID : "")).append("\">");
        element(xml, prefix, "name", style.title);
        element(xml, prefix, "desc", style.description);
        WaypointIcon icon = style.icon;
        if (icon != null) {
            xml.append('<').append(prefix).append("icon>");
            element(xml, prefix, "type", icon.type);
            // Plain decimal without an exponent, for example 1.0 rather than 1E0.
            element(xml, prefix, "size", BigDecimal.valueOf(icon.size).toPlainString());
            element(xml, prefix, "symbol", icon.symbol);
            // Eight upper-case hex digits with alpha first. Example: the ARGB int 0xFFFF0000 gives
            // #FFFF0000.
            element(xml, prefix, "strokeColor", String.format(Locale.US, "#%08X", icon.strokeColor));
            element(xml, prefix, "fillColor", String.format(Locale.US, "#%08X", icon.fillColor));
            element(xml, prefix, "inscription", icon.inscription);
            xml.append("</").append(prefix).append("icon>");
        }
        xml.append("</").append(prefix).append("wptStyle>\n");
        return xml.toString();
    }

    /**
     * A null value leaves out the element. With prefix "topogps:", name becomes <topogps:name>.
     */
    private static void element(StringBuilder xml, String prefix, String name, String value) {
        if (value == null) return;
        xml.append('<').append(prefix).append(name).append('>').append(e(value)).append("</").append(prefix).append(name).append('>');
    }

    private static String e(String text) {
        return TextUtils.htmlEncode(text);
    }

    /**
     * Unlike the KML exporter, empty fragments are also passed on.
     */
    private void write(String xml) throws FileExportException {
        if (listener != null) listener.addToXML(xml);
    }
}
