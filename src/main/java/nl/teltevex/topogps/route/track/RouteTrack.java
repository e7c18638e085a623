package nl.teltevex.topogps.route.track;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * One continuous line of route points (a GPX track segment).
 */
public class RouteTrack {

    private final FList<RouteItem> trackPoints;

    public RouteTrack() {
        this.trackPoints = new FList<>();
    }

    public RouteTrack(int capacity) {
        this.trackPoints = new FList<>(capacity);
    }

    public RouteTrack(FList<RouteItem> trackPoints) {
        this.trackPoints = trackPoints;
    }

    /**
     * A track over a new list holding the given points; with copyItems the items are copied too.
     */
    public RouteTrack(FList<RouteItem> trackPoints, boolean copyItems) {
        this.trackPoints = copyItems ? trackPoints.map(RouteItem::new) : new FList<>(trackPoints);
    }

    /**
     * A deep copy: the items are copied too.
     */
    public RouteTrack(RouteTrack track) {
        this.trackPoints = new FList<>(track.trackPoints.size());
        for (RouteItem item : track.trackPoints) {
            this.trackPoints.add(new RouteItem(item));
        }
    }

    public FList<RouteItem> getTrackPoints() {
        return trackPoints;
    }

    public boolean isEmpty() {
        return trackPoints.isEmpty();
    }

    /** The position of the first point, or null for an empty track. */
    public DBPoint getStartPositionWGS() {
        return trackPoints.isEmpty() ? null : trackPoints.get(0).getPositionWGS();
    }

    /** The position of the last point, or null for an empty track. */
    public DBPoint getFinishPositionWGS() {
        return trackPoints.isEmpty() ? null : trackPoints.get(trackPoints.size() - 1).getPositionWGS();
    }

    public boolean isNotEmpty() {
        return !trackPoints.isEmpty();
    }

    public double computeLengthInKM() {
        double length = 0;
        for (int i = 1; i < trackPoints.size(); i++) {
            length += Distance.wgs(trackPoints.get(i - 1).getPositionWGS(), trackPoints.get(i).getPositionWGS());
        }
        return length;
    }

    /**
     * The same items in the opposite order.
     */
    public RouteTrack getReversed() {
        return new RouteTrack(trackPoints.reversed());
    }

    /**
     * Every interval-th position, plus the last one.
     */
    public FList<DBPoint> getPointsSurvey(int interval) {
        FList<DBPoint> points = new FList<>();
        int step = Math.max(1, interval);
        for (int i = 0; i < trackPoints.size(); i += step) {
            points.add(trackPoints.get(i).getPositionWGS());
        }
        if (trackPoints.size() > 0 && (trackPoints.size() - 1) % step != 0) {
            points.add(trackPoints.get(trackPoints.size() - 1).getPositionWGS());
        }
        return points;
    }

    /**
     * The first position, then each position at least distanceInKM along the track after the
     * previous one taken, plus the last position.
     */
    public FList<DBPoint> getPointsSurveyDistance(double distanceInKM) {
        FList<DBPoint> points = new FList<>();
        double travelled = 0;
        for (int i = 0; i < trackPoints.size(); i++) {
            DBPoint point = trackPoints.get(i).getPositionWGS();
            if (i == 0) {
                points.add(point);
                continue;
            }
            travelled += Distance.wgs(trackPoints.get(i - 1).getPositionWGS(), point);
            if (travelled >= distanceInKM || i == trackPoints.size() - 1) {
                points.add(point);
                travelled = 0;
            }
        }
        return points;
    }

    /**
     * A distance below which consecutive points may be skipped when drawing: a thousandth of the
     * track length, at most 10 m.
     */
    public double getRecommendedMinimalDistanceThresholdInKM() {
        return Math.min(computeLengthInKM() / 1000.0, 0.010);
    }
}
