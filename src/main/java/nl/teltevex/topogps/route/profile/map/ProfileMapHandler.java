/*
 * Drives the map tab of a profile. setRoute puts the route on a private MapViewManager and
 * flattens its tracks into samples, each holding the cumulative distance from the start.
 * setDistance, setDuration and setUnixTime then find the first sample at or past a distance or
 * time, draw one marker there and report that sample's position to the listener. Until setRoute
 * has run there are no samples, and the lookups do nothing. destroy releases the map view manager.
 */
package nl.teltevex.topogps.route.profile.map;

import android.app.Activity;

import java.util.Date;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManagerParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerIcon;
import nl.teltevex.topogps.marker.MarkerIdentifier;
import nl.teltevex.topogps.marker.MarkerSource;
import nl.teltevex.topogps.marker.MarkerStackPosition;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.purchase.MapAccess.FullMapAccess;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/**
 * The map tab of a profile: the route, and a marker at the place the plot's ruler points at (by
 * distance, duration or clock time along the track). Each marker move is reported with its
 * position; the flag is true because the move came from code, not from a gesture on the map.
 */
public class ProfileMapHandler {

    public interface Listener {
        void didMoveIcon(ProfileMapViewPosition mapViewPosition, boolean movedByCode);
    }

    /** A track point with its distance (km) from the start along the tracks. */
    private static final class Sample {
        final DBPoint positionWGS;
        final double distanceInKM;
        /**
         * Null when the track point has no time stamp; time lookups skip such samples.
         */
        final Date time;

        Sample(DBPoint positionWGS, double distanceInKM, Date time) {
            this.positionWGS = positionWGS;
            this.distanceInKM = distanceInKM;
            this.time = time;
        }
    }

    private final MapViewManager mapViewManager;
    /**
     * Samples keep the order of the track points, and their distances grow along the list; the
     * linear searches below depend on that.
     */
    private final FList<Sample> samples = new FList<>();
    private Listener listener;
    private Marker marker;
    /**
     * -1 means no marker is shown; any other value is an index into samples.
     */
    private int markerIndex = -1;
    /**
     * Null until setDynamicMarkerColor is called; until then the style's own fill colour is kept.
     */
    private Integer markerColor;
    public ProfileMapHandler(Activity activity, MapID initialMapID) {
        TopoGPSApp app = TopoGPSApp.getInstance(activity);
        // Without a requested map, the main map's current base layer is used.
        MapID mapID = initialMapID != null ? initialMapID : app.getMapViewManager().getBaseLayerManager().getBaseLayerMapID();
        DisplayProperties dp = new DisplayProperties(activity.getResources());
        BaseLayerManagerParameters parameters = new BaseLayerManagerParameters(mapID);
        parameters.pixelDensity = dp.getPixelDensity();
        parameters.manageCache = false;
        parameters.allowDownloading = true;
        parameters.addPurchaseLayer = false;
        parameters.estimatedContainerWidthInPixels = dp.getDisplayWidth();
        parameters.estimatedContainerHeightInPixels = dp.getDisplayWidth();
        mapViewManager = app.createMapViewManager(activity, parameters, new FullMapAccess(activity, app.getMapAccess()));
    }

    public MapViewManager getMapViewManager() {
        return mapViewManager;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The marker has the shape of the current waypoint style and this fill colour (the plot's); a shown marker takes it at once. */
    public void setDynamicMarkerColor(int color) {
        markerColor = color;
        drawMarker();
    }

    public void setRoute(Route route) {
        // Only one route is shown at a time; the previous one is removed first.
        mapViewManager.getRouteManager().removeAllRoutes();
        mapViewManager.getRouteManager().addRoute(route);
        samples.clear();
        double distance = 0;
        DBPoint previous = null;
        for (RouteTrack track : route.getTracks().getTracks()) {
            for (RouteItem item : track.getTrackPoints()) {
                DBPoint position = item.getPositionWGS();
                // Points without a valid position are skipped entirely, so sample indices need not
                // match track point indices.
                if (!WGSPoint.isValid(position)) {
                    continue;
                }
                if (previous != null) {
                    // Distance is added between consecutive valid points. For example, points 0.5
                    // km and then 0.3 km apart give samples at 0, 0.5 and 0.8 km.
                    distance += Distance.wgs(previous, position);
                }
                samples.add(new Sample(position, distance, item.getTimeStamp()));
                previous = position;
            }
            // Resetting previous means the gap between one track's end and the next track's start
            // adds no distance; the total carries over unchanged.
            previous = null;
        }
    }

    public void setDistance(double distanceInKM, boolean showMarker) {
        for (int i = 0; i < samples.size(); i++) {
            // With samples at 0, 0.5 and 0.8 km, a request for 0.6 lands on the 0.8 km sample. A
            // request past the end falls through to the last sample.
            if (samples.get(i).distanceInKM >= distanceInKM) {
                showMarkerAt(i, showMarker);
                return;
            }
        }
        showMarkerAt(samples.size() - 1, showMarker);
    }

    public void setDuration(double durationInSeconds) {
        Date start = firstTime();
        if (start != null) {
            // Durations count from the first time-stamped sample. A start at 1000 s plus 90 s
            // gives a target of 1090 s. Without any time stamp, nothing happens.
            setUnixTime(start.getTime() / 1000.0 + durationInSeconds);
        }
    }

    public void setUnixTime(double unixTime) {
        for (int i = 0; i < samples.size(); i++) {
            Date time = samples.get(i).time;
            // If the time lies after the last timed sample, no sample matches; the marker and the
            // listener are left untouched.
            if (time != null && time.getTime() / 1000.0 >= unixTime) {
                // Time-based moves always show the marker.
                showMarkerAt(i, true);
                return;
            }
        }
    }

    /** Distance along the track of the nearest track point within the tolerance, else null. */
    public Double getDistanceOnTrackNearWGS(DBPoint positionWGS, double toleranceInKM) {
        Double best = null;
        // Starting from the tolerance lets only samples within it win. With <=, a later sample at
        // an equal distance replaces an earlier one.
        double bestDistance = toleranceInKM;
        for (Sample sample : samples) {
            double d = Distance.wgs(sample.positionWGS, positionWGS);
            if (d <= bestDistance) {
                bestDistance = d;
                best = sample.distanceInKM;
            }
        }
        return best;
    }

    private Date firstTime() {
        for (Sample sample : samples) {
            if (sample.time != null) {
                return sample.time;
            }
        }
        return null;
    }

    private void showMarkerAt(int index, boolean showMarker) {
        // An index out of range is ignored, such as the -1 that setDistance produces on an empty
        // list.
        if (index < 0 || index >= samples.size()) {
            return;
        }
        Sample sample = samples.get(index);
        // When showMarker is false, markerIndex becomes -1, so drawMarker only removes the old
        // marker; the listener is still told the position.
        markerIndex = showMarker ? index : -1;
        drawMarker();
        if (listener != null) {
            Date start = firstTime();
            // Duration is the sample's time minus that of the first timed sample, in seconds, and
            // is null if either is missing. The Unix time is milliseconds divided by 1000.
            Double duration = start != null && sample.time != null ? (sample.time.getTime() - start.getTime()) / 1000.0 : null;
            Double unixTime = sample.time != null ? sample.time.getTime() / 1000.0 : null;
            // The second argument is always true here, because every move in this class comes from
            // code.
            listener.didMoveIcon(new ProfileMapViewPosition(sample.distanceInKM, duration, unixTime), true);
        }
    }

    private void drawMarker() {
        MapView mapView = mapViewManager.getBaseLayerManager().getMapView();
        Marker shown = marker;
        if (shown != null) {
            // The previous marker is removed by identity before a new one is drawn, so only one
            // profile marker stays on the map.
            mapView.getMarkerManager().removeMarkers(m -> m == shown, false);
        }
        marker = null;
        if (markerIndex < 0 || markerIndex >= samples.size()) {
            return;
        }
        WaypointStyle style = mapViewManager.getWaypointManager().getWaypointStyleResolver().getCurrentStyle();
        // A default MarkerIcon is used when there is no current style or the style has no icon.
        MarkerIcon icon = style != null && style.icon != null ? style.icon.createMarkerIcon() : new MarkerIcon();
        if (markerColor != null) {
            icon.fillColor = markerColor;
        }
        marker = new Marker(new MarkerIdentifier(MarkerSource.UNKNOWN));
        marker.setIcon(icon);
        // The sample's WGS position is converted to the map view's x/y coordinates.
        marker.set_xy(mapView.getCoordinate().xyFromWGS(samples.get(markerIndex).positionWGS));
        FList<Marker> markers = new FList<>();
        markers.add(marker);
        mapView.getMarkerManager().addMarkers(markers, false, MarkerStackPosition.TOP);
    }

    public void destroy() {
        // Clearing the listener first stops further callbacks to the screen, because showMarkerAt
        // checks for null.
        listener = null;
        mapViewManager.destroy();
    }
}
