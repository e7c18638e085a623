/*
 * Builds a map view manager for a marker fixed at the map's centre, with cache management off,
 * downloading on, no purchase layer and a height of 300 points. setInitialLayout must be called
 * first: it centres the map, draws the marker and only then registers for centre changes. After
 * that, each change of the centre moves the stored position there, redraws the marker and notifies
 * the listener. The projected position passed in stays until the first move and is null after it.
 */
package nl.teltevex.topogps.waypoint;

import android.app.Activity;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManagerParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.MapViewManagerListener;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaries;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.purchase.MapAccess.FullMapAccess;

/**
 * A map with a marker that stays in the middle of the map: moving the map moves the marker, and
 * each move is reported with the new position. The true (projected) position given at the start
 * holds until the first move; after that there is only the WGS position.
 */
public class MovableMarkerMapViewHandler implements MapViewManagerListener {

    /**
     * truePosition is null on every call, since a move always clears it first.
     */
    public interface Listener {
        void didMoveMovableMarker(DBPoint positionWGS, GPoint truePosition);
    }

    private final MapViewManager mapViewManager;
    private final DBPoint initialPositionWGS;
    private DBPoint positionWGS;
    private GPoint truePosition;
    private Listener listener;

    public MovableMarkerMapViewHandler(Activity activity, MapID mapID, GridID gridID, DBPoint initialPositionWGS, GPoint truePosition, FullMapAccess mapAccess, MapBoundaries mapBoundaries) {
        DisplayProperties dp = new DisplayProperties(activity.getResources());
        BaseLayerManagerParameters parameters = new BaseLayerManagerParameters(mapID);
        parameters.pixelDensity = dp.getPixelDensity();
        parameters.manageCache = false;
        parameters.allowDownloading = true;
        parameters.addPurchaseLayer = false;
        parameters.estimatedContainerWidthInPixels = dp.getDisplayWidth();
        // The map is given the full display width but a fixed height of 300 points, converted to
        // pixels.
        parameters.estimatedContainerHeightInPixels = dp.pointsToPixels(300);
        mapViewManager = TopoGPSApp.getInstance(activity).createMapViewManager(activity, parameters, mapAccess, mapBoundaries);
        // The grid layer is optional; a null gridID leaves the map without one.
        if (gridID != null) {
            mapViewManager.getBaseLayerManager().getMapView().setGridLayer(gridID);
        }
        this.initialPositionWGS = initialPositionWGS;
        this.positionWGS = initialPositionWGS;
        this.truePosition = truePosition;
    }

    public MapViewManager getMapViewManager() {
        return mapViewManager;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Centres the map on the start position at the given scale, with the marker on it. */
    public void setInitialLayout(double scale) {
        mapViewManager.getBaseLayerManager().getMapView().setWGSCenter(initialPositionWGS, scale);
        showMarker();
        // The handler starts listening only after the map has been centred, so centring on the
        // start position is never reported as a move.
        mapViewManager.setListener(this);
    }

    public DBPoint getPositionWGS() {
        return positionWGS;
    }

    public GPoint getTruePosition() {
        return truePosition;
    }

    private void showMarker() {
        // All waypoints are cleared first, so the map holds only this one marker at the current
        // position.
        mapViewManager.getWaypointManager().removeAllWaypoints();
        mapViewManager.getWaypointManager().addWaypoint(new Waypoint(positionWGS), false, false);
    }

    @Override
    public void mapViewManagerDidChangeCenter() {
        DBPoint center = mapViewManager.getBaseLayerManager().getMapView().getWGSCenter();
        // A null centre, or a centre equal to the stored position, is ignored, so a callback
        // without an actual move neither clears truePosition nor notifies the listener.
        if (center == null || DBPoint.equals(center, positionWGS)) {
            return;
        }
        positionWGS = center;
        // The projected position is known only for the starting point, so after any move only the
        // WGS position is reported.
        truePosition = null;
        showMarker();
        if (listener != null) {
            listener.didMoveMovableMarker(positionWGS, truePosition);
        }
    }

    @Override
    public void mapViewManagerWillChangeBaseLayer() {
    }

    @Override
    public void mapViewManagerDidChangeBaseLayer() {
    }

    @Override
    public void mapViewManagerDidPressPositionMarker() {
    }
}
