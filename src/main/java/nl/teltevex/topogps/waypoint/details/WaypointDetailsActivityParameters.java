package nl.teltevex.topogps.waypoint.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Start parameters of the details screen by waypoint object: the waypoints to page through and the
 * index of the first one shown. The list travels through WaypointDetailsActivity.initialWaypoints
 * (it may be too large for an intent); saved state holds it as parcels.
 */
public class WaypointDetailsActivityParameters {
    private static final String KEY_INDEX = "wpdIndex";
    private static final String KEY_WAYPOINTS = "wpdWaypoints";

    public final FList<Waypoint> waypoints;
    public int index;

    /** The waypoint is shown first; it is added to the paging list when not in it. */
    public WaypointDetailsActivityParameters(Waypoint waypoint, FList<Waypoint> waypointsForPaging) {
        waypoints = new FList<>();
        if (waypointsForPaging != null) {
            waypoints.addAll(waypointsForPaging);
        }
        index = waypoints.indexOf(waypoint);
        if (index < 0) {
            waypoints.add(0, waypoint);
            index = 0;
        }
    }

    private WaypointDetailsActivityParameters(FList<Waypoint> waypoints, int index) {
        this.waypoints = waypoints;
        this.index = Math.max(0, Math.min(index, waypoints.size() - 1));
    }

    public Intent createStartIntent(Context context) {
        WaypointDetailsActivity.initialWaypoints = waypoints;
        Intent intent = new Intent(context, WaypointDetailsActivity.class);
        intent.putExtra(KEY_INDEX, index);
        return intent;
    }

    public static WaypointDetailsActivityParameters createFromIntent(Intent intent) {
        FList<Waypoint> waypoints = WaypointDetailsActivity.initialWaypoints;
        if (intent == null || !intent.hasExtra(KEY_INDEX) || waypoints == null || waypoints.isEmpty()) {
            return null;
        }
        return new WaypointDetailsActivityParameters(new FList<>(waypoints), intent.getIntExtra(KEY_INDEX, 0));
    }

    public static WaypointDetailsActivityParameters createFromBundle(Bundle bundle) {
        ArrayList<Waypoint> waypoints = bundle.getParcelableArrayList(KEY_WAYPOINTS);
        if (waypoints == null || waypoints.isEmpty()) {
            return null;
        }
        return new WaypointDetailsActivityParameters(new FList<>(waypoints), bundle.getInt(KEY_INDEX, 0));
    }

    public void saveToBundle(Bundle bundle) {
        bundle.putParcelableArrayList(KEY_WAYPOINTS, new ArrayList<>(waypoints));
        bundle.putInt(KEY_INDEX, index);
    }
}
