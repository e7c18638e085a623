package nl.teltevex.topogps.dataimpexp.dataformats.gpx;

/**
 * How routes are written to GPX.
 */
public class GPXExportParameters {
    /** NONE writes a trkseg per track, JOIN_CONSECUTIVE writes all tracks as one trkseg. */
    public TracksJoinMethod tracksJoinMethod = TracksJoinMethod.NONE;
}
