package nl.teltevex.topogps.route.profile.map;

/**
 * Where the profile's marker stands on the track: distance from the start, and, when the track
 * has times, seconds since the start and the clock time (seconds since 1970).
 */
public class ProfileMapViewPosition {
    public final double distanceInKM;
    public final Double durationInSeconds;
    public final Double unixTime;

    public ProfileMapViewPosition(double distanceInKM, Double durationInSeconds, Double unixTime) {
        this.distanceInKM = distanceInKM;
        this.durationInSeconds = durationInSeconds;
        this.unixTime = unixTime;
    }
}
