/*
 * Runs tour requests one by one on a background thread and reports each outcome on the main
 * thread. generateTour gives each request the next generation number and, for types with an app
 * layer, first waits for the layer's planner to load. run then queues the work, generate plans the
 * triangle through planTriangle, and destination computes the corner points. Before the listener
 * is called, the request's number is compared with the counter again. destroy clears the listener,
 * advances the counter and stops the executor.
 */
package nl.teltevex.topogps.tourgenerator;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.AppLayerPlanner;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.AppLayerPlannerLoader;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.tour.TourException;
import nl.teltevex.topogps.mapviewmanager.geometry.network.planner.tour.TourParameters;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.routeplanner.calculator.AppLayerRouteCalculator;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculator;
import nl.teltevex.topogps.routeplanner.calculator.RouteCalculatorError;
import nl.teltevex.topogps.routeplanner.calculator.RouteRequest;
import nl.teltevex.topogps.routeplanner.calculator.WGSPointWithAccuracy;
import nl.teltevex.topogps.routeplanner.calculator.graphhopper.RouteCalculatorGraphHopper;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Generates round trips. A trip runs from the start to two turning points and back, the three
 * forming an equilateral triangle whose sides are planned with the transportation method (over
 * the app layer's network for node-network types, else with GraphHopper). The triangle is sized
 * for the wished length and, when the planned trip is off by more than a fifth, resized once; when
 * the resized one cannot be planned, the trip found first is the result. When the layer's planner
 * cannot be loaded, GraphHopper plans with the layer's alternative type (pedestrian for hiking)
 * and that type's saved settings.
 * Only the newest request reports; older ones end with a CANCELLED TourException.
 */
public class TourGeneratorCore {

    /**
     * Called only from runnables posted to the main looper, so implementations run on the UI
     * thread.
     */
    public interface Listener {
        void didFoundTour(Route route);
        void didFailFindingTour(Exception exception);
    }

    /** Roads wind: a planned side is about this much longer than the straight side. */
    static final double DETOUR_FACTOR = 1.3;

    private final AppLayerPlannerLoader appLayerPlannerLoader;
    private final Preferences preferences;
    /**
     * With one thread, requests run in order; an older request still queued behind a newer one
     * fails its generation check as soon as it starts.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each generateTour takes the next number. A request counts as current only while its number
     * still equals this counter.
     */
    private final AtomicInteger generation = new AtomicInteger();
    private Listener listener;

    public TourGeneratorCore(Resources resources, AppLayerPlannerLoader appLayerPlannerLoader, FormatSystemOfMeasurement systemOfMeasurement, Preferences preferences) {
        this.appLayerPlannerLoader = appLayerPlannerLoader;
        this.preferences = preferences;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void generateTour(TourParameters parameters) {
        // The number is taken before the planner load, which may be asynchronous, so a later call
        // supersedes this one even while the load is still running.
        int number = generation.incrementAndGet();
        AppLayerID appLayerID = parameters.transportationMethod.type.getAppLayerID();
        // Types without an app layer skip the loader and go straight to run with a null planner,
        // which means GraphHopper.
        if (appLayerID == null) {
            run(number, parameters, null);
        } else {
            appLayerPlannerLoader.load(appLayerID, planner -> run(number, parameters, planner));
        }
    }

    private void run(int number, TourParameters parameters, AppLayerPlanner planner) {
        // A planner load that finishes after destroy would otherwise hand work to a shut-down
        // executor, whose execute throws RejectedExecutionException.
        if (executor.isShutdown()) return;
        executor.execute(() -> {
            Exception failure = null;
            Route route = null;
            try {
                // A request superseded while it waited in the queue ends here, before any routing
                // calls are made.
                if (number != generation.get()) throw new TourException(TourException.TourExceptionType.CANCELLED);
                AppLayerID appLayerID = parameters.transportationMethod.type.getAppLayerID();
                // When the layer's planner could not be loaded, the caller's TourParameters object
                // itself is changed to the alternative type with that type's saved settings.
                if (planner == null && appLayerID != null) {
                    TransportationType type = appLayerID.getAlternativeTransportationType();
                    parameters.transportationMethod = new TransportationMethod(type, preferences.getTransportationTypeSettings(type));
                }
                RouteCalculator calculator = planner != null ? new AppLayerRouteCalculator(planner, null) : new RouteCalculatorGraphHopper(null);
                route = generate(parameters, calculator, number);
            } catch (Exception exception) {
                failure = exception;
            }
            // Effectively final copies are needed for the result to be captured by the posted
            // lambda.
            Route result = route;
            Exception error = failure;
            handler.post(() -> {
                if (listener == null) return;
                // The number is checked again on the main thread because a newer request may have
                // started during planning. For example, request 1 finishing after call 2 has 1 !=
                // 2, so its route is dropped and reported as CANCELLED.
                if (result != null && number == generation.get()) {
                    listener.didFoundTour(result);
                } else {
                    listener.didFailFindingTour(result != null ? new TourException(TourException.TourExceptionType.CANCELLED) : error);
                }
            });
        });
    }

    /** The round trip, planned with the calculator; throws when a side cannot be planned. */
    Route generate(TourParameters parameters, RouteCalculator calculator, int number) throws TourException, IOException {
        // Each request number rotates the first corner by another 137.5 degrees, so repeated
        // requests with the same seed give differently oriented tours; with seed 0 and number 2
        // the heading is 275.
        double heading = parameters.seed + number * 137.5;
        // Three sides make the trip, so each straight side is the length divided by 3 and by the
        // detour factor: 25 km gives 25 / 3.9, about 6.41 km.
        double side = parameters.lengthInKM / (3 * DETOUR_FACTOR);
        FList<RouteItem> points = planTriangle(parameters, calculator, heading, side);
        double length = new RouteTrack(points).computeLengthInKM();
        // For example, a planned 40 km against a wished 25 km is off by 15, more than 5, so the
        // side is scaled by 25/40 to about 4.01 km. The length > 0 check keeps the division
        // finite.
        if (Math.abs(length - parameters.lengthInKM) > parameters.lengthInKM / 5 && length > 0) {
            try {
                // Only this second attempt may fail quietly; a failure in the first planTriangle
                // call leaves generate with an exception.
                points = planTriangle(parameters, calculator, heading, side * parameters.lengthInKM / length);
            } catch (TourException | IOException exception) {
                // the trip found first stays
            }
        }
        // The whole round trip becomes a single track in a new route, and the route's track
        // metadata is then set.
        Route route = new Route();
        FList<RouteTrack> tracks = new FList<>();
        tracks.add(new RouteTrack(points));
        route.setTracks(new RouteTracks(tracks));
        route.setMetadataTrackInfo();
        return route;
    }

    /**
     * The two turning points lie at the same distance from the start, 60 degrees apart, so the
     * three corners form an equilateral triangle. Its three sides are planned in order, from the
     * start to the first turning point, then to the second, then back to the start.
     */
    private FList<RouteItem> planTriangle(TourParameters parameters, RouteCalculator calculator, double heading, double side) throws TourException, IOException {
        DBPoint start = parameters.startWGS;
        FList<DBPoint> corners = new FList<>();
        corners.add(start);
        corners.add(destination(start, heading, side));
        corners.add(destination(start, heading + 60, side));
        corners.add(start);
        FList<RouteItem> points = new FList<>();
        for (int i = 0; i + 1 < corners.size(); i++) {
            RouteRequest request = new RouteRequest(new WGSPointWithAccuracy(corners.get(i), null),
                    new WGSPointWithAccuracy(corners.get(i + 1), null), parameters.transportationMethod);
            // The one-element array holds the callback's result. Reading it right after calculate
            // relies on the callback having run before calculate returns.
            RouteCalculator.Result[] result = new RouteCalculator.Result[1];
            calculator.calculate(request, null, r -> result[0] = r);
            // A missing connection becomes an IOException so callers can tell it apart from
            // NO_ROUTE_FOUND.
            if (result[0].error == RouteCalculatorError.NO_INTERNET) throw new IOException("no internet");
            if (result[0].success == null) throw new TourException(TourException.TourExceptionType.NO_ROUTE_FOUND);
            FList<RouteItem> sidePoints = result[0].success.getPoints();
            // Each later side starts at the corner where the previous one ended, so its first
            // point is skipped to avoid a duplicate point at the corner.
            points.addAll(points.isEmpty() ? sidePoints : sidePoints.subList(1, sidePoints.size()));
        }
        // Rejects a result with fewer than two points, or one whose end lies more than a side
        // length from its start; with a 6.41 km side, an end 7 km from the start fails.
        if (points.size() < 2 || Distance.wgs(points.getFirst().getPositionWGS(), points.getLast().getPositionWGS()) > side) {
            throw new TourException(TourException.TourExceptionType.NO_ROUTE_FOUND);
        }
        return points;
    }

    /** The point distanceInKM from start in direction headingInDegrees (0 north, 90 east). */
    static DBPoint destination(DBPoint start, double headingInDegrees, double distanceInKM) {
        // The angular distance in radians is the arc length divided by the radius.
        double angle = distanceInKM / Distance.EARTH_RADIUS_KM;
        double heading = Math.toRadians(headingInDegrees);
        double lat1 = Math.toRadians(start.x);
        double lon1 = Math.toRadians(start.y);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angle) + Math.cos(lat1) * Math.sin(angle) * Math.cos(heading));
        double lon2 = lon1 + Math.atan2(Math.sin(heading) * Math.sin(angle) * Math.cos(lat1), Math.cos(angle) - Math.sin(lat1) * Math.sin(lat2));
        return new DBPoint(Math.toDegrees(lat2), Math.toDegrees(lon2));
    }

    /**
     * Advancing the counter makes every running or queued request stale, and shutdownNow
     * interrupts the running one and drops the queued ones.
     */
    public void destroy() {
        listener = null;
        generation.incrementAndGet();
        executor.shutdownNow();
    }
}
