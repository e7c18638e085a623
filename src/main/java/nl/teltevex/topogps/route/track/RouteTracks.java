package nl.teltevex.topogps.route.track;

import nl.teltevex.topogps.mapviewmanager.datasource.DataSource;
import nl.teltevex.topogps.mapviewmanager.dem.DEMSourceID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The tracks of a route, in order. Points are added to the last track; startTrack begins a new
 * one.
 */
public class RouteTracks {

    /**
     * A route whose start and finish lie within this distance (km) of each other is a loop.
     */
    private static final double LOOP_DISTANCE_IN_KM = 0.2;

    private final FList<RouteTrack> tracks;
    private final FList<DataSource> trackDataSources = new FList<>();
    private final FList<DEMSourceID> elevationDataSources = new FList<>();

    public RouteTracks() {
        this.tracks = new FList<>();
    }

    public RouteTracks(FList<RouteTrack> tracks) {
        this.tracks = tracks;
    }

    /**
     * A deep copy.
     */
    public RouteTracks(RouteTracks routeTracks) {
        this.tracks = new FList<>(routeTracks.tracks.size());
        for (RouteTrack track : routeTracks.tracks) {
            this.tracks.add(new RouteTrack(track));
        }
        this.trackDataSources.addAll(routeTracks.trackDataSources);
        this.elevationDataSources.addAll(routeTracks.elevationDataSources);
    }

    /** Where the tracks come from, the largest share first. */
    public FList<DataSource> getTrackDataSources() {
        return trackDataSources;
    }

    /** The elevation models of the tracks' heights, the largest share first. */
    public FList<DEMSourceID> getElevationDataSources() {
        return elevationDataSources;
    }

    public FList<RouteTrack> getTracks() {
        return tracks;
    }

    public void addTrack(RouteTrack track) {
        tracks.add(track);
    }

    public void startTrack() {
        tracks.add(new RouteTrack());
    }

    /**
     * Adds the point to the last track, starting a track first if there is none.
     */
    public void addTrackPoint(RouteItem routeItem) {
        if (tracks.isEmpty()) {
            startTrack();
        }
        tracks.get(tracks.size() - 1).getTrackPoints().add(routeItem);
    }

    public void insertTrack(int index, RouteTrack track) {
        tracks.add(index, track);
    }

    /** An index past the end appends, as the planner does for the track to a newly added last point. */
    public void insertEmptyTrack(int index) {
        tracks.add(Math.min(index, tracks.size()), new RouteTrack());
    }

    public void replaceTrack(int index, RouteTrack track) {
        tracks.set(index, track);
    }

    public void removeTrack(int index) {
        tracks.remove(index);
    }

    public void clearTrack(int index) {
        tracks.get(index).getTrackPoints().clear();
    }

    /**
     * Splits track trackIndex after point pointIndex. Both halves end or start at positionWGS,
     * and the second half becomes track trackIndex + 1.
     */
    public void cutTrack(int trackIndex, int pointIndex, DBPoint positionWGS) {
        FList<RouteItem> points = tracks.get(trackIndex).getTrackPoints();
        RouteTrack first = new RouteTrack(new FList<>(points.subList(0, pointIndex + 1)));
        RouteTrack second = new RouteTrack(new FList<>(points.subList(pointIndex + 1, points.size())));
        first.getTrackPoints().add(new RouteItem(positionWGS));
        second.getTrackPoints().add(0, new RouteItem(positionWGS));
        tracks.set(trackIndex, first);
        tracks.add(trackIndex + 1, second);
    }

    public boolean containsNonEmptyTracks() {
        for (RouteTrack track : tracks) {
            if (!track.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The same tracks without the empty ones.
     */
    public RouteTracks compress() {
        return new RouteTracks(tracks.filter(track -> !track.isEmpty()));
    }

    public double computeLengthInKM() {
        double length = 0;
        for (RouteTrack track : tracks) {
            length += track.computeLengthInKM();
        }
        return length;
    }

    /**
     * The tracks in opposite order, each reversed.
     */
    public RouteTracks getReversed() {
        FList<RouteTrack> reversed = new FList<>(tracks.size());
        for (int i = tracks.size() - 1; i >= 0; i--) {
            reversed.add(tracks.get(i).getReversed());
        }
        return new RouteTracks(reversed);
    }

    public RouteItem getFirstTrackPoint() {
        for (RouteTrack track : tracks) {
            if (!track.isEmpty()) {
                return track.getTrackPoints().get(0);
            }
        }
        return null;
    }

    public RouteItem getLastTrackPoint() {
        for (int i = tracks.size() - 1; i >= 0; i--) {
            FList<RouteItem> points = tracks.get(i).getTrackPoints();
            if (!points.isEmpty()) {
                return points.get(points.size() - 1);
            }
        }
        return null;
    }

    public DBPoint getStartPositionWGS() {
        RouteItem item = getFirstTrackPoint();
        return item != null ? item.getPositionWGS() : null;
    }

    public DBPoint getFinishPositionWGS() {
        RouteItem item = getLastTrackPoint();
        return item != null ? item.getPositionWGS() : null;
    }

    public boolean isLoop() {
        DBPoint start = getStartPositionWGS();
        DBPoint finish = getFinishPositionWGS();
        if (start == null || finish == null) {
            return false;
        }
        return computeLengthInKM() > LOOP_DISTANCE_IN_KM && Distance.wgs(start, finish) <= LOOP_DISTANCE_IN_KM;
    }

    /**
     * The smallest box holding every point, or null without points.
     */
    public WGSBounds computeWGSBounds() {
        double north = -Double.MAX_VALUE, south = Double.MAX_VALUE, west = Double.MAX_VALUE, east = -Double.MAX_VALUE;
        boolean found = false;
        for (RouteTrack track : tracks) {
            for (RouteItem item : track.getTrackPoints()) {
                DBPoint p = item.getPositionWGS();
                north = Math.max(north, p.x);
                south = Math.min(south, p.x);
                west = Math.min(west, p.y);
                east = Math.max(east, p.y);
                found = true;
            }
        }
        return found ? new WGSBounds(north, south, west, east) : null;
    }

    /**
     * For each fraction of the total length (0 = start, 1 = finish), the first point at or past
     * that distance along the tracks. Fractions beyond the end give the last point.
     */
    public FList<RouteItem> getTrackPointsAtRelativeDistances(FList<Double> relativeDistances) {
        FList<RouteItem> result = new FList<>(relativeDistances.size());
        double totalLength = computeLengthInKM();
        for (Double relativeDistance : relativeDistances) {
            double target = relativeDistance * totalLength;
            double travelled = 0;
            RouteItem found = null;
            RouteItem previous = null;
            for (RouteTrack track : tracks) {
                for (RouteItem item : track.getTrackPoints()) {
                    if (previous != null) {
                        travelled += Distance.wgs(previous.getPositionWGS(), item.getPositionWGS());
                    }
                    previous = item;
                    if (travelled >= target) {
                        found = item;
                        break;
                    }
                }
                if (found != null) break;
                previous = null;
            }
            result.addIfNotNull(found != null ? found : getLastTrackPoint());
        }
        return result;
    }
}
