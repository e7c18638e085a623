/*
 * Builds a map view manager for the tour generator, sized to the display and centred on the given
 * position and scale. The handler listens to the manager's waypoint events with waypoint creation
 * switched on. When the manager creates a waypoint, that creation does not add a new waypoint; it
 * replaces the single start marker and then notifies the listener. Callers read the start through
 * getDynamicMarkerWGS, and destroy detaches the handler before destroying the manager.
 */
package nl.teltevex.topogps.tourgenerator;

import android.content.Context;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManagerParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.WaypointManagerListener;

/**
 * The tour generator's map: its own map view manager at the given map, position and scale, with
 * the start of the tour as a marker that a long press on the map moves.
 */
public class TourGeneratorMapViewHandler implements WaypointManagerListener {

    /**
     * Called after the start marker has been replaced, so getDynamicMarkerWGS already returns the
     * new position.
     */
    public interface Listener {
        void didManuallyMoveDynamicMarker();
    }

    private final MapViewManager mapViewManager;
    private final String startTitle;
    private Waypoint dynamicMarker;
    private Listener listener;

    public TourGeneratorMapViewHandler(Context context, DBPoint initialPositionWGS, double initialScale, MapID mapID, MapViewManager parentMapViewManager) {
        DisplayProperties displayProperties = new DisplayProperties(context.getResources());
        BaseLayerManagerParameters parameters = new BaseLayerManagerParameters(mapID);
        parameters.estimatedContainerHeightInPixels = displayProperties.getDisplayHeight();
        parameters.estimatedContainerWidthInPixels = displayProperties.getDisplayWidth();
        parameters.pixelDensity = displayProperties.getPixelDensity();
        parameters.allowLowDetailAccessToInAccessibleMaps = true;
        TopoGPSApp app = TopoGPSApp.getInstance(context);
        mapViewManager = app.createMapViewManager(context, parameters, app.getMapAccess());
        mapViewManager.getBaseLayerManager().getMapView().setWGSCenter(initialPositionWGS, initialScale);
        // Registering before creation is switched on means every creation event reaches this
        // handler, which keeps the map at one marker.
        mapViewManager.getWaypointManager().setListener(this);
        mapViewManager.setAllowWaypointCreation(true);
        startTitle = context.getString(R.string.tourGenerator_start);
        // The marker exists from construction on, so getDynamicMarkerWGS never finds dynamicMarker
        // null.
        setDynamicMarkerWGS(initialPositionWGS);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public MapViewManager getMapViewManager() {
        return mapViewManager;
    }

    public DBPoint getDynamicMarkerWGS() {
        return dynamicMarker.getPositionWGS();
    }

    private void setDynamicMarkerWGS(DBPoint wgs) {
        // The previous marker is removed first, so the map shows only one start marker; on the
        // first call from the constructor there is none to remove.
        if (dynamicMarker != null) mapViewManager.getWaypointManager().removeWaypoint(dynamicMarker, true);
        dynamicMarker = new Waypoint(wgs, startTitle);
        FList<Waypoint> waypoints = new FList<>();
        waypoints.add(dynamicMarker);
        mapViewManager.getWaypointManager().addWaypoints(waypoints, true);
    }

    @Override
    public void waypointManagerDidCreateWaypoint(DBPoint wgs, GPoint truePosition) {
        // Only the WGS position is kept; truePosition is not used.
        setDynamicMarkerWGS(wgs);
        if (listener != null) listener.didManuallyMoveDynamicMarker();
    }

    @Override
    public void waypointManagerDidPress(Waypoint waypoint) {
    }

    @Override
    public void waypointManagerDidPressLong(Waypoint waypoint, MarkerIconView sourceIconView) {
    }

    public void destroy() {
        listener = null;
        // The handler unregisters before the manager is destroyed, so teardown cannot call back
        // into it.
        mapViewManager.getWaypointManager().setListener(null);
        mapViewManager.destroy();
    }
}
