package nl.teltevex.topogps.mapviewmanager.geometry.baseElements.linestring;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * A line through points in one projection. WGS84 points are (latitude, longitude) in degrees;
 * points of other projections are in metres.
 */
public class LineString {

    private final FList<DBPoint> points;
    private final ProjectionID projectionID;
    private final boolean closed;

    /**
     * @param closed true when the line is a ring whose last point joins the first.
     */
    public LineString(FList<DBPoint> points, ProjectionID projectionID, boolean closed) {
        this.points = points;
        this.projectionID = projectionID;
        this.closed = closed;
    }

    public FList<DBPoint> getPoints() {
        return points;
    }

    public ProjectionID getProjectionID() {
        return projectionID;
    }

    public boolean isClosed() {
        return closed;
    }

    public DBPoint getStartPoint() {
        return points.isEmpty() ? null : points.get(0);
    }

    public DBPoint getEndPoint() {
        return points.isEmpty() ? null : points.get(points.size() - 1);
    }

    public LineString getReversed() {
        return new LineString(points.reversed(), projectionID, closed);
    }

    public double computeLengthInKM() {
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += distanceInKM(points.get(i - 1), points.get(i));
        }
        return length;
    }

    private double distanceInKM(DBPoint a, DBPoint b) {
        if (projectionID == ProjectionID.WGS84) {
            return Distance.wgs(a, b);
        }
        return Distance.euclidean(a, b) / 1000.0;
    }
}
