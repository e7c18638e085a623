package nl.teltevex.topogps.routeplanner;

/**
 * The state of the track from one curve point to the next: whether it is planned (isValid),
 * whether it should exist at all (a gap between joined routes does not), and its drawn path (-1
 * for none).
 */
public class TrackProperties {
    public boolean isValid = false;
    public boolean exists = true;
    public int pathID = -1;
}
