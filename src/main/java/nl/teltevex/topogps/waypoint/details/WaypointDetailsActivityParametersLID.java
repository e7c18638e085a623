/*
 * Carries the start state of the details screen as a list of waypoint LIDs, the index of the one
 * shown first, and the waypoint type. The constructor makes sure the initial LID is in the list.
 * createStartIntent and saveToBundle write the same keys, so createFromBundle rebuilds the object
 * from intent extras or from saved state alike. The index is never stored: it is found again from
 * the stored LID.
 */
package nl.teltevex.topogps.waypoint.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.WaypointType;

/**
 * Start parameters of the details screen by stored waypoint LIDs of one waypoint type.
 */
public class WaypointDetailsActivityParametersLID {
    private static final String KEY_LID = "wpdLID";
    private static final String KEY_LIDS = "wpdLIDs";
    private static final String KEY_TYPE = "wpdType";

    public final FList<Integer> LIDs;
    public final WaypointType waypointType;
    public int index;

    /**
     * The initial LID goes to the front when the paging list lacks it. For example, initial 7 with
     * paging [3, 5] gives [7, 3, 5] and index 0, while initial 5 gives index 1.
     */
    public WaypointDetailsActivityParametersLID(int initialLID, FList<Integer> LIDsForPaging, WaypointType waypointType) {
        LIDs = new FList<>();
        if (LIDsForPaging != null) {
            LIDs.addAll(LIDsForPaging);
        }
        index = LIDs.indexOf(initialLID);
        if (index < 0) {
            LIDs.add(0, initialLID);
            index = 0;
        }
        this.waypointType = waypointType;
    }

    public Intent createStartIntent(Context context) {
        Intent intent = new Intent(context, WaypointDetailsActivity.class);
        intent.putExtra(KEY_LID, LIDs.get(index));
        intent.putIntegerArrayListExtra(KEY_LIDS, new ArrayList<>(LIDs));
        intent.putExtra(KEY_TYPE, waypointType.getRawValue());
        return intent;
    }

    public static WaypointDetailsActivityParametersLID createFromIntent(Intent intent) {
        // Intent extras are a Bundle with the same keys, so one reader serves both paths.
        return intent == null ? null : createFromBundle(intent.getExtras());
    }

    public static WaypointDetailsActivityParametersLID createFromBundle(Bundle bundle) {
        // The LID list may be missing. The constructor then pages over the single initial LID.
        if (bundle == null || !bundle.containsKey(KEY_LID) || !bundle.containsKey(KEY_TYPE)) {
            return null;
        }
        ArrayList<Integer> lids = bundle.getIntegerArrayList(KEY_LIDS);
        // An unknown stored raw type value becomes NORMAL. The index comes from looking up the
        // stored LID in the list.
        return new WaypointDetailsActivityParametersLID(bundle.getInt(KEY_LID),
                lids != null ? new FList<>(lids) : null,
                WaypointType.createWithInt(bundle.getInt(KEY_TYPE), WaypointType.NORMAL));
    }

    public void saveToBundle(Bundle bundle) {
        // Stores the shown LID rather than the index, matching what createFromBundle reads back.
        bundle.putInt(KEY_LID, LIDs.get(index));
        bundle.putIntegerArrayList(KEY_LIDS, new ArrayList<>(LIDs));
        bundle.putInt(KEY_TYPE, waypointType.getRawValue());
    }
}
