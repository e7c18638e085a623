package nl.teltevex.topogps.routeplanner.calculator;

import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.geodesic.SphereGeodesic;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Calculates one track of a planned route. calculate() runs the calculation on the executor (or
 * at once when it is null) and hands the result to the callback through the handler (or at once
 * when it is null).
 */
public abstract class RouteCalculator {

    /** The outcome of a calculation: either error or success is set. */
    public static class Result {
        public final RouteCalculatorError error;
        public final RouteCalculatorRoute success;

        public Result(RouteCalculatorError error, RouteCalculatorRoute success) {
            this.error = error;
            this.success = success;
        }
    }

    public interface Callback {
        void didCalculate(Result result);
    }

    /** A calculation that failed for a known reason. */
    protected static class CalculationException extends Exception {
        final RouteCalculatorError error;

        protected CalculationException(RouteCalculatorError error) {
            super(error.name());
            this.error = error;
        }
    }

    private final Handler handler;

    protected RouteCalculator(Handler handler) {
        this.handler = handler;
    }

    public abstract RouteCalculatorType getType();

    /** Who the routes come from, for the planner's copyright label. */
    public abstract String getCopyright();

    /** Information on how the routes are calculated, shown to the user; one bundle ("title", "text") per item. */
    public ArrayList<Bundle> getRoutePlanInfoBundle() {
        ArrayList<Bundle> result = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("title", getType().name());
        bundle.putString("text", getCopyright());
        result.add(bundle);
        return result;
    }

    /** The track from the request's origin to its destination. */
    protected abstract RouteCalculatorRoute compute(RouteRequest request) throws CalculationException;

    public void calculate(RouteRequest request, Executor executor, Callback callback) {
        Runnable job = () -> {
            Result result;
            try {
                RouteCalculatorRoute route = request.getTransportationMethod().type == TransportationType.CROW_FLY
                        ? new RouteCalculatorRoute(straightLine(request.getOrigin().getWGS(), request.getDestination().getWGS()), null)
                        : compute(request);
                result = new Result(null, route);
            } catch (CalculationException exception) {
                result = new Result(exception.error, null);
            }
            Result finalResult = result;
            if (handler == null) {
                callback.didCalculate(finalResult);
            } else {
                handler.post(() -> callback.didCalculate(finalResult));
            }
        };
        if (executor == null) {
            job.run();
        } else {
            executor.execute(job);
        }
    }

    /** The great-circle line between two points, with a point at least every 10 km. */
    public static FList<RouteItem> straightLine(DBPoint from, DBPoint to) {
        FList<RouteItem> points = new FList<>();
        int steps = Math.max(1, (int) Math.ceil(Distance.wgs(from, to) / 10.0));
        SphereGeodesic geodesic = new SphereGeodesic(from, to);
        points.add(new RouteItem(from));
        for (int i = 1; i < steps; i++) {
            points.add(new RouteItem(geodesic.computePoint(((double) i) / steps)));
        }
        points.add(new RouteItem(to));
        return points;
    }
}
