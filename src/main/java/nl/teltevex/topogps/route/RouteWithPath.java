package nl.teltevex.topogps.route;

import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.route.track.RouteTrack;

/**
 * A route with the path that draws it on one map. Style the path (colour, width) first, then
 * computeRoutePath() fills it with the route's tracks; tracks of fewer than two points are skipped.
 */
public class RouteWithPath {

    private final Route route;
    private final RoutePath routePath;

    public RouteWithPath(Route route, BaseMap map, float pixelDensity, boolean showCourseMarkers, boolean showDistanceMarkers,
                         FormatSystemOfMeasurement systemOfMeasurement, AngleFormat angleFormat) {
        this.route = route;
        this.routePath = new RoutePath(map, pixelDensity, showCourseMarkers, showDistanceMarkers, systemOfMeasurement, angleFormat,
                "route" + route.getLID(), route.getLength() > 0 ? route.getLength() : null);
    }

    public RoutePath getRoutePath() {
        return routePath;
    }

    public void computeRoutePath() {
        if (route.getTracks() == null) {
            return;
        }
        for (RouteTrack track : route.getTracks().getTracks()) {
            if (track.getTrackPoints().size() < 2) {
                continue;
            }
            routePath.startPath(track.getRecommendedMinimalDistanceThresholdInKM());
            for (RouteItem item : track.getTrackPoints()) {
                routePath.addPointToPath(item.getPositionWGS());
            }
            routePath.finishPath();
        }
    }
}
