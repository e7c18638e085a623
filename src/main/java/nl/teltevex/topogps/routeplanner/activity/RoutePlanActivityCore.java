/*
 * Builds and drives a route-planning screen: a map view with a plan sheet laid over it, wired into
 * the route planner, app layers, waypoints and the map's screen-cover calculation. The constructor
 * creates the map view manager, places the sheet, and registers this object as listener on the
 * planner, app-layer manager and waypoint manager, so planner events flow back here to refresh
 * buttons, the sheet and loaded layers. A hosting activity must call setParentActivity before
 * dialogs, toasts, snackbars or other activities can be shown; each such path returns early while
 * it is null. destroy undoes the registrations and must be the last call.
 */
package nl.teltevex.topogps.routeplanner.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.PopupMenu;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.dialog.CancelOkDialog;
import nl.teltevex.topogps.dialog.CancelOkDialogListener;
import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.folder.filter.base.FilterSortType;
import nl.teltevex.topogps.folder.filter.base.LocationFilterType;
import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.location.provider.LocationPermissionsManager;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManagerParameters;
import nl.teltevex.topogps.mapviewmanager.BestMapResult;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPointDetails.NetworkPointDetailsActivity;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPointType;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerConfiguration;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerLayoutSettings;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerManager;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerManagerListener;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkRoute;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrack;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.ScreenCoverHeightsProvider;
import nl.teltevex.topogps.marker.MarkerStackPosition;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.RoutePointPositionSearchActivity;
import nl.teltevex.topogps.purchase.store.MapBuyActivity;
import nl.teltevex.topogps.purchase.store.MapSelectorActivity;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.list.RouteListActivity;
import nl.teltevex.topogps.route.list.RouteListActivityParameters;
import nl.teltevex.topogps.routeplanner.RoutePlanner;
import nl.teltevex.topogps.routeplanner.RoutePlannerListener;
import nl.teltevex.topogps.routeplanner.RoutePlannerReplanSuggestion;
import nl.teltevex.topogps.routeplanner.RoutePlannerZoomModus;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorError;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorType;
import nl.teltevex.topogps.routeplanner.calculator.RouteRequest;
import nl.teltevex.topogps.routeplanner.curvedrawer.CurvePointAddReason;
import nl.teltevex.topogps.routeplanner.curvedrawer.CurvePointStyle;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointManagerListener;

/**
 * Mediates between the route planner and the plan-sheet UI, and supplies the bottom screen cover
 * so the map can keep content out from under a docked sheet.
 */
public class RoutePlanActivityCore implements RoutePlannerListener, ScreenCoverHeightsProvider, AppLayerManagerListener, WaypointManagerListener {

    /**
     * Host used for dialogs, toasts and launching activities; null before setParentActivity and
     * after destroy, and every user-facing path checks it first.
     */
    private AppCompatActivity parentActivity;

    private final    Resources              r;
    private final DisplayProperties displayProperties;
    private final    MapViewManager         mapViewManager;
    private final    FixedLayout            container;
    private final    RoutePlanSheet         planSheet;
    /**
     * True in landscape-like displays (height less than width); decides sheet width, map offsets
     * and whether the sheet counts as covering the bottom of the map.
     */
    private final    boolean                isFloatingPlanSheet;
    /**
     * Share and save buttons belong to the host's toolbar and are handed in later, so they stay
     * null until setShareButton or setSaveButton is called and again after destroy.
     */
    private @Nullable ImageButton shareButton;
    private @Nullable MaterialButton saveButton;

    private final    LocationPermissionsManager locationPermissionsManager;

    /**
     * Starts true and is set to false only when the user cancels the replan prompt, after which
     * showReplanPopupIfPossible never prompts again for this object.
     */
    private          boolean canShowReplanPopup = true;

    /**
     * App layer IDs that are loaded by default. These stay loaded when the transportation type (app layer) changes.
     */
    private final    FList<AppLayerID> defaultLoadedAppLayerIDs = new FList<>();

    /**
     * Order matters here: the map view manager must exist before the plan sheet (which takes it),
     * setupPlanSheet reads the planner's route, and the planner's listener is attached only after
     * the sheet is ready to receive updates.
     */
    public RoutePlanActivityCore(Context context, MapID initialMap, TransportationMethod initialTransportationMethod) {

        r = context.getResources();
        displayProperties = new DisplayProperties(context.getResources());
        TopoGPSApp topoGPSApp = TopoGPSApp.getInstance(context);

        // The container has not been laid out yet, so the full display size stands in as the
        // estimated map size.
        BaseLayerManagerParameters baseLayerManagerParameters = new BaseLayerManagerParameters(initialMap);
        baseLayerManagerParameters.estimatedContainerHeightInPixels = displayProperties.getDisplayHeight();
        baseLayerManagerParameters.estimatedContainerWidthInPixels = displayProperties.getDisplayWidth();
        baseLayerManagerParameters.pixelDensity = displayProperties.getPixelDensity();
        baseLayerManagerParameters.manageCache = false;
        baseLayerManagerParameters.allowLowDetailAccessToInAccessibleMaps = true;

        mapViewManager = topoGPSApp.createMapViewManager(context, baseLayerManagerParameters, topoGPSApp.getMapAccess());

        this.container = new FixedLayout(context, true);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The map container is added first so the plan sheet added in setupPlanSheet is stacked
        // above it.
        container.addView(mapViewManager.getMapViewContainer());

        mapViewManager.getAppLayerManager().getMarkerManager().setMarkerStackPosition(MarkerStackPosition.BOTTOM);

        mapViewManager.getRoutePlanner().setActive(true);

        // The plan sheet floats when the display is wider than it is high
        isFloatingPlanSheet = (displayProperties.getDisplayHeight() < displayProperties.getDisplayWidth());
        // Only the floating sheet gets rounded top corners (10); a docked, full-width sheet keeps
        // square corners.
        float topCornerRadius = isFloatingPlanSheet ? 10 : 0;
        planSheet = new RoutePlanSheet(context, initialTransportationMethod, context.getResources().getDisplayMetrics().density, mapViewManager, topCornerRadius);

        setupPlanSheet(isFloatingPlanSheet);

        mapViewManager.getRoutePlanner().setListener(this);

        mapViewManager.getBaseLayerManager().getMapView().setScreenCoverHeightsProvider(this);

        mapViewManager.getAppLayerManager().addListener(this);
        mapViewManager.getWaypointManager().setListener(this);

        mapViewManager.getRoutePlanner().setTransportationMethod(initialTransportationMethod);
        // At this point share and save buttons are still null, so only the undo button state is
        // set.
        updateButtonStates();

        locationPermissionsManager = new LocationPermissionsManager(mapViewManager);
    }

    /**
     * Places the sheet either docked full width at the bottom or floating on the left, installs
     * its button handlers, and shows the sheet state matching the current route.
     */
    private void setupPlanSheet(boolean isFloatingPlanSheet) {

        planSheet.setTranslationListener(translation -> {
            if (displayProperties.getDisplayHeight() >= displayProperties.getDisplayWidth()) {
                mapViewManager.getMapViewAddOns().getCopyrightLabel().setTranslationY(translation * -1);
                mapViewManager.getMapViewAddOns().getMapScale().setTranslationY(translation * -1);
            }
        });

        // Reset first so a docked sheet leaves no horizontal offset; only the floating case below
        // shifts the map add-ons.
        mapViewManager.getMapViewAddOns().setOffsets(0, 0, 0, 0);
        FixedLayout.LayoutParams planSheetLayoutParams = FixedLayout.LayoutParams.createAnchorLeftBottom(FixedLayout.LayoutParams.MATCH_PARENT,
                FixedLayout.LayoutParams.WRAP_CONTENT, 0, 0);

        if (isFloatingPlanSheet) {
            // For example a 2000 px wide display gives a 900 px sheet, and the map add-ons are
            // offset by 900 plus 5 points of spacing so they sit to the right of the sheet.
            int planSheetWidth = Math.round(displayProperties.getDisplayWidth() * 0.45f);
            int planSheetToMapSpacing = displayProperties.pointsToPixels(5);
            planSheetLayoutParams = FixedLayout.LayoutParams.createAnchorLeftBottom(planSheetWidth,
                    FixedLayout.LayoutParams.WRAP_CONTENT, planSheetToMapSpacing, displayProperties.pointsToPixels(5));
            mapViewManager.getMapViewAddOns().setOffsets(planSheetWidth + planSheetToMapSpacing, 0, 0, 0);
        }

        container.addView(planSheet);
        planSheet.setLayoutParams(planSheetLayoutParams);

        // The close button and the Reset menu entry both call reset with the same arguments.
        planSheet.getCloseButton().setListener(() -> mapViewManager.getRoutePlanner().reset(true, true));
        planSheet.getUndoButton().setOnClickListener(v -> mapViewManager.getRoutePlanner().undo());
        planSheet.getCenterButton().setOnClickListener(v -> centerButtonPushed());
        planSheet.getMoreButton().setOnClickListener(v -> moreButtonPushed());
        planSheet.getSearchBox().setRoutePlanTextBoxListener(() -> searchBoxPushed());

        updatePlanSheet();
    }

    /**
     * Propagates the host to the sheet's sub-controllers and the map view manager so they can show
     * their own dialogs; passing null detaches all of them.
     */
    public void setParentActivity(@Nullable AppCompatActivity parentActivity) {
        this.parentActivity = parentActivity;
        planSheet.getInfoContainerHandler().setParentActivity(parentActivity);
        planSheet.getTransportationMethodButtonController().setParentActivity(parentActivity);
        mapViewManager.setParentActivity(parentActivity);
    }

    /**
     * Detaches the host first so no dialog or toast can appear during teardown, unregisters every
     * listener before the map view manager is destroyed, then drops the external buttons and
     * views.
     */
    public void destroy() {
        setParentActivity(null);
        mapViewManager.getRoutePlanner().getAppLayerPlannerLoader().unloadAll();
        mapViewManager.getRoutePlanner().setListener(null);
        mapViewManager.getAppLayerManager().removeListener(this);
        mapViewManager.getWaypointManager().setListener(null);
        mapViewManager.getBaseLayerManager().getMapView().setScreenCoverHeightsProvider(null);
        planSheet.destroy();
        mapViewManager.destroy();
        shareButton = null;
        saveButton = null;
        container.removeAllViews();
    }

    public MapViewManager getMapViewManager() {return mapViewManager;}

    public FixedLayout getContainer() {
        return container;
    }

    public void setSaveButton(@Nullable MaterialButton button) {
        saveButton = button;
        updateButtonStates();
    }

    public void setShareButton(@Nullable ImageButton button) {
        shareButton = button;
        updateButtonStates();
    }

    /**
     * Share and save are enabled only when the route has at least one non-empty track; undo
     * follows the planner's undo availability. Disabled buttons get a light grey SRC_IN tint and
     * enabled ones have the filter cleared, since enabling alone does not change the drawable's
     * colour.
     */
    public void updateButtonStates() {
        boolean containsNonEmptyTracks = mapViewManager.getRoutePlanner().getRoute().getTracks().containsNonEmptyTracks();

        if (shareButton != null) {
            shareButton.setEnabled(containsNonEmptyTracks);
            if (containsNonEmptyTracks) {
                shareButton.getDrawable().setColorFilter(null);
            } else {
                shareButton.getDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
            }
        }

        if (saveButton != null) {
            saveButton.setEnabled(containsNonEmptyTracks);
        }

        boolean canUndo = mapViewManager.getRoutePlanner().canUndo();
        planSheet.getUndoButton().setEnabled(canUndo);
        if (canUndo) {
            planSheet.getUndoButton().getDrawable().setColorFilter(null);
        } else {
            planSheet.getUndoButton().getDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The change check must run before the controller is updated, because it compares against the
     * controller's current method; the replan prompt appears only on a real change.
     */
    public void setTransportationMethod(TransportationMethod transportationMethod) {
        boolean transportationMethodChanged = !transportationMethod.equals(planSheet.getTransportationMethodButtonController().getTransportationMethod());
        planSheet.getTransportationMethodButtonController().setTransportationMethod(transportationMethod);
        mapViewManager.getRoutePlanner().setTransportationMethod(transportationMethod);
        if (transportationMethodChanged) {
            showReplanPopupIfPossible();
        }
    }

    public TransportationMethod getTransportationMethod() {
        return planSheet.getTransportationMethodButtonController().getTransportationMethod();
    }

    /**
     * If the planner can suggest another calculator and method for the failed request, the user is
     * offered a replan with it: OK replans the same track with the suggestion and zoom mode,
     * Cancel marks the track valid as it is. Without a suggestion only a toast with the error
     * description is shown.
     */
    @Override
    public void routePlannerDidFailPlanning(RouteCalculatorType routeCalculatorType, RouteRequest routeRequest,
                                            int trackIndex, RoutePlannerZoomModus zoomModus, RouteCalculatorError error) {
        RoutePlannerReplanSuggestion suggestion = RoutePlannerReplanSuggestion.createReplanSuggestion(routeCalculatorType, routeRequest.getTransportationMethod());

        if (suggestion != null) {
            String message = error.getDescription(r);
            String okButtonText = String.format(r.getString(R.string.planner_replanUse), suggestion.getTransportationMethod().type.getName(r));
            String cancelButtonText = r.getString(R.string.general_Cancel);
            String title = String.format(r.getString(R.string.planner_replanUsing), "'" + suggestion.getTransportationMethod().type.getName(r) + "'");
            CancelOkDialog dialog = CancelOkDialog.newInstance(message, title, cancelButtonText, okButtonText, 1);
            RoutePlanner routePlanner = this.mapViewManager.getRoutePlanner();
            dialog.setListener(new CancelOkDialogListener() {
                @Override
                public void didPressOk(int dialogType) {
                    routePlanner.plan(trackIndex, suggestion.getTransportationMethod(), suggestion.getRouteCalculatorType(), zoomModus);
                }

                @Override
                public void didPressCancel(int dialogType) {
                    routePlanner.markValid(trackIndex);
                }
            });

            // With no host the dialog is built but never shown, so neither replan nor markValid
            // runs.
            if (parentActivity != null) {
                dialog.showIfPossible(parentActivity.getSupportFragmentManager(), "REPLAN");
            }
        } else {
            showToast(error.getDescription(r));
        }
    }

    /**
     * The collapsed route is filtered to tracks whose app layer is loaded, the node list is
     * refreshed, and if a route point is selected with a valid WGS position the list scrolls to
     * it.
     */
    @Override
    public void routePlannerDidUpdateNodeNetworkRoute(NodeNetworkRoute nodeNetworkRoute) {
        // Only use the node networks that are actually loaded
        FList<NodeNetworkTrack> nodeNetworkTracks = nodeNetworkRoute.collapse().filter(nodeNetworkTrack -> mapViewManager.getAppLayerManager().isLoaded(nodeNetworkTrack.getAppLayerID()));
        planSheet.getNetworkNodeListView().update(nodeNetworkTracks, "planned");
        Waypoint currentlySelectedRoutePoint = mapViewManager.getRoutePlanner().getCurrentlySelectedRoutePoint();
        if (currentlySelectedRoutePoint != null) {
            DBPoint wgsPoint = currentlySelectedRoutePoint.getPositionWGS();
            if (WGSPoint.isValid(wgsPoint)) {
                planSheet.getNetworkNodeListView().scrollToWGSPoint(wgsPoint);
            }
        }
    }

    @Override
    public void routePlannerDidTapRouteInInactiveState() {
        // Not interested
    }

    @Override
    public void routePlannerDidUpdateRouteCalculator() {
        // Not interested
    }

    /**
     * Track changes can both empty and fill the route, so button states and the sheet layout are
     * recomputed together.
     */
    @Override
    public void routePlannerDidUpdateTrackState() {
        updateButtonStates();
        updatePlanSheet();
    }

    /**
     * Swaps the sheet's content between the state for a route with drawn tracks and the state for
     * an empty route, and hides the close button while there is nothing to reset; INVISIBLE keeps
     * its space so the header layout does not shift.
     */
    private void updatePlanSheet() {
        Route route = mapViewManager.getRoutePlanner().getRoute();
        planSheet.getInfoContainerHandler().setRoute(route);
        if (route.getTracks().containsNonEmptyTracks()) {
            planSheet.add(1, true);
            planSheet.remove(2, true);
            planSheet.getCloseButton().setVisibility(View.VISIBLE);
        } else {
            planSheet.remove(1, true);
            planSheet.add(2, true);
            planSheet.getCloseButton().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the sheet's button in step when the planner changes method on its own, and swaps the
     * loaded app layers to the new transportation type.
     */
    @Override
    public void routePlannerDidUpdateTransportationMethod() {
        planSheet.getTransportationMethodButtonController().setTransportationMethod(mapViewManager.getRoutePlanner().getTransportationMethod());
        setAppLayers(mapViewManager.getRoutePlanner().getTransportationMethod().type);
    }

    /**
     * Only the enabled flag is refreshed here; the tint is updated in updateButtonStates.
     */
    @Override
    public void routePlannerDidUpdateUndoState() {
        planSheet.getUndoButton().setEnabled(mapViewManager.getRoutePlanner().canUndo());
    }

    @Override
    public int getScreenLeftCoverHeightInPixels() {
        return 0;
    }

    @Override
    public int getScreenTopCoverHeightInPixels() {
        return 0;
    }

    @Override
    public int getScreenRightCoverHeightInPixels() {
        return 0;
    }

    /**
     * A floating sheet does not cover the bottom edge, so only the docked sheet reports a cover.
     * The visible part is its height minus how far it is pushed down: a 600 px sheet translated by
     * 200 px covers 400 px.
     */
    @Override
    public int getScreenBottomCoverHeightInPixels() {
        if (this.isFloatingPlanSheet) {
            return 0;
        } else {
            return planSheet.getHeight() - Math.round(planSheet.getTranslationY());
        }
    }

    /// OTHERS ///

    private void showToast(String message) {
        if (parentActivity == null) return;
        Toast messageToast = Toast.makeText(parentActivity, message, Toast.LENGTH_SHORT);
        // Centred so the message is not hidden behind the bottom sheet.
        messageToast.setGravity(Gravity.CENTER, 0, 0);
        messageToast.show();
    }

    private void openTransportationTypePickerActivity() {
        if (parentActivity == null) return;
        TransportationMethod currentTransportationMethod = mapViewManager.getRoutePlanner().getTransportationMethod();
        // The request code is the enum's ordinal, so the host must match results against that same
        // ordinal.
        TransportationTypePickerActivity.startFromActivity(parentActivity, currentTransportationMethod.type, null, RequestID.ROUTE_PLANNER_TRANSPORTATION_TYPE_PICKER.ordinal());
    }

    private void updateTransportationButton() {
        planSheet.getTransportationMethodButtonController().setTransportationMethod(mapViewManager.getRoutePlanner().getTransportationMethod());
    }

    /**
     * Some app layers will always be loaded by default. When transportation type changes, the loading of the app layers should not be broken.
     */
    public void setDefaultLoadedAppLayerConfigurations(FList<AppLayerConfiguration> appLayerConfigurations) {
        for (AppLayerConfiguration loadAppLayerConfiguration : appLayerConfigurations) {
            mapViewManager.getAppLayerManager().add(loadAppLayerConfiguration);
        }
        defaultLoadedAppLayerIDs.clear();
        defaultLoadedAppLayerIDs.addAll(appLayerConfigurations.map(config -> config.appLayerID));
    }

    /**
     * Keeps the app layers loaded in the manager to the default set plus the layer of the given
     * type. Example: defaults {A}, loaded {A, B, C}, type layer C: B is removed, A and C stay,
     * nothing is added. If the type has no layer, everything outside the defaults is removed.
     */
    public void setAppLayers(TransportationType transportationType) {
        AppLayerManager appLayerManager = this.mapViewManager.getAppLayerManager();
        // The loaded IDs are snapshotted before any removal, so the loops below do not iterate
        // over a list that they change.
        FList<AppLayerID> loadedAppLayerIDs = appLayerManager.getLoadedAppLayerConfigurations().map(c -> c.appLayerID);

        AppLayerID transportationTypeAppLayer = transportationType.getAppLayerID();

        if (transportationTypeAppLayer != null) {

            for (AppLayerID appLayerID : loadedAppLayerIDs) {
                if (appLayerID != transportationTypeAppLayer && !defaultLoadedAppLayerIDs.contains(appLayerID)) {
                    appLayerManager.remove(appLayerID);
                }
            }
            // Make sure the app layer for the transportation type is always loaded
            if (!loadedAppLayerIDs.contains(transportationTypeAppLayer)) {
                appLayerManager.add(transportationTypeAppLayer, new AppLayerLayoutSettings());
            }

        } else {

            // In this case, only delete the app layers that are not in the default list
            for (AppLayerID appLayerID : loadedAppLayerIDs) {
                if (!defaultLoadedAppLayerIDs.contains(appLayerID)) {
                    appLayerManager.remove(appLayerID);
                }
            }
        }
    }

    /// APP LAYER MANAGER LISTENER ///

    @Override
    public boolean appLayerManagerDidPress(MarkerIconView sourceIconView, NetworkPoint networkPoint, AppLayerID sourceNetworkID) {

        if (networkPoint.getNetworkPointType() != null && networkPoint.getNetworkPointType() == NetworkPointType.FERRY) {
            // Ferry points give a special detail activity
            if (parentActivity != null) {
                NetworkPointDetailsActivity.startFromActivity(parentActivity, networkPoint.index, sourceNetworkID);
            }
        }

        if (!sourceNetworkID.isNodeNetwork() || networkPoint.type != 0) return false;

        DBPoint networkPointPoint = networkPoint.getWGS();

        if (networkPointPoint == null) return false;

        CurvePointStyle trackStyle = new CurvePointStyle();
        trackStyle.iconKind = sourceIconView.getKind();
        // For example a 96 px high icon at pixel density 3 gives 32 points.
        trackStyle.iconHeightInPoints = (float) sourceIconView.getHeight() / this.displayProperties.getPixelDensity();
        trackStyle.iconWidthInPoints = (float) sourceIconView.getWidth() / this.displayProperties.getPixelDensity();
        trackStyle.resetIconTypeIfMoved = true;

        mapViewManager.getRoutePlanner().addCurvePoint(networkPointPoint, trackStyle, false, true, CurvePointAddReason.MANUAL);

        return true;
    }

    @Override
    public boolean appLayerManagerDidPressRoutes(FList<Integer> routeIndices, AppLayerID sourceNetworkID) {
        // Do nothing
        return false;
    }

    @Override
    public void appLayerManagerDidAdd(AppLayerID appLayerID) {
        // do nothing
    }

    @Override
    public void appLayerManagerDidRemove(AppLayerID appLayerID) {
        // do nothing
    }

    /// BUTTON ACTIONS ///

    public void centerButtonPushed() {
        // With no host the permission check is skipped and returns true, so centring still
        // proceeds.
        if (!checkLocationSettings()) return;

        ExtendedLocation currentLocation = getMapViewManager().getPositionManager().getLastKnownLocation();
        if (currentLocation == null) {
            showDetermineLocationSnackbar();
            return;
        }
        DBPoint locationWGS = currentLocation.getPositionWGS();

        BestMapResult bestMapResult = getMapViewManager().getBaseLayerManager().changeToBestMap(locationWGS);
        switch (bestMapResult.getType()) {
            case COULD_OPEN_BEST_MAP:
                getMapViewManager().getBaseLayerManager().getMapView().setWGSCenter(locationWGS);
                break;
            case COULD_NOT_OPEN_BEST_MAP:
                if (parentActivity != null) MapBuyActivity.start(parentActivity, bestMapResult.getSuggestedMapID(), getMapViewManager());
                break;
        }
    }

    public LocationPermissionsManager getLocationPermissionsManager() {
        return locationPermissionsManager;
    }

    private void askToSetLocationPermissionCorrectlyIfNecessary() {
        if (parentActivity == null) return;
        locationPermissionsManager.showLocationPermissionDialog(parentActivity);
    }

    private boolean checkLocationSettings() {
        if (parentActivity == null) return true;
        if (!LocationPermissionsManager.hasPermission(parentActivity)) {
            askToSetLocationPermissionCorrectlyIfNecessary();
            return false;
        }
        return true;
    }

    private void showDetermineLocationSnackbar() {
        if (parentActivity == null) return;
        Snackbar.make(mapViewManager.getMapViewContainer(), R.string.location_determine, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Item IDs 0 to 3 are assigned in the same order as the cases in the click listener, so adding
     * or reordering entries must update both together.
     */
    private void moreButtonPushed() {

        ImageButton moreButton = planSheet.getMoreButton();

        PopupMenu popup = new PopupMenu(moreButton.getContext(), moreButton);

        popup.getMenu().add(Menu.NONE, 0, 0, R.string.general_Reset).setIcon(R.drawable.vic_close_24dp);
        popup.getMenu().add(Menu.NONE, 1, 0, R.string.general_Search).setIcon(R.drawable.vic_search_24dp);
        popup.getMenu().add(Menu.NONE, 2, 0, R.string.mapFeedback_addRoute).setIcon(R.drawable.vic_route_saved_24dp);
        popup.getMenu().add(Menu.NONE, 3, 0, R.string.help_title_map_change).setIcon(R.drawable.vic_map_24dp);

        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case 0:
                    mapViewManager.getRoutePlanner().reset(true, true);
                    break;
                case 1:
                    searchButtonPushed();
                    break;
                case 2:
                    addRouteButtonPushed();
                    break;
                case 3:
                    changeMapButtonPushed();
                default:
            }
            return true;
        });

        // Without forcing, the popup would drop the icons set on each item.
        popup.setForceShowIcon(true);
        popup.show();
    }

    private void searchButtonPushed() {
        if (parentActivity == null) return;
        Intent intent = new Intent(parentActivity, RoutePointPositionSearchActivity.class);
        parentActivity.startActivityForResult(intent, RequestID.ROUTE_PLAN_ENTER_LOCATION.ordinal());
    }

    /**
     * The search box and the Search menu entry open the same search screen.
     */
    private void searchBoxPushed() {
        searchButtonPushed();
    }

    /**
     * Opens the route list for picking a route to add, filtered to the current map and sorted
     * nearest first, without persisting the filter and with selection mode, multiple selection and
     * bottom bar turned off.
     */
    private void addRouteButtonPushed() {
        if (parentActivity == null) return;

        RouteListActivityParameters routePickerParameters = new RouteListActivityParameters();
        routePickerParameters.initialFilterState = FilterState.ENABLED;
        routePickerParameters.saveFilter = false;
        routePickerParameters.filterParameters.sortType = FilterSortType.LOCATION_NEAREST;
        routePickerParameters.filterParameters.locationFilterProperties.type = LocationFilterType.CURRENT_MAP;
        routePickerParameters.showBottomBar = false;
        routePickerParameters.allowSelectionMode = false;
        routePickerParameters.allowMultipleSelection = false;

        RouteListActivity.startFromActivity(parentActivity, mapViewManager, routePickerParameters);
    }

    /**
     * The last known position is optional and passed as null when unknown; the current map centre
     * is always passed so the selector has a reference point.
     */
    private void changeMapButtonPushed() {
        if (parentActivity == null) return;
        DBPoint locationWGS = null;
        ExtendedLocation lastKnownLocation = mapViewManager.getPositionManager().getLastKnownLocation();
        if (lastKnownLocation != null) {locationWGS = lastKnownLocation.getPositionWGS();}
        MapSelectorActivity.start(parentActivity,
                mapViewManager,
                locationWGS,
                mapViewManager.getBaseLayerManager().getMapView().getWGSCenter());
    }

    /// WAYPOINT MANAGER LISTENER ///

    @Override
    public void waypointManagerDidPress(Waypoint waypoint) {
        this.mapViewManager.getRoutePlanner().addWaypoint(waypoint);
    }

    @Override
    public void waypointManagerDidCreateWaypoint(DBPoint dbPoint, GPoint gPoint) {
        // Not interested
    }

    @Override
    public void waypointManagerDidPressLong(Waypoint waypoint, MarkerIconView sourceIconView) {
        // Not interested
    }

    /**
     * Offers to replan every existing track with the current transportation method, only when a
     * host is attached, the user has not declined before, and the route has at least one non-empty
     * track. Cancelling disables the prompt for the lifetime of this object; OK replans all
     * tracks.
     */
    public void showReplanPopupIfPossible() {

        if (this.parentActivity == null) return;
        if (!this.canShowReplanPopup) return;

        // Only ask to replan if the route already contains tracks
        Route route = this.mapViewManager.getRoutePlanner().getRoute();
        if (!route.getTracks().containsNonEmptyTracks()) return;

        String title = r.getString(R.string.transportationModePicker_replan);
        String message = String.format(r.getString(R.string.planner_replanExistingUsing), mapViewManager.getRoutePlanner().getTransportationMethod().type.getName(r));
        String okText = r.getString(R.string.transportationModePicker_replan);
        String cancelText = r.getString(R.string.general_Cancel);

        CancelOkDialog cancelOkDialog = CancelOkDialog.newInstance(title, message, cancelText, okText, -1);
        cancelOkDialog.showIfPossible(parentActivity.getSupportFragmentManager(), "");
        cancelOkDialog.setListener(new CancelOkDialogListener() {
            @Override
            public void didPressCancel(int dialogType) {
                RoutePlanActivityCore.this.canShowReplanPopup = false;
            }

            @Override
            public void didPressOk(int dialogType) {
                RoutePlanActivityCore.this.mapViewManager.getRoutePlanner().replanAllTracks();
            }
        });
    }
}
