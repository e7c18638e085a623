package nl.teltevex.topogps.waypoint.details;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.ExtendedLocation;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManagerParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.Corner;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.purchase.MapAccess.FullMapAccess;
import nl.teltevex.topogps.routeplanner.RoutePlanner;
import nl.teltevex.topogps.routeplanner.RoutePlannerZoomModus;
import nl.teltevex.topogps.table.newtable.NPlanRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Controller class for the map-view row with the "Plan" button
 */

public class NPlanRowController {

    /**
     * This controller uses three map managers: the main map's, the parent map's (where the
     * waypoint was picked), and its own, which it creates and destroys.
     */
    private final MapViewManager mainMapViewManager;
    private final MapViewManager parentMapViewManager;
    private final MapViewManager mapViewManager;
    private final NPlanRow planRow;
    private Activity parentActivity;
    private Resources resources;
    private Waypoint currentWaypoint = null;

    public NPlanRowController(Context context, MapViewManager mainMapViewManager, MapViewManager parentMapViewManager){
        // mainMapViewManager = The map view manager of the main map
        // parentMapViewManager = The map view manager of the map in which the user selects a waypoint

        this.mainMapViewManager = mainMapViewManager;
        this.parentMapViewManager = parentMapViewManager;

        resources = context.getResources();

        DisplayProperties dp = new DisplayProperties(context.getResources());

        TopoGPSApp topoGPSApp = TopoGPSApp.getInstance(context);

        FullMapAccess mapAccess = new FullMapAccess(context, topoGPSApp.getMapAccess());

        // The row's map starts on the parent map's current base layer.
        BaseLayerManagerParameters baseLayerManagerParameters = new BaseLayerManagerParameters(parentMapViewManager.getBaseLayerManager().getBaseLayerMapID());
        baseLayerManagerParameters.pixelDensity = dp.getPixelDensity();
        baseLayerManagerParameters.manageCache = false;
        baseLayerManagerParameters.allowDownloading = true;
        baseLayerManagerParameters.addPurchaseLayer = false;
        baseLayerManagerParameters.estimatedContainerHeightInPixels = dp.pointsToPixels(150);
        baseLayerManagerParameters.estimatedContainerWidthInPixels = dp.getDisplayWidth()/2;

        mapViewManager = topoGPSApp.createMapViewManager(context, baseLayerManagerParameters, mapAccess);

        planRow = new NPlanRow(context, topoGPSApp.getPreferences().getTransportationMethod(), 0);
        planRow.setMapViewContainer(mapViewManager.getMapViewContainer());

        setListeners();
    }

    public MapViewManager getMapViewManager(){
        return mapViewManager;
    }

    public void setParentActivity(FragmentActivity parentActivity){
        this.parentActivity = parentActivity;
        planRow.setParentActivity(parentActivity);
    }

    /**
     * The activity is detached first, so a click arriving during teardown returns early in the
     * listener.
     */
    public void destroy(){
        setParentActivity(null);
        mapViewManager.destroy();
        planRow.destroy();
    }

    /**
     * If this row's map has no fix, the main map's last known location is used.
     */
    private ExtendedLocation getLastKnownLocation(){
        // first check the MapViewManager of this row,
        // then check the location of the main MapViewManager
        ExtendedLocation lastKnownLocation = mapViewManager.getPositionManager().getLastKnownLocation();
        if(lastKnownLocation != null){
            return lastKnownLocation;
        } else {
            return mainMapViewManager.getPositionManager().getLastKnownLocation();
        }
    }

    private void setListeners(){
        planRow.getPlanButton().setOnClickListener((View v) -> {
            if(parentActivity == null) return;
            if(currentWaypoint == null) return;
            ExtendedLocation lastKnownLocation = getLastKnownLocation();
            if(lastKnownLocation == null) return;
            if (! WGSPoint.isValid(currentWaypoint.getPositionWGS())) return;
            // switch to the main activity, so that the planning shows on the main map
            MainActivity.startFromSourceActivity(parentActivity);
            RoutePlanner rp = mainMapViewManager.getRoutePlanner();
            // The planner is reset so the new plan holds only these two points. The user location
            // is added first, so the route runs from the user to the waypoint.
            rp.reset();
            // store zoom modus and set it to ROUTE
            RoutePlannerZoomModus prevRoutePlannerZoomModus = rp.getZoomModusForPlanningAfterManuallyInsertingPoints();
            // The previous zoom modus is restored right after, so ROUTE applies only to these two
            // insertions.
            rp.setZoomModusForPlanningAfterManuallyInsertingPoints(RoutePlannerZoomModus.ROUTE);
            rp.addWaypoint(new Waypoint(lastKnownLocation.getPositionWGS()));
            rp.addWaypoint(currentWaypoint);
            // restore previous zoom modus
            rp.setZoomModusForPlanningAfterManuallyInsertingPoints(prevRoutePlannerZoomModus);
            mainMapViewManager.getWaypointManager().addWaypoint(currentWaypoint, true, true);
        });
    }

    /**
     * Returns the planRow, but only if the waypoint has a valid position and a
     * last known location is available
     */
    public NPlanRow getPlanRow(Waypoint waypoint){
        // Callers must handle null. These are the same preconditions the Plan button checks before
        // planning.
        if (! WGSPoint.isValid(waypoint.getPositionWGS())) return null;
        if (getLastKnownLocation() == null) return null;
        updateWaypoint(waypoint);
        return planRow;
    }


    public void updateWaypointTitle(String waypointTitle){
        if(currentWaypoint == null) return;
        mapViewManager.getWaypointManager().removeAllWaypoints();
        // This changes the title on the waypoint object passed to updateWaypoint. It is then
        // re-added so the map shows the new title.
        currentWaypoint.setTitle(waypointTitle);
        mapViewManager.getWaypointManager().removeAllWaypoints();
        mapViewManager.getWaypointManager().addWaypoint(currentWaypoint, true, true);
    }
    public void updateWaypoint(Waypoint waypoint){
        ExtendedLocation lastKnownLocation = getLastKnownLocation();
        // Without a known location this returns with nothing changed. currentWaypoint and the
        // displayed waypoint stay as they were.
        if(lastKnownLocation == null) return;

        // delete current waypoints
        mapViewManager.getWaypointManager().removeAllWaypoints();

        // set a waypoint for the selected point
        mapViewManager.getWaypointManager().addWaypoint(waypoint, true, true);

        // set the base layer
        // this layer must contain the selected point as well as the current user location
        FList<DBPoint> points = new FList<>();
        points.addIfNotNull(waypoint.getPositionWGS());
        points.addIfNotNull(lastKnownLocation.getPositionWGS());

        // place the copyright icon depending on the relative positions of the waypoint and the user location
        DBPoint p = waypoint.getPositionWGS();
        if (p != null) {
            // The corner is computed with the coordinate system of the base layer still set at
            // this point, before it is changed below.
            mapViewManager.setMapViewCopyrightPosition(mapViewCopyrightPosition(p, lastKnownLocation.getPositionWGS()));
        }

        // suggest a base layer for the two plan points
        MapID newBaseLayerMapID = parentMapViewManager.getBaseLayerManager().getMapSuggestor().suggestedMapID(points);
        mapViewManager.getBaseLayerManager().setBaseLayer(newBaseLayerMapID, false);

        // Now zoom to show both points, after the base layer has been set

        boolean zoomedSucceeded = mapViewManager.getBaseLayerManager().getMapView().zoomToWGSPoints(points, false, Double.NaN, 0.75);

        // This falls back to MapID.OSM only when zooming on the suggested layer reports failure.
        // The result of the second zoom is not checked.
        if(! zoomedSucceeded){
            // set base layer to OSM layer
            mapViewManager.getBaseLayerManager().setBaseLayer(MapID.OSM, false);
            // now zoom to show both points
            mapViewManager.getBaseLayerManager().getMapView().zoomToWGSPoints(points, false, Double.NaN, 0.75);
        }

        // prevent user interactions
        mapViewManager.getBaseLayerManager().getMapView().setAllowUserInteraction(false);

        // This is set last, so currentWaypoint only ever holds a waypoint that was fully
        // displayed.
        currentWaypoint = waypoint;
    }

    public MapViewManager getParentMapViewManager(){
        return parentMapViewManager;
    }

    public MapViewManager getMainMapViewManager(){
        return mainMapViewManager;
    }

    /**
     * The top-left corner is chosen when the point with the smaller x has the larger y, otherwise
     * the bottom-left. For example, A(10,50) and B(40,20) give TOP_LEFT. Equal y always gives
     * BOTTOM_LEFT.
     */
    private Corner mapViewCopyrightPosition(DBPoint wgsPointA, DBPoint wgsPointB){
        DBPoint xyPointA = mapViewManager.getBaseLayerManager().getMapView().getCoordinate().xyFromWGS(wgsPointA);
        DBPoint xyPointB = mapViewManager.getBaseLayerManager().getMapView().getCoordinate().xyFromWGS(wgsPointB);

        // choose the top or bottom left corner, depending on the relative
        // positions of the two points

        if(xyPointA.x < xyPointB.x){
            return (xyPointA.y > xyPointB.y) ? Corner.TOP_LEFT : Corner.BOTTOM_LEFT;
        } else {
            return (xyPointB.y > xyPointA.y) ? Corner.TOP_LEFT : Corner.BOTTOM_LEFT;
        }
    }
}
