/*
 * Icon style: an optional color and a scale that defaults to 1.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

public class KMLIconStyle {
    public KMLColor color = null;
    public double scale = 1.0;
}
