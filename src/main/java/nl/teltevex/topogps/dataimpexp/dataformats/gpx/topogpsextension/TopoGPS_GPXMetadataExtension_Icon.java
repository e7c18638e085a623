package nl.teltevex.topogps.dataimpexp.dataformats.gpx.topogpsextension;

/**
 * The &lt;topogps:icon&gt; of a waypoint style, values as written in the file.
 */
public class TopoGPS_GPXMetadataExtension_Icon {
    public String type = null;
    public String size = null;
    public String symbol = null;
    public String strokeColor = null;
    public String fillColor = null;
    public String inscription = null;
}
