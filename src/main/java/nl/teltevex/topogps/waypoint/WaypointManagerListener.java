package nl.teltevex.topogps.waypoint;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;

/** Hears taps and long presses on waypoints, and long presses that ask for a new waypoint. */
public interface WaypointManagerListener {
    void waypointManagerDidCreateWaypoint(DBPoint wgs, GPoint truePosition);
    void waypointManagerDidPress(Waypoint waypoint);
    void waypointManagerDidPressLong(Waypoint waypoint, MarkerIconView sourceIconView);
}
