package nl.teltevex.topogps.mapinfo.mapfeedback;

import nl.teltevex.topogps.mapviewmanager.drawing.DrawingState;
import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * A report of an error in a map: the map, the point it concerns, the user's description and,
 * optionally, lines drawn on the map, a route and an e-mail address for an answer.
 */
public class MapFeedback {

    public final MapID mapID;
    public final GPoint point;
    public String description = "";
    public DrawingState drawingState = new DrawingState();
    public Route route = null;
    public String emailAddress = null;
    /** Photos to send along (paths of copies made by MapFeedbackPhotoPickerActivity). */
    public FList<String> photoPaths = new FList<>();

    public MapFeedback(MapID mapID, GPoint point) {
        this.mapID = mapID;
        this.point = point;
    }

    /** A copy; drawing state and route are shared. */
    public MapFeedback(MapFeedback other) {
        this(other.mapID, new GPoint(other.point));
        this.description = other.description;
        this.drawingState = other.drawingState;
        this.route = other.route;
        this.emailAddress = other.emailAddress;
        this.photoPaths = new FList<>(other.photoPaths);
    }

    /** The point in WGS84 (x = latitude, y = longitude). */
    public DBPoint getWGS() {
        if (point.srsID == ProjectionID.WGS84) {
            return point.point;
        }
        return ProjectionSelector.getProjection(point.srsID).wgs84FromRD(point.point);
    }

    /** A waypoint marking the point on a map. */
    public Waypoint getWaypoint() {
        return new Waypoint(getWGS());
    }
}
