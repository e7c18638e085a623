/*
 * Runs the tour generator screen. It builds a TourGeneratorFragmentCore from parameters taken from
 * saved state or arguments, inflates the layout and hands each control to that core. It also
 * forwards picker results and the save action to the core. All state sits in the nullable core
 * field created in onCreate, and most methods skip their work while it is null. On save-state the
 * fragment captures the live marker position, map scale, map id, transportation method and slider
 * length so a recreated fragment resumes from them. On destroy it writes the length and
 * transportation type to preferences.
 */
package nl.teltevex.topogps.tourgenerator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.elevation.SurfaceColors;
import com.google.android.material.slider.Slider;

import java.util.Date;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteIdentifier;
import nl.teltevex.topogps.route.RouteKind;
import nl.teltevex.topogps.routeplanner.activity.TransportationMethodButton.TransportationMethodButton;
import nl.teltevex.topogps.routeplanner.activity.TransportationTypePickerActivity;
import nl.teltevex.topogps.routeplanner.activity.TransportationTypeSettingsActivity;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.userdata.UserData;

public class TourGeneratorFragment extends Fragment {

    /**
     * One key serves both the arguments bundle and the saved instance state, so getParameters can
     * read whichever is present.
     */
    public static final String ARGUMENT_KEY_PARAMETERS="pars";

    @Nullable
    private TourGeneratorFragmentCore core;

    /**
     * Parameters go into the arguments bundle rather than a constructor, so a fragment recreated
     * by the framework with its no-argument constructor still finds them.
     */
    public static TourGeneratorFragment create(@NonNull TourGeneratorActivityParameters parameters){
        TourGeneratorFragment fragment = new TourGeneratorFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_KEY_PARAMETERS, parameters);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // Without an activity or parameters the core stays null, and every later method checks for
        // that.
        if (activity==null){return;}

        TourGeneratorActivityParameters parameters=getParameters(savedInstanceState);
        if (parameters==null){return;}

        this.core =TourGeneratorFragmentCore.create(activity, parameters);
    }

    @Nullable
    private TourGeneratorActivityParameters getParameters(@Nullable Bundle savedInstanceState){
        if (savedInstanceState!=null) {
            TourGeneratorActivityParameters parameters = savedInstanceState.getParcelable(ARGUMENT_KEY_PARAMETERS);
            if (parameters != null) {
                return parameters;
            }
        }
        Bundle args = getArguments();
        if (args!=null) {
            return args.getParcelable(ARGUMENT_KEY_PARAMETERS);
        }
        return null;
    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        TourGeneratorActivityParameters parameters=getCurrentParameters();
        if (parameters!=null){
            outState.putParcelable(ARGUMENT_KEY_PARAMETERS,parameters);
        }
    }
    @Nullable
    private TourGeneratorActivityParameters getCurrentParameters(){
        TourGeneratorFragmentCore core=this.core;
        if (core==null){return null;}

        DBPoint positionWGS =core.getMapViewHandler().getDynamicMarkerWGS();
        double scale=core.getMapViewHandler().getMapViewManager().getBaseLayerManager().getMapView().getScale();
        MapID mapID=core.getMapViewHandler().getMapViewManager().getBaseLayerManager().getBaseLayerMapID();
        TourGeneratorActivityParameters parameters = new TourGeneratorActivityParameters(mapID, positionWGS, scale);
        parameters.initialTransportationMethod= core.getTransportationMethod();
        parameters.initialLengthInKM=core.getSlideLengthInKM();
        return parameters;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TourGeneratorFragmentCore core=this.core;
        if (core==null){return;}
        // Preferences are written only while an activity is attached, since the app instance is
        // looked up through it.
        if (getActivity()!=null) {
            Context context = getActivity();
            Preferences preferences= TopoGPSApp.getInstance(context).getPreferences();
            preferences.setTourGeneratorLengthInKM(core.getSlideLengthInKM());
            preferences.setTourGenerateTransportationType(core.getTransportationMethod().type);
        }
        // Destroyed last because the two values above are read from the core's slider and
        // transportation controller, which destroy tears down.
        core.destroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        TourGeneratorFragmentCore core=this.core;
        // A tour is generated on start only if none was found yet. A route from an earlier start
        // is kept rather than replaced on every return to the screen.
        if (core!=null && !core.didFoundRoute()){
            core.generate();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not applied and are set
        // explicitly on the next line.
        View rootView = inflater.inflate(R.layout.route_generator_activity, null);
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        TourGeneratorFragmentCore core=this.core;

        if (core!=null){

            // Must come before the setters below, because setInfoContainer and
            // setTransportationMethodButton hand the current parent activity to their new handlers
            // when they are created.
            core.setParentActivity(getActivity());

            ViewGroup mapViewContainer=rootView.findViewById(R.id.route_generator_map_container);
            // Puts the map view container from the shared MapViewManager into this layout.
            mapViewContainer.addView(core.getMapViewHandler().getMapViewManager().getMapViewContainer());

            ViewGroup controllerViewGroup=rootView.findViewById(R.id.route_generator_controller);
            if (controllerViewGroup !=null){
                Context context = getContext();
                if (context!=null) {
                    controllerViewGroup.setBackgroundColor(SurfaceColors.SURFACE_2.getColor(context));
                }
            }

            MaterialButton generateButton = rootView.findViewById(R.id.route_generator_generate_button);
            core.setGenerateButton(generateButton);

            Slider lengthSlider = rootView.findViewById(R.id.route_generator_slider);
            TextView lengthSliderValueTextView = rootView.findViewById(R.id.route_generator_slider_value);
            core.setSliderAndValueLabel(lengthSlider, lengthSliderValueTextView);

            TransportationMethodButton transportationMethodButton=rootView.findViewById(R.id.route_generator_transportation_method_button);
            core.setTransportationMethodButton(transportationMethodButton);

            LinearLayout infoContainer=rootView.findViewById(R.id.route_generator_info_container);
            core.setInfoContainer(infoContainer);

        }

        return rootView;

    }

    /**
     * Returns true for either of the two picker request codes, even when the result carries no
     * usable data, so the caller knows the result was consumed. It returns false for other codes
     * or when detached. The core ignores disallowed types and regenerates the tour for any other
     * change.
     */
    public boolean procesActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        Context context=getContext();
        if (context==null){return false;}
        Preferences preferences=TopoGPSApp.getInstance(context).getPreferences();

        if (requestCode == RequestID.ROUTE_PLANNER_TRANSPORTATION_TYPE_PICKER.ordinal()) {
            TransportationType transportationType = TransportationTypePickerActivity.processResultIntent(data);
            if (transportationType != null && core != null){
                preferences.setTourGenerateTransportationType(transportationType);
                // The picker returns only a type, so it is combined with the settings stored in
                // preferences for that type.
                core.setTransportationMethod(new TransportationMethod(transportationType, preferences.getTransportationTypeSettings(transportationType)));
            }
            return true;
        }
        else if (requestCode == RequestID.ROUTE_PLANNER_TRANSPORTATION_SETTINGS_PICKER.ordinal()){
            // transportation settings
            TransportationMethod transportationMethod = TransportationTypeSettingsActivity.processResultIntent(data);
            if (transportationMethod!=null && core!=null){
                // Settings are stored per type, so choosing this type later in the picker brings
                // them back.
                preferences.setTransportationTypeSettings(transportationMethod.type, transportationMethod.settings);
                core.setTransportationMethod(transportationMethod);
            }
            return true;
        }

        return false;
    }

    /** Called when the save button was pressed */
    public void didPressSaveButton(){
        TourGeneratorFragmentCore core=this.core;
        if (core==null){return;}

        Route route=core.getRoute();
        if (route==null){return;}

        FragmentActivity activity=getActivity();
        if (activity==null){return;}

        // Drops the temporary preview identity set in didFoundTour (local id 1 and a counter-based
        // unique id) before the route is saved. The route is also marked as a normal route with
        // fresh dates.
        route.setLID(-1);
        route.setUniqueID(null);
        route.kind= RouteKind.NORMAL;
        Date now = new Date();
        route.setCreationDate(now);
        route.setUpdatedDate(now);

        UserData userData=TopoGPSApp.getInstance(activity).getUserData();
        // The cache is closed by try-with-resources. Any exception from saving or showing the
        // route is shown to the user, and the activity then stays open.
        try (RouteCache routeCache = userData.createRouteCache()) {
            routeCache.save(route);
            // add and zoom to route
            MapViewManager mapViewManager= TopoGPSApp.getInstance(activity).getMapViewManager();
            mapViewManager.getBaseLayerManager().changeToBestMapForRoute(route);
            mapViewManager.getRouteManager().addRoute(route);
            RouteIdentifier routeIdentifier=route.getIdentifier();
            // The identifier may be null, and in that case the route is added but the map does not
            // zoom to it.
            if (routeIdentifier!=null){
                mapViewManager.getRouteManager().zoomToRouteWithIdentifier(routeIdentifier);
            }
            // Finishing happens only after the save and the map updates succeeded, so a failure
            // leaves the user on this screen.
            activity.finish();
        } catch (Exception e) {
            Toast.makeText(activity, R.string.general_UnknownError, Toast.LENGTH_LONG).show();
        }

    }
}
