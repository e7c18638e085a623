package nl.teltevex.topogps.route.track;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.Coordinate;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Finds the point of a route's tracks closest to a point of the map. The track points are
 * converted to map points once, when the tracks are set.
 */
public class RouteTracksClosestPointFinder {

    private final Coordinate coordinate;
    private FList<FList<DBPoint>> tracksXY = new FList<>();

    public RouteTracksClosestPointFinder(MapLayerProjectionParameters projectionParameters) {
        this.coordinate = new Coordinate(projectionParameters);
    }

    public void setRouteTracks(RouteTracks routeTracks) {
        FList<FList<DBPoint>> result = new FList<>();
        for (RouteTrack track : routeTracks.getTracks()) {
            FList<DBPoint> points = new FList<>(track.getTrackPoints().size());
            for (RouteItem item : track.getTrackPoints()) points.add(coordinate.xyFromWGS(item.getPositionWGS()));
            result.add(points);
        }
        tracksXY = result;
    }

    /** The closest point on a segment of a track, or null when no track has a segment. */
    public RouteTracksClosestPoint findClosestPointNear(DBPoint xy) {
        RouteTracksClosestPoint best = null;
        for (int t = 0; t < tracksXY.size(); t++) {
            FList<DBPoint> points = tracksXY.get(t);
            for (int i = 0; i + 1 < points.size(); i++) {
                DBPoint a = points.get(i);
                DBPoint b = points.get(i + 1);
                double dx = b.x - a.x, dy = b.y - a.y;
                double lengthSQ = dx * dx + dy * dy;
                double f = lengthSQ == 0 ? 0 : Math.max(0, Math.min(1, ((xy.x - a.x) * dx + (xy.y - a.y) * dy) / lengthSQ));
                DBPoint closest = new DBPoint(a.x + f * dx, a.y + f * dy);
                double distanceSQ = (closest.x - xy.x) * (closest.x - xy.x) + (closest.y - xy.y) * (closest.y - xy.y);
                if (best == null || distanceSQ < best.distanceSQ) {
                    best = new RouteTracksClosestPoint(closest, coordinate.wgsFromXY(closest), t, i, distanceSQ);
                }
            }
        }
        return best;
    }
}
