/*
 * Fill style of a KML Style, holding only an optional color.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

public class KMLPolyStyle {
    public KMLColor color = null;
}
