package nl.teltevex.topogps.route.details;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Which routes the route details screen shows: the first LID, the LIDs to page through, and the
 * app layer they come from (null for the user's own routes, which may be edited).
 */
public class RouteDetailsActivityParameters {
    private static final String KEY_LID = "routeLID";
    private static final String KEY_LIDS = "routeLIDs";
    private static final String KEY_APP_LAYER = "appLayerID";
    private static final String KEY_EDITABLE = "editable";

    public final int initialLID;
    public final FList<Integer> LIDs;
    public final AppLayerID appLayerID;
    public final boolean editable;

    public RouteDetailsActivityParameters(int initialLID, FList<Integer> LIDs, AppLayerID appLayerID, boolean editable) {
        this.initialLID = initialLID;
        this.LIDs = LIDs != null ? LIDs : new FList<>();
        this.appLayerID = appLayerID;
        this.editable = editable;
    }

    public Intent createStartIntent(Context context) {
        Intent intent = new Intent(context, RouteDetailsActivity.class);
        intent.putExtra(KEY_LID, initialLID);
        intent.putIntegerArrayListExtra(KEY_LIDS, new ArrayList<>(LIDs));
        if (appLayerID != null) {
            intent.putExtra(KEY_APP_LAYER, appLayerID.name());
        }
        intent.putExtra(KEY_EDITABLE, editable);
        return intent;
    }

    /** Null when the intent names no route. */
    public static RouteDetailsActivityParameters createFromIntent(Intent intent) {
        if (intent == null || !intent.hasExtra(KEY_LID)) {
            return null;
        }
        ArrayList<Integer> lids = intent.getIntegerArrayListExtra(KEY_LIDS);
        String appLayer = intent.getStringExtra(KEY_APP_LAYER);
        return new RouteDetailsActivityParameters(intent.getIntExtra(KEY_LID, -1),
                lids != null ? new FList<>(lids) : new FList<>(),
                appLayer != null ? AppLayerID.valueOf(appLayer) : null,
                intent.getBooleanExtra(KEY_EDITABLE, false));
    }
}
