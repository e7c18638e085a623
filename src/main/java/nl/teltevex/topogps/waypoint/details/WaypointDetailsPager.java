package nl.teltevex.topogps.waypoint.details;

import android.os.Bundle;

import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * The waypoints the details screen pages through, and the one shown.
 */
public abstract class WaypointDetailsPager {
    protected int index = 0;

    public abstract int getCount();

    /** The shown waypoint, or null when it cannot be had. */
    public abstract Waypoint getItem();

    public abstract void replaceItem(int index, Waypoint waypoint);

    public abstract void removeItem(int index);

    public abstract void saveState(Bundle bundle);

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean hasNext() {
        return index < getCount() - 1;
    }

    public boolean hasPrevious() {
        return index > 0;
    }
}
