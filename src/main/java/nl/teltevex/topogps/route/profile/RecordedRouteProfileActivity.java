/*
 * Profile screen for the route now being recorded. It opens with timing and a map tab enabled, and
 * on each onResume builds a RouteTracks from the record manager's tracks and passes it to
 * updateData.
 */
package nl.teltevex.topogps.route.profile;

import android.app.Activity;
import android.content.Intent;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.plot.data.PlotDataType;
import nl.teltevex.topogps.route.track.RouteTracks;

/**
 * The profile of the track being recorded, redrawn each time the screen shows.
 */
public class RecordedRouteProfileActivity extends BaseProfileActivity {

    public static void startFromActivity(Activity activity, PlotDataType dataType) {
        BaseProfileActivityParameters parameters = new BaseProfileActivityParameters();
        parameters.dataType = dataType;
        parameters.hasTimingInformation = true;
        parameters.canShowMap = true;
        // The first tab comes from the stored preference, the same one RouteProfileActivity uses.
        parameters.initialTabIndex = TopoGPSApp.getInstance(activity).getPreferences().getProfileTabIndex();
        Intent intent = new Intent(activity, RecordedRouteProfileActivity.class);
        intent.putExtra(INTENT_KEY_PARAMETERS, parameters);
        activity.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up points recorded while the screen was hidden.
        reloadData();
    }

    @Override
    protected void reloadData() {
        RouteTracks tracks = TopoGPSApp.getInstance(this).getRecordManager().getTracks();
        if (tracks != null) {
            // A new RouteTracks built from the recorder's tracks is passed. The second argument is
            // true only on the first load, because the flag is set straight afterwards.
            updateData(new RouteTracks(tracks), !didCenterRulerPosition);
            didCenterRulerPosition = true;
        }
    }

    @Override
    protected boolean hasImmutableRouteTracks() {
        return false;
    }
}
