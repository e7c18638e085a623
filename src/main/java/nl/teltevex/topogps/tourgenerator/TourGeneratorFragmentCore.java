/*
 * Controls the tour generator. It holds the chosen transportation method, the slider length and
 * the last generated route, and asks a TourGeneratorCore for a tour from the marker position,
 * method and length. Views are attached after construction through setters, and until then the
 * getters fall back to the initial parameters. Generation starts from the generate button, slider
 * changes, marker drags and method changes. The button stays disabled until the core answers
 * through didFoundTour or didFailFindingTour. Two transportation types are rejected, and the app
 * layers on the map are kept matched to the current type.
 */
package nl.teltevex.topogps.tourgenerator;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.Slider;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.AppLayerPlannerLoader;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.tour.TourException;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.tour.TourParameters;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerLayoutSettings;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerManager;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.track.RouteTracksTitleSuggestor;
import nl.teltevex.topogps.routeplanner.activity.TransportationMethodButton.TransportationMethodButton;
import nl.teltevex.topogps.routeplanner.activity.TransportationMethodButton.TransportationMethodButtonController;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnection;

public class TourGeneratorFragmentCore implements TourGeneratorCore.Listener, TourGeneratorMapViewHandler.Listener{

    /**
     * Types rejected by isAllowedTransportationType and also passed to the button controller as
     * disallowed choices.
     */
    private static final TransportationType[] disallowedTransportationTypes =new TransportationType[]{
            TransportationType.CROW_FLY,
            TransportationType.APP_LAYER_LONG_DISTANCE_BICYCLE_ROUTES
    };
    @NonNull
    private final Resources resources;
    @NonNull
    private final TourGeneratorCore core;

    @NonNull
    private SystemOfMeasurementFormatter formatter;

    @NonNull
    private final TourGeneratorActivityParameters initialParameters;
    /**
     * Acts as the current method until the button controller exists, after which the controller
     * holds it. It defaults to pedestrian when the requested type is disallowed.
     */
    @NonNull
    private TransportationMethod initialTransportationMethod;

    @NonNull
    private final TourGeneratorMapViewHandler mapViewHandler;
    @Nullable
    private MaterialButton generateButton;
    @Nullable
    private TourGeneratorSliderHandler sliderHandler;
    @Nullable
    private TourGeneratorInfoContainerHandler infoContainerHandler;
    @Nullable
    private TransportationMethodButtonController transportationMethodButtonController;
    @Nullable
    private FragmentActivity parentActivity;
    @Nullable
    private Route route;

    /**
     * Incremented for each found tour, so successive previews get unique ids "1", "2", "3" and so
     * on.
     */
    private int uniqueIDCounter=0;


    @NonNull
    public static TourGeneratorFragmentCore create(@NonNull Context context, @NonNull TourGeneratorActivityParameters parameters){

        TopoGPSApp topoGPSApp= TopoGPSApp.getInstance(context);
        MapViewManager mapViewManager=topoGPSApp.getMapViewManager();

        TourGeneratorMapViewHandler mapViewHandler=new TourGeneratorMapViewHandler(
                context,
                parameters.initialPositionWGS,
                parameters.initialScale,
                parameters.initialMapID,
                mapViewManager);

        return new TourGeneratorFragmentCore(
                context.getResources(),
                mapViewHandler,
                parameters,
                AppLayerPlannerLoader.getInstance(context),
                topoGPSApp.getPreferences().getSystemOfMeasurement(),
                topoGPSApp.getPreferences());
    }
    private TourGeneratorFragmentCore(@NonNull Resources resources,
                                      @NonNull TourGeneratorMapViewHandler mapViewHandler,
                                      @NonNull TourGeneratorActivityParameters parameters,
                                      @NonNull AppLayerPlannerLoader appLayerPlannerLoader,
                                      @NonNull FormatSystemOfMeasurement systemOfMeasurement,
                                      @NonNull Preferences preferences){
        this.resources=resources;
        this.mapViewHandler=mapViewHandler;
        this.formatter=Formatter.createSystemOfMeasureFormatter(systemOfMeasurement);
        this.initialParameters=parameters;
        this.core = new TourGeneratorCore(resources, appLayerPlannerLoader, systemOfMeasurement, preferences);
        this.core.setListener(this);
        this.initialTransportationMethod= new TransportationMethod(TransportationType.PEDESTRIAN, new TransportationTypeSettings());
        // For example, parameters asking for CROW_FLY fall back to pedestrian with default
        // settings.
        if (isAllowedTransportationType(parameters.initialTransportationMethod.type)){
            this.initialTransportationMethod=parameters.initialTransportationMethod;
        }
        this.mapViewHandler.setListener(this);
        // No controller exists yet at this point, so the layers follow the initial method.
        updateAppLayers();
    }

    public void setSliderAndValueLabel(@NonNull Slider slider, @NonNull TextView labelTextView){
        // The initial length is applied before the listener is attached, so setting it cannot
        // trigger generate through that listener.
        this.sliderHandler=new TourGeneratorSliderHandler(slider, labelTextView,formatter, 3d,300d);
        sliderHandler.setLengthSliderValueInKM(this.initialParameters.initialLengthInKM);
        sliderHandler.setListener(this::generate);
    }
    public void setInfoContainer(@NonNull ViewGroup infoContainer){
        this.infoContainerHandler=new TourGeneratorInfoContainerHandler(infoContainer, mapViewHandler.getMapViewManager(), formatter);
        // The parent activity may still be null here, and setParentActivity forwards it later.
        this.infoContainerHandler.setParentActivity(parentActivity);
    }

    public double getSlideLengthInKM() {
        TourGeneratorSliderHandler sliderHandler=this.sliderHandler;
        // The initial length is returned before the slider exists, so saving state or destroying
        // early still yields a value.
        if (sliderHandler==null){ return this.initialParameters.initialLengthInKM;}
        return sliderHandler.getLengthSliderValueInKM();
    }
    public void setGenerateButton(@Nullable MaterialButton materialButton){
        this.generateButton=materialButton;
        if (generateButton!=null) {
            generateButton.setOnClickListener((v) -> generate());
        }
    }
    public void setTransportationMethodButton(@NonNull TransportationMethodButton transportationMethodButton) {
        TransportationMethodButtonController.Parameters parameters = new TransportationMethodButtonController.Parameters();
        parameters.initialTransportationMethod = this.initialTransportationMethod;
        parameters.hideHillSettings=true;
        parameters.disallowedTransportationTypes= disallowedTransportationTypes;
        this.transportationMethodButtonController = new TransportationMethodButtonController(transportationMethodButton, parameters);
        if (parentActivity!=null) {
            transportationMethodButtonController.setParentActivity(parentActivity);
        }
    }
    /**
     * Clears all app layers when the type has none. Otherwise it reloads only when the loaded set
     * is not exactly the needed layer. For example, loaded [A, B] with A needed has size 2, so all
     * are removed and A is added back, while loaded [A] is left alone.
     */
    private void updateAppLayers(){
        TransportationType transportationType = getTransportationMethod().type;
        AppLayerID appLayerIDForTransportationType=transportationType.getAppLayerID();

        AppLayerManager appLayerManager=mapViewHandler.getMapViewManager().getAppLayerManager();
        if (appLayerIDForTransportationType==null){
            appLayerManager.removeAll();
        }
        else {
            FList<AppLayerID> loadedAppLayers=mapViewHandler.getMapViewManager().getAppLayerManager().getLoadedAppLayerConfigurations()
                    .map((configuration)->configuration.appLayerID);
            // The size check also removes layers left over from other screens that share the
            // MapViewManager.
            if (!loadedAppLayers.contains(appLayerIDForTransportationType) || loadedAppLayers.size()!=1){
                appLayerManager.removeAll();
                appLayerManager.add(appLayerIDForTransportationType, new AppLayerLayoutSettings());
            }
        }
    }

    public @NonNull TourGeneratorMapViewHandler getMapViewHandler() {
        return mapViewHandler;
    }
    /**
     * The parent activity is cleared first and the route last. After this, didFoundRoute returns
     * false.
     */
    public void destroy(){
        this.parentActivity=null;
        // destroy map view
        this.mapViewHandler.destroy();
        // destroy views etc.
        if (infoContainerHandler!=null) {
            infoContainerHandler.destroy();
        }
        if (sliderHandler!=null){
            sliderHandler.destroy();
        }
        this.core.destroy();
        if (transportationMethodButtonController!=null){
            transportationMethodButtonController.destroy();
        }
        route=null;
    }

    public void setParentActivity(@Nullable FragmentActivity parentActivity) {
        this.parentActivity = parentActivity;
        mapViewHandler.getMapViewManager().setParentActivity(parentActivity);
        if (infoContainerHandler!=null) {
            infoContainerHandler.setParentActivity(parentActivity);
        }
        if (transportationMethodButtonController !=null){
            transportationMethodButtonController.setParentActivity(parentActivity);
        }
    }
    /**
     * Disables the button so another request is not started while one is pending. Either listener
     * callback re-enables it.
     */
    public void generate(){
        MaterialButton materialButton = generateButton;
        if (materialButton!=null){
            materialButton.setEnabled(false);
        }
        core.generateTour(getTourParameters());
    }
    public boolean didFoundRoute(){
        return route!=null;
    }
    @NonNull
    public TransportationMethod getTransportationMethod() {
        TransportationMethodButtonController transportationMethodButtonController=this.transportationMethodButtonController;
        if (transportationMethodButtonController !=null){
            return transportationMethodButtonController.getTransportationMethod();
        }
        return initialTransportationMethod;
    }
    /**
     * A disallowed type is ignored completely: the layers are not changed and no tour is
     * generated. Any other method updates the layers and regenerates at once.
     */
    public void setTransportationMethod(@NonNull TransportationMethod transportationMethod){
        if (!isAllowedTransportationType(transportationMethod.type)){return;}
        if (transportationMethodButtonController !=null){
            transportationMethodButtonController.setTransportationMethod(transportationMethod);
        } else {
            this.initialTransportationMethod=transportationMethod;
        }
        updateAppLayers();
        generate();
    }
    public boolean isAllowedTransportationType(TransportationType transportationType){
        for (TransportationType disallowedTransportationType: disallowedTransportationTypes){
            if (disallowedTransportationType == transportationType) {
                return false;
            }
        }
        return true;
    }
    @NonNull
    public TourParameters getTourParameters(){

        TourParameters parameters = new TourParameters(
                mapViewHandler.getDynamicMarkerWGS(),
                50d,
                1d);
        parameters.transportationMethod= getTransportationMethod();
        TourGeneratorSliderHandler sliderHandler=this.sliderHandler;
        if (sliderHandler!=null){
            parameters.lengthInKM = sliderHandler.getLengthSliderValueInKM();
        }
        return parameters;
    }

    // <editor-fold desc="== TourGeneratorCore.Listener ==">
    public void didFailFindingTour(@Nullable Exception exception){
        // The button is re-enabled for every failure, including a null exception or a
        // cancellation, which show no message.
        MaterialButton materialButton = generateButton;
        if (materialButton!=null) {
            materialButton.setEnabled(true);
        }
        if (exception == null){return;}
        String message = resources.getString(R.string.routePlan_noRouteFound);

        // The no-internet message replaces the generic one only for I/O failures, and only when
        // the button exists, because its context is used for the connectivity check.
        if (exception instanceof IOException && generateButton!=null && !NetworkConnection.getInstance(generateButton.getContext()).hasInternetConnection()){
            message = resources.getString(R.string.general_no_internet);
        }
        if (exception instanceof TourException){
            TourException tourException=(TourException) exception;
            // The cancellation check comes after the message is built but before it is shown, so a
            // cancelled run stays silent.
            if (tourException.getType()== TourException.TourExceptionType.CANCELLED){
                // do nothing when cancelled
                return;
            }
        }
        showErrorMessage(message);
    }
    private void showErrorMessage(@NonNull String message){
        MaterialButton materialButton = generateButton;
        // The snackbar is anchored on the generate button, so without it no message is shown.
        if (materialButton==null){return;}
        Snackbar.make(materialButton, message, Snackbar.LENGTH_SHORT)
                .show();
    }
    public void didFoundTour(@NonNull Route route){

        // Gives the preview a new unique id and local id 1. didPressSaveButton in the fragment
        // replaces both before saving.
        route.setUniqueID(String.valueOf(++uniqueIDCounter));
        route.setLID(1);
        // Only the newest tour is shown, so earlier previews are removed before it is added.
        this.mapViewHandler.getMapViewManager().getRouteManager().removeAllRoutes();
        // add route and zoom to it
        this.mapViewHandler.getMapViewManager().getRouteManager().addRoute(route);
        this.mapViewHandler.getMapViewManager().getRouteManager().zoomToLoadedRoutes();
        TourGeneratorInfoContainerHandler infoContainerHandler=this.infoContainerHandler;
        if (infoContainerHandler!=null){
            infoContainerHandler.setRoute(route);
        }
        MaterialButton materialButton = generateButton;
        if (materialButton!=null) {
            materialButton.setEnabled(true);
        }
        // Stored so getRoute can hand it to the save action and didFoundRoute reports true.
        this.route=route;

        if (initialParameters.findAddressesAutomatically){
            updateRouteTitle(route);
        }
    }
    private void updateRouteTitle(@NonNull Route route){
        // A parent activity is needed to build the suggestor. The suggested title is written
        // directly onto this route object, which is the same object later saved.
        if (parentActivity==null){return;}
        RouteTracksTitleSuggestor titleSuggestor = new RouteTracksTitleSuggestor(parentActivity);
        titleSuggestor.setListener(route::setTitle);
        titleSuggestor.fetchSuggestedTitle(route.getTracks());
    }
    // </editor-fold>

    // <editor-fold desc="== TourGeneratorMapViewHandlerListener ==">
    public void didManuallyMoveDynamicMarker(){
        // Dragging the start marker regenerates the tour from the new position.
        generate();
    }
    // </editor-fold>

    @Nullable
    public Route getRoute() {
        return route;
    }
}
