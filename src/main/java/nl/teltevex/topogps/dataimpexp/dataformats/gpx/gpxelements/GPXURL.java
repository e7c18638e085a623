package nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements;

/**
 * A &lt;link href="..."&gt; with its optional text and type.
 */
public class GPXURL {
    public final String href;
    public String text = null;
    public String type = null;

    public GPXURL(String href) {
        this.href = href;
    }
}
