package nl.teltevex.topogps.mapviewmanager.map.mapboundaries;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * The boundaries of the maps as WGS polygons (points x = latitude, y = longitude). A point on a
 * polygon's edge or corner lies inside it. A map without boundaries contains no point.
 */
public class MapBoundaries {

    private static final double EARTH_RADIUS_IN_METERS = 6371000.0;

    private final HashMap<MapID, EnumMap<MapBoundaryType, ArrayList<ArrayList<DBPoint>>>> boundaries;

    public MapBoundaries(HashMap<MapID, EnumMap<MapBoundaryType, ArrayList<ArrayList<DBPoint>>>> boundaries) {
        this.boundaries = boundaries;
    }

    /** The polygons of the type; the true boundary stands in for a missing authoritative one. */
    private ArrayList<ArrayList<DBPoint>> polygons(MapID mapID, MapBoundaryType type) {
        EnumMap<MapBoundaryType, ArrayList<ArrayList<DBPoint>>> mapBoundaries = boundaries.get(mapID);
        if (mapBoundaries == null) return new ArrayList<>();
        ArrayList<ArrayList<DBPoint>> polygons = mapBoundaries.get(type);
        if (polygons == null) polygons = mapBoundaries.get(MapBoundaryType.TRUE_BOUNDARY);
        return polygons != null ? polygons : new ArrayList<>();
    }

    public boolean contains(MapID mapID, DBPoint wgs, MapBoundaryType type) {
        if (wgs == null) return false;
        for (ArrayList<DBPoint> polygon : polygons(mapID, type)) {
            if (polygonContains(polygon, wgs)) return true;
        }
        return false;
    }

    public boolean containsAtLeastOnePoint(MapID mapID, List<DBPoint> wgsPoints, MapBoundaryType type) {
        for (DBPoint wgs : wgsPoints) {
            if (contains(mapID, wgs, type)) return true;
        }
        return false;
    }

    /**
     * Distance in meters from the point to the map's true boundary: 0 inside it, Double.MAX_VALUE
     * for a map without boundary. Distances are measured on a plane tangent at the point, which is
     * close enough for the few hundred kilometres that matter when sorting maps.
     */
    public double minDistance(MapID mapID, DBPoint wgs) {
        if (contains(mapID, wgs, MapBoundaryType.TRUE_BOUNDARY)) return 0;
        double minDistance = Double.MAX_VALUE;
        double metersPerDegree = EARTH_RADIUS_IN_METERS * Math.PI / 180.0;
        double metersPerDegreeLongitude = metersPerDegree * Math.cos(Math.toRadians(wgs.x));
        for (ArrayList<DBPoint> polygon : polygons(mapID, MapBoundaryType.TRUE_BOUNDARY)) {
            for (int i = 0; i < polygon.size(); i++) {
                DBPoint a = polygon.get(i);
                DBPoint b = polygon.get((i + 1) % polygon.size());
                double aLongitude = longitudeDifference(a.y, wgs.y);
                double bLongitude = aLongitude + longitudeDifference(b.y, a.y);
                double ax = aLongitude * metersPerDegreeLongitude, ay = (a.x - wgs.x) * metersPerDegree;
                double bx = bLongitude * metersPerDegreeLongitude, by = (b.x - wgs.x) * metersPerDegree;
                minDistance = Math.min(minDistance, distanceOfOriginToSegment(ax, ay, bx, by));
            }
        }
        return minDistance;
    }

    public double minDistance(MapID mapID, List<DBPoint> wgsPoints) {
        double minDistance = Double.MAX_VALUE;
        for (DBPoint wgs : wgsPoints) {
            minDistance = Math.min(minDistance, minDistance(mapID, wgs));
        }
        return minDistance;
    }

    /** Difference longitude - reference in degrees, wrapped to the range [-180, 180]. */
    private static double longitudeDifference(double longitude, double reference) {
        double difference = (longitude - reference) % 360.0;
        if (difference > 180.0) difference -= 360.0;
        else if (difference < -180.0) difference += 360.0;
        return difference;
    }

    private static double distanceOfOriginToSegment(double ax, double ay, double bx, double by) {
        double dx = bx - ax, dy = by - ay;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }

    /** Edges count as inside; elsewhere an even-odd ray test. */
    private static boolean polygonContains(ArrayList<DBPoint> polygon, DBPoint p) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            DBPoint a = polygon.get(i), b = polygon.get(j);
            if (onSegment(a, b, p)) return true;
            if ((a.y > p.y) != (b.y > p.y)
                    && p.x < (b.x - a.x) * (p.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static boolean onSegment(DBPoint a, DBPoint b, DBPoint p) {
        double cross = (b.x - a.x) * (p.y - a.y) - (b.y - a.y) * (p.x - a.x);
        if (Math.abs(cross) > 1e-12) return false;
        return p.x >= Math.min(a.x, b.x) && p.x <= Math.max(a.x, b.x)
            && p.y >= Math.min(a.y, b.y) && p.y <= Math.max(a.y, b.y);
    }
}
