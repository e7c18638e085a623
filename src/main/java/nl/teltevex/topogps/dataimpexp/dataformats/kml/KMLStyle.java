package nl.teltevex.topogps.dataimpexp.dataformats.kml;

/**
 * A &lt;Style id="..."&gt;; placemarks refer to it with styleUrl "#id".
 */
public class KMLStyle {
    public final String id;
    public KMLLineStyle lineStyle = null;
    public KMLPolyStyle polyStyle = null;
    public KMLIconStyle iconStyle = null;

    public KMLStyle(String id) {
        this.id = id;
    }
}
