package nl.teltevex.topogps.dataimpexp.dataformats.kml;

public class KMLLineStyle {
    public KMLColor color = null;
    /** In pixels. */
    public double width = 1.0;

    public KMLLineStyle() {
    }

    /** @param argbColor an Android ARGB color */
    public KMLLineStyle(int argbColor, double width) {
        this.color = new KMLColor(argbColor);
        this.width = width;
    }
}
