package nl.teltevex.topogps.dataimpexp.dataformats.gpx.topogpsextension;

/**
 * A photo of a waypoint: &lt;topogps:media&gt;&lt;topogps:filename&gt;, a path relative to the
 * folder of the GPX file.
 */
public class TopoGPSMedia {
    public final String filename;

    public TopoGPSMedia(String filename) {
        this.filename = filename;
    }
}
