/*
 * One trkseg; its points become one route track when there are any.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.gpx.gpxelements;

import nl.teltevex.topogps.tools.functional.FList;

public class GPXTrackSegment {
    public final FList<GPXPoint> points = new FList<>();
}
