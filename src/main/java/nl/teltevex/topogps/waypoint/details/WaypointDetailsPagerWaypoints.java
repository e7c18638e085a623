package nl.teltevex.topogps.waypoint.details;

import android.os.Bundle;

import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Pages through waypoint objects held in memory.
 */
public class WaypointDetailsPagerWaypoints extends WaypointDetailsPager {
    private final WaypointDetailsActivityParameters parameters;

    public WaypointDetailsPagerWaypoints(WaypointDetailsActivityParameters parameters) {
        this.parameters = parameters;
        this.index = parameters.index;
    }

    @Override
    public int getCount() {
        return parameters.waypoints.size();
    }

    @Override
    public Waypoint getItem() {
        return index >= 0 && index < getCount() ? parameters.waypoints.get(index) : null;
    }

    @Override
    public void replaceItem(int index, Waypoint waypoint) {
        parameters.waypoints.set(index, waypoint);
    }

    @Override
    public void removeItem(int index) {
        parameters.waypoints.remove(index);
    }

    @Override
    public void saveState(Bundle bundle) {
        parameters.index = index;
        parameters.saveToBundle(bundle);
    }
}
