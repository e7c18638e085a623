package nl.teltevex.topogps.dataimpexp.dataformats.kml;

public class KMLLineStyle {
    public KMLColor color = null;
    /** In pixels. */
    public double width = 1.0;
}
