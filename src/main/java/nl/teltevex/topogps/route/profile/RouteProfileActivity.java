/*
 * Profile screen for a stored route. startFromActivity puts the route's LID in the Intent, plus
 * the layer's enum name for an app-layer route. onCreate loads the route again from the app layer
 * or from the user's route cache, applies the route's reverse-direction setting and plots the
 * tracks. If the route can't be loaded, the screen closes.
 */
package nl.teltevex.topogps.route.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerRouteLoader;
import nl.teltevex.topogps.misc.formatter.MetricFormatter;
import nl.teltevex.topogps.plot.data.PlotDataFactory;
import nl.teltevex.topogps.plot.data.PlotDataType;
import nl.teltevex.topogps.plot.data.PlotHorizontalData;
import nl.teltevex.topogps.plot.data.PlotVerticalData;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.track.RouteTracks;

/**
 * The profile of a stored route (the user's own, or one of an app layer), in the direction the
 * route is set to run, as its details screen plots it.
 */
public class RouteProfileActivity extends BaseProfileActivity {

    private static final String INTENT_KEY_LID       = "routeLID";
    private static final String INTENT_KEY_APP_LAYER = "appLayerID";

    private RouteTracks tracks;

    public static void startFromActivity(Activity activity, Route route, AppLayerID appLayerID, PlotDataType dataType) {
        BaseProfileActivityParameters parameters = new BaseProfileActivityParameters();
        parameters.dataType = dataType;
        // Duration and time axes are offered when the route's tracks have the times to plot them.
        parameters.hasTimingInformation = new PlotDataFactory(tracksOf(route), new MetricFormatter()).create(PlotHorizontalData.DURATION, PlotVerticalData.DISTANCE).isPresentable();
        parameters.canShowMap = true;
        parameters.initialTabIndex = TopoGPSApp.getInstance(activity).getPreferences().getProfileTabIndex();
        Intent intent = new Intent(activity, RouteProfileActivity.class);
        intent.putExtra(INTENT_KEY_PARAMETERS, parameters);
        // Only the LID travels in the Intent; onCreate fetches the route again with it.
        intent.putExtra(INTENT_KEY_LID, route.getLID());
        if (appLayerID != null) {
            // name() here pairs with AppLayerID.valueOf in loadRoute.
            intent.putExtra(INTENT_KEY_APP_LAYER, appLayerID.name());
        }
        activity.startActivity(intent);
    }

    private static RouteTracks tracksOf(Route route) {
        // The timing check and the plot both use this method, so both see the route in the same
        // direction.
        return route.getSettings().getReverseDirection() ? route.getTracks().getReversed() : route.getTracks();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have called finish; in that case nothing is loaded.
        if (isFinishing()) {
            return;
        }
        // Without an LID extra, -1 is passed to the loader.
        Route route = loadRoute(getIntent().getIntExtra(INTENT_KEY_LID, -1), getIntent().getStringExtra(INTENT_KEY_APP_LAYER));
        if (route == null) {
            finish();
            return;
        }
        tracks = tracksOf(route);
        reloadData();
    }

    private Route loadRoute(int LID, String appLayer) {
        try {
            // Any exception results in null, and onCreate then closes the screen. This includes an
            // unknown layer name from valueOf and a failed database lookup.
            if (appLayer != null) {
                return new AppLayerRouteLoader(this).loadRoute(AppLayerID.valueOf(appLayer), LID);
            }
            // try-with-resources closes the cache after the single lookup.
            try (RouteCache cache = TopoGPSApp.getInstance(this).getUserData().createRouteCache()) {
                return cache.loadItemWithLID(LID);
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void reloadData() {
        if (tracks != null) {
            // The tracks are fixed in onCreate, so every reload redraws the same tracks. The
            // centring argument is true only the first time.
            updateData(tracks, !didCenterRulerPosition);
            didCenterRulerPosition = true;
        }
    }
}
