/*
 * Turns routes, waypoints and drawings into flat lists of WGS points for map suggestion. Routes
 * are sampled per track at a fixed interval, waypoints contribute their positions, and drawing
 * line strings are converted through their own projection.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapsuggestor;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.drawing.DrawingState;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring.LineString;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

public class PointsSurvey {

    /**
     * Route points come first, followed by the waypoint points, all in the list that surveyRoutes
     * returned.
     */
    public static FList<DBPoint> surveyRoutesAndWaypoints(FList<Route> routeList, FList<Waypoint> waypointList){
        FList<DBPoint> points = surveyRoutes(routeList);
        points.addAll(surveyWaypoints(waypointList));
        return points;
    }

    /**
     * Wraps the single route in a list so it follows the same path as surveyRoutes.
     */
    public static FList<DBPoint> surveyRoute(Route route) {
        ArrayList<Route> routeList = new ArrayList<>();
        routeList.add(route);
        return surveyRoutes(routeList);
    }

    public static FList<DBPoint> surveyRoutes(List<Route> routeList) {

        // Survey interval per track
        final int interval = 10;

        // Tracks are counted only to size the list: capacity is tracks times ten, so 3 tracks
        // reserve 30 slots; this is not a limit on how many points are added.
        int estimatedNumberOfPoints = 0;
        for(Route route : routeList){
            estimatedNumberOfPoints += route.getTracks().getTracks().size();
        }

        FList<DBPoint> points = new FList<>(estimatedNumberOfPoints * 10);
        for(Route route : routeList) {
            for (RouteTrack track : route.getTracks().getTracks()) {
                points.addAll(track.getPointsSurvey(interval));
            }
        }

        return points;
    }

    /**
     * The projection is looked up again only when a line string's projection differs from the one
     * in hand, which starts as WGS84.
     */
    public static FList<DBPoint> surveyDrawing(DrawingState drawingState) {
        ProjectionBase projection = ProjectionSelector.getProjection(ProjectionID.WGS84);
        FList<DBPoint> points = new FList<>();
        for(LineString linestring : drawingState.linestrings){
            if(linestring.getProjectionID() != projection.getProjectionID()){
                projection = ProjectionSelector.getProjection(linestring.getProjectionID());
            }
            points.addAll(
                    linestring.getPoints().map(projection::wgs84FromRD)
            );
        }
        return points;
    }

    /**
     * Waypoints with a null position are left out, so the result can be shorter than the input.
     */
    public static FList<DBPoint> surveyWaypoints(List<Waypoint> waypointList){
        FList<DBPoint> points = new FList(waypointList.size());
        for(Waypoint waypoint : waypointList){
            DBPoint wgsPointHelper = waypoint.getPositionWGS();
            if(wgsPointHelper != null) points.add(wgsPointHelper);
        }
        return points;
    }

}
