/*
 * Sets up a standalone main screen inside the given container: a map view manager built for
 * preview use, with the main-screen elements drawn over it and wired to each other as the main
 * screen needs. After construction, a caller sets offsets, applies a MainScreenProfile to stage
 * the map and dashboard, and calls screenWillAppear to pick up the user's units and angle format.
 */
package nl.teltevex.topogps.main.tour;

import android.app.Activity;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfile;
import nl.teltevex.topogps.main.screen.MainScreenElements;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanel;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManagerParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrackCache;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaries;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.MapAccess.MapPreviewMapAccess;
import nl.teltevex.topogps.purchase.inapp.PurchaseManager;

/**
 * The main screen as the tour shows it: its own map view manager (with the user's own map access)
 * and the main-screen elements, without the activity wiring of MainScreen. Profiles stage it.
 */
public class TourMainScreen {

    private final FixedLayout container;
    private final MapViewManager mapViewManager;
    private final MainScreenElements elements;
    private final Preferences preferences;
    private final float pixelDensity;

    public TourMainScreen(Activity activity,
                          FixedLayout container,
                          DashboardPanel.Modus dashboardModus,
                          Preferences preferences,
                          MapBoundaries mapBoundaries,
                          NodeNetworkTrackCache nodeNetworkTrackCache,
                          PurchaseManager purchaseManager) {
        this.container = container;
        this.preferences = preferences;
        this.pixelDensity = activity.getResources().getDisplayMetrics().density;
        // The map comes from the activity's "mapID" extra (-1 when absent) together with the map
        // ID of the stored map view state.
        MapID mapID = MapID.createWithInt(activity.getIntent().getIntExtra("mapID", -1), preferences.getMapViewState().getMapID());
        BaseLayerManagerParameters parameters = new BaseLayerManagerParameters(mapID);
        parameters.pixelDensity = pixelDensity;
        // Screenshot map boundaries are used, and maps without access may still be shown at low
        // detail.
        parameters.useScreenshotMapBoundaries = true;
        parameters.allowLowDetailAccessToInAccessibleMaps = true;
        // The manager checks map access through a MapPreviewMapAccess.
        mapViewManager = TopoGPSApp.getInstance(activity).createMapViewManager(activity, parameters, new MapPreviewMapAccess(activity), mapBoundaries);
        elements = new MainScreenElements(container, preferences, pixelDensity, mapViewManager, dashboardModus,
                DisplayCoordinates.getInstance(), purchaseManager);
        // The map is added after the elements are created, so elements.bringToFront is needed to
        // keep the buttons and dashboard above it.
        container.addView(mapViewManager.getMapViewContainer());
        elements.bringToFront();
        // The map view asks the elements how much of the screen they cover, and the route planner
        // writes to the same dashboard the elements show.
        mapViewManager.getBaseLayerManager().getMapView().setScreenCoverHeightsProvider(elements);
        mapViewManager.getRoutePlanner().setDashboard(elements.getDashboard());
    }

    public FixedLayout getContainer() {
        return container;
    }

    public MapViewManager getMapViewManager() {
        return mapViewManager;
    }

    public void setOffsets(int leftOffset, int rightOffset, int topOffset, int bottomOffset) {
        elements.setOffsets(leftOffset, rightOffset, topOffset, bottomOffset);
        // The add-ons' bottom offset is the dashboard height plus 2 dp, not bottomOffset; at
        // density 3 that is the dashboard height plus 6 px.
        mapViewManager.getMapViewAddOns().setOffsets(leftOffset, rightOffset, topOffset, elements.getDashboardHeight() + Math.round(pixelDensity * 2));
    }

    /**
     * The route distance is read after apply, so it reflects any routes the profile loaded.
     */
    public void applyProfile(MainScreenProfile profile) {
        profile.apply(mapViewManager, elements.getDashboard(), DisplayCoordinates.getInstance());
        // As on the main screen, the dashboard shows the distance of the shown routes.
        elements.getDashboard().getControllerView().getDashboardPanelManager().setRouteDistance(mapViewManager.getRouteManager().totalLengthInKM());
    }

    /**
     * Sets the preferred system of measurement and angle format before laying out the dashboard
     * panels, so the layout uses the final formats.
     */
    public void screenWillAppear() {
        elements.getDashboard().getControllerView().setSystemOfMeasurement(preferences.getSystemOfMeasurement());
        elements.getDashboard().getControllerView().setAngleFormat(preferences.getAngleFormat());
        elements.getDashboard().getControllerView().getDashboardPanelManager().layout();
    }
}
