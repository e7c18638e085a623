/*
 * Shows a recording screen with a small map, a height plot and a speed plot, and an action-bar
 * button whose title follows the record manager's state. onCreate builds the action bar, the
 * plots, a separate map view manager and a location service connector that feeds locations to the
 * map's position manager and to this activity. Each location update rebuilds both plots from the
 * recorded tracks and, while recording, adds the point to the map's record path before recentering
 * the map. Between onStart and onStop the activity listens for recording state changes to keep the
 * button title current, and it finishes itself once recording stops.
 */
package nl.teltevex.topogps.location.record;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.ExtendedLocationListener;
import nl.teltevex.topogps.location.provider.LocationPermissionsManager;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManagerParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.MetricFormatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.plot.data.PlotData;
import nl.teltevex.topogps.plot.data.PlotDataFactory;
import nl.teltevex.topogps.plot.data.PlotDataType;
import nl.teltevex.topogps.plot.data.PlotHorizontalData;
import nl.teltevex.topogps.plot.data.PlotVerticalData;
import nl.teltevex.topogps.plot.view.Plot;
import nl.teltevex.topogps.purchase.MapAccess.FullMapAccess;
import nl.teltevex.topogps.route.profile.RecordedRouteProfileActivity;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.ActivityTools;

public class RecordActivity  extends AppCompatActivity implements ExtendedLocationListener, RecordManager.RecordingStateListener {

    private MapViewManager mapViewManager;
    /**
     * Starts as metric so it is never null; onCreate replaces it with the formatter for the user's
     * preferred system of measurement before the plots are first built.
     */
    private SystemOfMeasurementFormatter formatter = new MetricFormatter();
    /**
     * Stays null until onCreate creates it, so each lifecycle callback checks for null before
     * using it.
     */
    private LocationServiceConnector locationServiceConnector = null;
    private RecordManagerInterface recordManagerInterface;

    /**
     * Lives in the custom action bar view, not in the content layout, so it is looked up from the
     * inflated action bar view and may be null.
     */
    private MaterialButton recordButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TopoGPSApp app = TopoGPSApp.getInstance(this);
        ActivityTools.setMaterial3Colors(this);
        // formatter
        formatter = Formatter.createSystemOfMeasureFormatter(app.getPreferences().getSystemOfMeasurement());

        // action bar
        ActionBar actionBar = getSupportActionBar();
        // A throwaway LinearLayout parent with attachToRoot false lets the layout's root params
        // resolve without attaching the view anywhere.
        View actionBarView = getLayoutInflater().inflate(R.layout.title_button_actionbar, new LinearLayout(this),false);

        TextView textView = actionBarView.findViewById(R.id.tbab_title);
        textView.setText(R.string.route_recordTitle);

        // Without an action bar the custom view is never shown, but the record button is still
        // looked up from the inflated view later.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarView, lp);
            actionBar.show();
        }

        // layout
        setContentView(R.layout.record_activity);

        // plots
        updatePlots();

        // map
        setupMapViewManager();

        // location service connector:
        locationServiceConnector = new LocationServiceConnector(this);
        locationServiceConnector.setActivateCompass(true); // compass needed for mapViewManager
        locationServiceConnector.activate(this);

        if(mapViewManager != null) {
            // The map's position manager gets locations and compass headings so the small map can
            // draw the current position and heading.
            locationServiceConnector.addLocationListener(mapViewManager.getPositionManager(), false);
            locationServiceConnector.getCompass().addCompassListener(mapViewManager.getPositionManager());
        }
        locationServiceConnector.addLocationListener(this, false);

        // plot click listeners:
        //
        Plot heightPlot = findViewById(R.id.record_activity_height_plot);
        Plot speedPlot = findViewById(R.id.record_activity_speed_plot);
        // Tapping a plot opens the full profile screen with the same horizontal and vertical data
        // as the tapped plot.
        heightPlot.setOnClickListener(view -> RecordedRouteProfileActivity.startFromActivity(
                       this,
                       new PlotDataType(PlotHorizontalData.DISTANCE, PlotVerticalData.ALTITUDE)));
        speedPlot.setOnClickListener(view -> RecordedRouteProfileActivity.startFromActivity(
                       this,
                       new PlotDataType(PlotHorizontalData.DISTANCE, PlotVerticalData.MEASURED_SPEED)));

        // record button
        this.recordButton = actionBarView.findViewById(R.id.tbab_button);
        if(recordButton != null)
            recordButton.setOnClickListener(this::recordButtonPushed);
    }

    /**
     * Builds a second map view manager for the small map, copying the base layer of the app's main
     * map so both show the same map. It does not manage the cache and adds no purchase layer, but
     * may download tiles. Its size is estimated as 150 pixels high by the full display width.
     */
    private void setupMapViewManager(){
        TopoGPSApp app = TopoGPSApp.getInstance(this);

        // base layer ID from the active base layer in the active map view manager
        MapID baseLayerMapID = app.getMapViewManager().getBaseLayerManager().getBaseLayerMapID();

        // map access
        FullMapAccess mapAccess = new FullMapAccess(this, app.getMapAccess());

        // map view manager
        BaseLayerManagerParameters mapParameters = new BaseLayerManagerParameters(baseLayerMapID);
        DisplayProperties displayProperties = new DisplayProperties(this);
        mapParameters.pixelDensity = displayProperties.getPixelDensity();
        mapParameters.manageCache = false;
        mapParameters.allowDownloading = true;
        mapParameters.addPurchaseLayer = false; // no purchase layer
        mapParameters.estimatedContainerHeightInPixels = 150;
        mapParameters.estimatedContainerWidthInPixels = displayProperties.getDisplayWidth();
        mapViewManager = app.createMapViewManager(this, mapParameters, mapAccess);
        mapViewManager.getPositionManager().setShowAccuracyView(true);

        // add to container
        ViewGroup mapViewContainer = findViewById(R.id.record_activity_map);
        mapViewContainer.addView(mapViewManager.getMapViewContainer());

        // recording:
        mapViewManager.setRecordManager(app.getRecordManager());

        // initial position
        ExtendedLocation startLocation = app.getMapViewManager().getPositionManager().getLastKnownLocation();
        if(startLocation != null){
            // Uses the main map's scale so the small map opens at the same zoom; with no last
            // known location the map keeps its default center.
            mapViewManager.getBaseLayerManager().getMapView().setWGSCenter(startLocation.getPositionWGS(), app.getMapViewManager().getBaseLayerManager().getMapView().getScale());
        }
    }

    /**
     * Rebuilds both plots from scratch out of the recorded tracks. It is called once on creation
     * and again on every location update.
     */
    private void updatePlots(){
        RouteTracks tracks = TopoGPSApp.getInstance(this).getRecordManager().getTracks();
        // the speed and height plots:
        //
        PlotDataFactory factory = new PlotDataFactory(tracks, formatter);

        PlotDataType plotType = new PlotDataType(PlotHorizontalData.DISTANCE, PlotVerticalData.MEASURED_SPEED);
        PlotData speed = factory.create(plotType);
        //
        plotType = new PlotDataType(PlotHorizontalData.DISTANCE, PlotVerticalData.ALTITUDE);
        PlotData height = factory.create(plotType);

        // the plot views:
        ((Plot)findViewById(R.id.record_activity_height_plot)).setPlotData(height);
        ((Plot)findViewById(R.id.record_activity_speed_plot)).setPlotData(speed);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action
        if (item.getItemId() == android.R.id.home) {
            // Any other item also returns true, so every selection counts as handled even though
            // only home/up does anything.
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onStart(){
        super.onStart();
        if(locationServiceConnector != null) {
            // Reactivates the connector that onStop deactivated, so location updates resume when
            // the screen returns.
            locationServiceConnector.activate(this);
        }

        // The recording state may have changed while the activity was stopped, for example from
        // another screen, so the title is refreshed before listening again.
        updateRecordButtonTitle();

        TopoGPSApp app = TopoGPSApp.getInstance(this);
        app.getRecordManager().addRecordingStateListener(this);

        if(mapViewManager != null) {
            mapViewManager.getPositionManager().setAutoCenterOnLocation(true);
        }
    }

    @Override
    protected void onStop() {
        // Mirrors onStart: location updates and state callbacks stop while the screen is not
        // visible.
        super.onStop();
        if(this.locationServiceConnector != null)
            this.locationServiceConnector.deactivate(this);
        TopoGPSApp.getInstance(this).getRecordManager().removeRecordingStateListener(this);
    }

    @Override
    protected void onDestroy() {
        // The connector is destroyed before super.onDestroy so it can still use this activity's
        // context.
        if(this.locationServiceConnector != null)
            this.locationServiceConnector.destroy(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(ExtendedLocation newLocation) {
        // Plots are rebuilt on every update, whether or not recording is active.
        updatePlots();
        if(mapViewManager != null){
            // add to the map (if recording)
            TopoGPSApp app = TopoGPSApp.getInstance(this);
            if( app.getRecordManager().getState() == RecordingState.RECORDING) {
                RecordPathManager pathManager = mapViewManager.getRecordPathManager();
                // Returning here also skips the recentering below, so without a record path the
                // map does not follow the location while recording.
                if(pathManager == null)
                    return;
                pathManager.addPoint(newLocation.getPositionWGS());
            }
            // This overload passes no scale, so the map keeps its current zoom.
            mapViewManager.getBaseLayerManager().getMapView().setWGSCenter(newLocation.getPositionWGS());
        }
    }

    private void recordButtonPushed(View view){
        TopoGPSApp app = TopoGPSApp.getInstance(this);

        // The permission request is made on every press before the state change, so a press
        // without permission still goes on to change the recording state.
        LocationPermissionsManager.requestLocationPermissionIfNecessary(this);

        // A new interface object is made on each press; the field keeps the latest one alive after
        // this method returns.
        this.recordManagerInterface = new RecordManagerInterface(app.getRecordManager());
        // With this set, stopping the recording may end this activity, which didRecordingState
        // also does on STOPPED.
        recordManagerInterface.setFinishActivityIfAppropriate(true); // finish route record activity if stopped
        recordManagerInterface.changeRecordManagerState(this, true);

        // The title is refreshed right away, and again when the listener reports the new state.
        updateRecordButtonTitle();
    }

    private void updateRecordButtonTitle(){
        if(recordButton != null)
            recordButton.setText(getRecordTitleResourceID());
    }

    /**
     * Maps RECORDING to a stop label, PAUSED to a restart label and STOPPED to a start label; any
     * other state falls through to 0.
     */
    private int getRecordTitleResourceID() {
        TopoGPSApp app = TopoGPSApp.getInstance(this);
        switch (app.getRecordManager().getState()) {

            case RECORDING:
                return R.string.routeTable_stop_recording;
            case PAUSED:
                return R.string.routeTable_restart_recording;
            case STOPPED:
                return R.string.routeTable_start_recording_route;
        }
        return 0;
    }

    @Override
    public void didUpdateRecordingState(RecordingState newState) {
        updateRecordButtonTitle();

        if(newState == RecordingState.STOPPED) {
            // Stopping ends the recording screen whatever caused the stop, whether this button or
            // another part of the app.
            finish(); // end activity
        }
    }
}
