package nl.teltevex.topogps.waypoint;

/**
 * A waypoint with its 1-based position in an export, used to name its photos in the archive.
 */
public class IndexedWaypoint {
    public final int index;
    public final Waypoint waypoint;

    public IndexedWaypoint(int index, Waypoint waypoint) {
        this.index = index;
        this.waypoint = waypoint;
    }
}
