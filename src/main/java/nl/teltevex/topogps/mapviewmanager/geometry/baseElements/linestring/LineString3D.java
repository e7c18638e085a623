package nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A line through points with a height (z, metres) in one spatial reference system.
 */
public class LineString3D {

    /**
     * A point of the line: x and y in the projection, z the height in metres.
     */
    public static class Point3D {
        public final double x;
        public final double y;
        public final double z;

        public Point3D(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public DBPoint getXY() {
            return new DBPoint(x, y);
        }
    }

    /**
     * The spatial reference system of the points.
     */
    public static class SRS {
        public final ProjectionID projectionID;

        public SRS(ProjectionID projectionID) {
            this.projectionID = projectionID;
        }
    }

    private final FList<Point3D> points;
    private final SRS srs;

    public LineString3D(FList<Point3D> points, SRS srs) {
        this.points = points;
        this.srs = srs;
    }

    public FList<Point3D> getPoints() {
        return points;
    }

    public SRS getSRS() {
        return srs;
    }

    /**
     * The same line without heights.
     */
    public LineString getTwoDimensional() {
        return new LineString(points.map(Point3D::getXY), srs.projectionID, false);
    }
}
