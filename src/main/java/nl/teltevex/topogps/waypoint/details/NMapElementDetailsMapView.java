/*
 * Builds a small, separate map view for a details screen and wraps it in a table row whose height
 * the caller chooses. The constructor creates its own MapViewManager, with cache management off
 * and downloads on, plus a private MapSuggestor seeded from the main map's current base layer and
 * center. Each set method then clears the embedded map, picks a base layer with that suggestor,
 * adds the element and zooms to it. The static suggestedInitialMapID overloads use the main map's
 * suggestor instead, so a caller can choose the MapID to pass to the constructor before an
 * instance exists.
 */
package nl.teltevex.topogps.waypoint.details;

import android.content.Context;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManagerParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapsuggestor.MapSuggestor;
import nl.teltevex.topogps.mapviewmanager.map.mapsuggestor.WGSCenterSource;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.purchase.MapAccess.FullMapAccess;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteIdentifier;
import nl.teltevex.topogps.route.routeimport.TopoRouteMetaData;
import nl.teltevex.topogps.table.newtable.NTableRow;
import nl.teltevex.topogps.table.newtable.NViewRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

public class NMapElementDetailsMapView {
    private final MapViewManager mapViewManager;
    private final MapSuggestor mapSuggestor;
    /**
     * Holds the embedded map's container and is handed out by getTableRow.
     */
    private final NViewRow mapViewRow;

    public NMapElementDetailsMapView(Context context, MapID initialBaseLayerMapID, int heightForRow){

        DisplayProperties dp = new DisplayProperties(context.getResources());

        TopoGPSApp topoGPSApp = TopoGPSApp.getInstance(context);

        FullMapAccess mapAccess = new FullMapAccess(context, topoGPSApp.getMapAccess());

        // Sizes the map to the full display width and the row height, with no purchase layer.
        BaseLayerManagerParameters baseLayerManagerParameters = new BaseLayerManagerParameters(initialBaseLayerMapID);
        baseLayerManagerParameters.pixelDensity = dp.getPixelDensity();
        baseLayerManagerParameters.manageCache = false;
        baseLayerManagerParameters.allowDownloading = true;
        baseLayerManagerParameters.addPurchaseLayer = false;
        baseLayerManagerParameters.estimatedContainerHeightInPixels = dp.pointsToPixels(heightForRow);
        baseLayerManagerParameters.estimatedContainerWidthInPixels = dp.getDisplayWidth();

        mapViewManager = topoGPSApp.createMapViewManager(context, baseLayerManagerParameters, mapAccess);

        // Only the embedded manager's own suggestor gets this flag; the mapSuggestor field built
        // below is not affected by it.
        if (initialBaseLayerMapID.isWorldMap()){
            mapViewManager.getBaseLayerManager().getMapSuggestor().setDoNotChangeFromWorldMapToTopographicMap(true);
        }

        MapViewManager mapViewManagerOfTopoGPSActivity = topoGPSApp.getMapViewManager();
        // Built separately from the embedded map's suggestor, starting from the base layer the
        // main map shows at construction time.
        this.mapSuggestor = new MapSuggestor(
                mapAccess,
                mapViewManagerOfTopoGPSActivity.getBaseLayerManager().getBaseLayerMapID(),
                topoGPSApp.getMapBoundaries());
        // The main map's center is read once here, so later panning on the main map does not reach
        // this suggestor.
        this.mapSuggestor.setWGSCenterSource(new WGSCenterSource(mapViewManagerOfTopoGPSActivity.getBaseLayerManager().getMapView().getWGSCenter()));

        mapViewRow = new NViewRow(context, false, 0);
        mapViewRow.addView(mapViewManager.getMapViewContainer(), heightForRow);
    }

    /**
     *
     * @return an initial MapID, based on the location of the passed Route
     */
    public static MapID suggestedInitialMapID(Context c, Route route){
        // Needs no instance; it reads the suggestor of the app-wide main map.
        TopoGPSApp topoGPSApp = TopoGPSApp.getInstance(c);
        MapSuggestor mapSuggestor = topoGPSApp.getMapViewManager().getBaseLayerManager().getMapSuggestor();
        return mapSuggestor.suggestedMapIDForRoute(route);
    }

    /**
     *
     * @return an initial MapID, based on the location of the passed Waypoint
     */
    public static MapID suggestedInitialMapID(Context c, Waypoint waypoint){
        TopoGPSApp topoGPSApp = TopoGPSApp.getInstance(c);
        MapSuggestor mapSuggestor = topoGPSApp.getMapViewManager().getBaseLayerManager().getMapSuggestor();
        return mapSuggestor.suggestedMapIDForWaypoint(waypoint);
    }

    /**
     *
     * @return an initial MapID, based on the passed AppLayerID and the center of the main map
     */
    public static MapID suggestedInitialMapID(Context c, AppLayerID appLayerID){
        TopoGPSApp topoGPSApp = TopoGPSApp.getInstance(c);
        // The main map's current center decides the suggestion together with the layer ID.
        DBPoint wgsCenter = topoGPSApp.getMapViewManager().getBaseLayerManager().getMapView().getWGSCenter();
        MapSuggestor mapSuggestor = topoGPSApp.getMapViewManager().getBaseLayerManager().getMapSuggestor();
        return mapSuggestor.suggestedMapIDForAppLayerID(appLayerID, wgsCenter);
    }


    /**
     *
     * @return an initial MapID, based on the location of the passed TopoRouteMetaData
     */
    public static MapID suggestedInitialMapID(Context c, TopoRouteMetaData topoRouteMetaData){
        // A null start or finish is left out; if both are null, the list passed to suggestedMapID
        // is empty.
        FList<DBPoint> points = new FList<>();
        points.addIfNotNull(topoRouteMetaData.wgsStart);
        points.addIfNotNull(topoRouteMetaData.wgsFinish);
        TopoGPSApp topoGPSApp = TopoGPSApp.getInstance(c);
        MapSuggestor mapSuggestor = topoGPSApp.getMapViewManager().getBaseLayerManager().getMapSuggestor();
        return mapSuggestor.suggestedMapID(points);
    }

    /**
     * Removes existing waypoints, sets the base layer, and zooms to the passed waypoint
     */
    public void setWaypoint(Waypoint waypoint, double zoomFactor){
        // An invalid position returns before anything is cleared, so the previously shown waypoint
        // stays on the map.
        DBPoint wgsPoint = waypoint.getPositionWGS();
        if(! WGSPoint.isValid(wgsPoint)) return;

        // remove existing waypoints
        mapViewManager.getWaypointManager().removeAllWaypoints();

        // set base layer
        MapID newMapID = mapSuggestor.suggestedMapID(wgsPoint);
        // The layer is set before the waypoint is added and zoomed, so the zoom happens on the
        // newly chosen map.
        mapViewManager.getBaseLayerManager().setBaseLayer(newMapID, false);

        // set the new waypoint
        mapViewManager.getWaypointManager().addWaypoint(waypoint, true, true);

        // zoom to waypoint
        mapViewManager.getBaseLayerManager().getMapView().zoomToWaypoint(waypoint, zoomFactor);
    }

    /**
     * Removes existing routes, sets the base layer, and adds one route
     */
    public void setRoute(Route route){
        // remove existing routes
        mapViewManager.getRouteManager().removeAllRoutes();

        // set base layer
        MapID newMapID = mapSuggestor.suggestedMapIDForRoute(route);
        // Unlike setWaypoint, there is no validity check on the route before the map is cleared
        // and the layer changed.
        mapViewManager.getBaseLayerManager().setBaseLayer(newMapID, false);

        // add the new route
        mapViewManager.getRouteManager().addRoute(route);
        // A route without an identifier is still drawn, but the view is not moved to it.
        RouteIdentifier routeIdentifier = route.getIdentifier();
        if(routeIdentifier != null) {
            // zoom to route only if it has an identifier
            mapViewManager.getRouteManager().zoomToRouteWithIdentifier(routeIdentifier);
        }
    }

    /**
     * Removes existing routes, sets the base layer based on the start/end points, and zooms to the bounds of the TopoRouteMetaData
     */
    public void clearAndZoomTo(TopoRouteMetaData topoRouteMetaData){
        // remove existing routes
        mapViewManager.getRouteManager().removeAllRoutes();

        // Routes are already removed at this point, so each early return below leaves an empty map
        // on the previous base layer.
        WGSBounds wgsBounds = topoRouteMetaData.wgsBounds;

        if(wgsBounds == null) return;

        DBPoint wgsStartPoint = topoRouteMetaData.wgsStart;
        DBPoint wgsFinishPoint = topoRouteMetaData.wgsFinish;

        // After these checks both points are non-null, so the list below always holds exactly two
        // points.
        if(wgsStartPoint == null) return;
        if(wgsFinishPoint == null) return;

        FList<DBPoint> points = new FList<>();
        points.addIfNotNull(wgsStartPoint);
        points.addIfNotNull(wgsFinishPoint);

        // set base layer
        MapID newMapID = mapSuggestor.suggestedMapID(points);
        // This setter uses the one-argument setBaseLayer, unlike setWaypoint and setRoute.
        mapViewManager.getBaseLayerManager().setBaseLayer(newMapID);

        // zoom to wgsRect
        mapViewManager.getBaseLayerManager().getMapView().setWGSRect(wgsBounds.convertToWGSRect(), 0.9);
    }

    /**
     * Returned under the NTableRow type so callers only see the table-row interface.
     */
    public NTableRow getTableRow(){
        return mapViewRow;
    }

    public MapViewManager getMapViewManager(){
        return mapViewManager;
    }
    /**
     * Only the embedded MapViewManager is destroyed; the row and the private suggestor are not
     * touched here.
     */
    public void destroy(){
        mapViewManager.destroy();
    }
}
