package nl.teltevex.topogps.waypoint.details;

import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Told by WaypointDetailsHandler when the shown waypoint changed or was removed.
 */
public interface WaypointDetailsHandlerListener {
    void reloadAllData(Waypoint waypoint);

    void didRemoveCurrentWaypoint(Waypoint waypoint);
}
