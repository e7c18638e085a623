package nl.teltevex.topogps.dataimpexp.dataformats.gpx.garminextension;

/**
 * The Garmin TrackPointExtension of a track point (gpxtpx:course, gpxtpx:speed).
 */
public class GarminPointExtension {
    /** Degrees from true north, or null. */
    public Double course = null;
    /** Meters per second, or null. */
    public Double speed = null;
}
