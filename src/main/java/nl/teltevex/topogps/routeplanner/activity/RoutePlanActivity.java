/*
 * startFromActivity passes the parent map manager and parameters through static fields, and
 * onCreate reads them. onCreate builds the core, copies the parent planner's states when needed,
 * aligns the map with the parent's centre and scale, places the Save button above the core, and
 * connects the location service to the core's position manager. The location service is activated
 * on start and deactivated on stop. onDestroy may copy the planner's states back to the parent
 * before destroying the core.
 */
package nl.teltevex.topogps.routeplanner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import java.util.Date;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.positionsearch.RoutePointPositionSearchActivity;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteKind;
import nl.teltevex.topogps.routeplanner.RoutePlanner;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.tools.NT;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * The route plan screen: a RoutePlanActivityCore (map with an active planner and the plan sheet)
 * under a bar with the Save button. It starts from the main map's planner and map position when
 * asked; Save stores the route in the user's routes and shows it on the main map; on leaving, the
 * plan goes back to the main map's planner when asked.
 */
public class RoutePlanActivity extends AppCompatActivity {

    /**
     * The Intent started in startFromActivity carries no extras, so these static fields are how
     * the parent map manager and parameters reach onCreate.
     */
    private static MapViewManager pendingParentMapViewManager;
    private static RoutePlanActivityParameters pendingParameters;

    private MapViewManager parentMapViewManager;
    private RoutePlanActivityParameters parameters;
    private RoutePlanActivityCore core;
    private LocationServiceConnector locationServiceConnector;
    /**
     * Becomes true only after the route has been stored; onDestroy then skips copying the plan
     * back into the parent planner.
     */
    private boolean saved = false;

    public static void startFromActivity(Activity activity, MapViewManager parentMapViewManager, RoutePlanActivityParameters parameters) {
        pendingParentMapViewManager = parentMapViewManager;
        pendingParameters = parameters;
        activity.startActivity(new Intent(activity, RoutePlanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TopoGPSApp app = TopoGPSApp.getInstance(this);
        parentMapViewManager = NT.nonNull(pendingParentMapViewManager, app.getMapViewManager());
        parameters = NT.nonNull(pendingParameters, new RoutePlanActivityParameters());
        TransportationMethod method = NT.nonNull(parameters.initialTransportationMethod, app.getPreferences().getTransportationMethod());

        // The core is built with the parent's base layer map ID, so the plan map uses the same
        // base layer as the main map.
        core = new RoutePlanActivityCore(this, parentMapViewManager.getBaseLayerManager().getBaseLayerMapID(), method);
        RoutePlanner planner = core.getMapViewManager().getRoutePlanner();
        RoutePlanner parentPlanner = parentMapViewManager.getRoutePlanner();
        // The parent's states are copied when the parameters ask for it, and also whenever the
        // parent planner already has tracks or curve points. An unfinished plan therefore carries
        // over even when copyParentMapViewManagerContents is false.
        if (parameters.copyParentMapViewManagerContents || !parentPlanner.getRoute().getTracks().getTracks().isEmpty() || parentPlanner.getCurvePointCount() > 0) {
            planner.setAllStates(parentPlanner.getAllStates());
            // The method is set after the states are copied, so the plan uses the method chosen
            // above.
            planner.setTransportationMethod(method);
        }
        // The plan map opens at the parent map's centre and scale. When zoomToInitialState is set,
        // zoomToRoute runs afterwards and can move the map from there to the route.
        DBPoint center = parentMapViewManager.getBaseLayerManager().getMapView().getWGSCenter();
        core.getMapViewManager().getBaseLayerManager().getMapView().setWGSCenter(center, parentMapViewManager.getBaseLayerManager().getMapView().getScale());
        if (parameters.zoomToInitialState) planner.zoomToRoute();

        MaterialButton saveButton = new MaterialButton(this);
        saveButton.setText(R.string.routePlan_save);
        saveButton.setOnClickListener(v -> save());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(saveButton);
        // A height of 0 with weight 1 lets the core fill all the space below the Save button.
        layout.addView(core.getContainer(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
        core.setSaveButton(saveButton);
        core.setParentActivity(this);

        locationServiceConnector = new LocationServiceConnector(this);
        locationServiceConnector.setActivateCompass(true);
        locationServiceConnector.activate(this);
        // The plan map's position manager gets location updates and compass readings from this
        // connector; the compass is enabled before activate is called.
        locationServiceConnector.addLocationListener(core.getMapViewManager().getPositionManager(), true);
        locationServiceConnector.getCompass().addCompassListener(core.getMapViewManager().getPositionManager());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with deactivate in onStop, so the location service runs only while the screen is
        // started.
        if (locationServiceConnector != null) locationServiceConnector.activate(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (locationServiceConnector != null) locationServiceConnector.deactivate(this);
    }

    private void save() {
        Route route = core.getMapViewManager().getRoutePlanner().getRoute();
        // Nothing is saved, and the screen stays open, when every track is empty.
        if (!route.getTracks().containsNonEmptyTracks()) return;
        // Before storing, the planner's route gets LID -1, no unique ID and kind NORMAL, and its
        // creation and update dates are set to the same moment.
        route.setLID(-1);
        route.setUniqueID(null);
        route.kind = RouteKind.NORMAL;
        Date now = new Date();
        route.setCreationDate(now);
        route.setUpdatedDate(now);
        // try-with-resources closes the cache whether or not save throws. Any exception shows a
        // generic error toast and returns, leaving saved false and the screen open.
        try (RouteCache routeCache = TopoGPSApp.getInstance(this).getUserData().createRouteCache()) {
            routeCache.save(route);
        } catch (Exception exception) {
            Toast.makeText(this, R.string.general_UnknownError, Toast.LENGTH_LONG).show();
            return;
        }
        // saved is set before finish, so the onDestroy that follows does not push this plan back
        // into the parent planner.
        saved = true;
        // The parent's route manager is handed the same route object that was just stored.
        parentMapViewManager.getRouteManager().addRoute(route);
        if (parameters.resetMainRoutePlannerAfterSaving) {
            parentMapViewManager.getRoutePlanner().reset();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Preferences preferences = TopoGPSApp.getInstance(this).getPreferences();
        // Each result is matched by the ordinal of its request ID; a null result from a picker or
        // search changes nothing.
        if (requestCode == RequestID.ROUTE_PLANNER_TRANSPORTATION_TYPE_PICKER.ordinal()) {
            TransportationType type = TransportationTypePickerActivity.processResultIntent(data);
            if (type != null) {
                // The picked type is stored as a preference, and the core gets a method of that
                // type with the settings stored for it.
                preferences.setTransportationType(type);
                core.setTransportationMethod(new TransportationMethod(type, preferences.getTransportationTypeSettings(type)));
            }
        } else if (requestCode == RequestID.ROUTE_PLANNER_TRANSPORTATION_SETTINGS_PICKER.ordinal()) {
            TransportationMethod method = TransportationTypeSettingsActivity.processResultIntent(data);
            if (method != null) {
                // The edited settings are stored under the method's type before the core switches
                // to that method.
                preferences.setTransportationTypeSettings(method.type, method.settings);
                core.setTransportationMethod(method);
            }
        } else if (requestCode == RequestID.ROUTE_PLAN_ENTER_LOCATION.ordinal()) {
            Waypoint waypoint = RoutePointPositionSearchActivity.processResultIntent(data);
            if (waypoint != null) core.getMapViewManager().getRoutePlanner().addWaypoint(waypoint);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded only once onCreate has made both the core and the connector.
        if (core != null && locationServiceConnector != null) {
            core.getLocationPermissionsManager().onRequestPermissionsResult(this, locationServiceConnector, requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connector is destroyed even when core is null, before the early return below.
        if (locationServiceConnector != null) locationServiceConnector.destroy(this);
        if (core == null) return;
        // Unless the route was saved, the parent planner takes over this planner's states and
        // method when updateParentMapViewManager is set.
        if (parameters.updateParentMapViewManager && !saved) {
            RoutePlanner planner = core.getMapViewManager().getRoutePlanner();
            parentMapViewManager.getRoutePlanner().setAllStates(planner.getAllStates());
            parentMapViewManager.getRoutePlanner().setTransportationMethod(planner.getTransportationMethod());
        }
        core.destroy();
        // Nulling core makes onRequestPermissionsResult and any second onDestroy skip the core.
        core = null;
    }
}
