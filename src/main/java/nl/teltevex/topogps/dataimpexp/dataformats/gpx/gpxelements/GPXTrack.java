/*
 * A parsed trk: optional texts and link, plus its segments; GPXDocument makes one track from each
 * non-empty segment.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements;

import nl.teltevex.topogps.tools.functional.FList;

public class GPXTrack {
    public String name = null;
    public String comment = null;
    public String description = null;
    public GPXURL url = null;
    public String source = null;
    public String type = null;
    public final FList<GPXTrackSegment> segments = new FList<>();
}
