/*
 * A metadata author: name, email and link, each null when absent.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements;

public class GPXAuthor {
    public String name = null;
    public String email = null;
    public GPXURL url = null;
}
