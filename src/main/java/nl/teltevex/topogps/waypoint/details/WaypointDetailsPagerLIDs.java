package nl.teltevex.topogps.waypoint.details;

import android.os.Bundle;

import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * Pages through stored waypoints by LID, loading the shown one from its cache.
 */
public class WaypointDetailsPagerLIDs extends WaypointDetailsPager {
    private final UserData userData;
    private final WaypointDetailsActivityParametersLID parameters;
    private Waypoint replacement;
    private int replacementIndex = -1;

    public WaypointDetailsPagerLIDs(UserData userData, WaypointDetailsActivityParametersLID parameters) {
        this.userData = userData;
        this.parameters = parameters;
        this.index = parameters.index;
    }

    @Override
    public int getCount() {
        return parameters.LIDs.size();
    }

    @Override
    public Waypoint getItem() {
        if (index < 0 || index >= getCount()) {
            return null;
        }
        if (index == replacementIndex) {
            return replacement;
        }
        try (WaypointCache cache = parameters.waypointType == WaypointType.ROUTE ? userData.createRouteWaypointCache() : userData.createWaypointCache()) {
            return cache.loadItemWithLIDAndCatchExceptions(parameters.LIDs.get(index));
        }
    }

    @Override
    public void replaceItem(int index, Waypoint waypoint) {
        replacementIndex = index;
        replacement = waypoint;
    }

    @Override
    public void removeItem(int index) {
        parameters.LIDs.remove(index);
        replacementIndex = -1;
        replacement = null;
    }

    @Override
    public void saveState(Bundle bundle) {
        parameters.index = index;
        parameters.saveToBundle(bundle);
    }
}
