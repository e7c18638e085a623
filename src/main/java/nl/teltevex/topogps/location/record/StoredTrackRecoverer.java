package nl.teltevex.topogps.location.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;

/**
 * Reads the record files of a recording that outlived its process (RecordDataIO.recoverRoute) off
 * the main thread, and hands the route and its maximum speed to the listener on the main thread.
 */
public class StoredTrackRecoverer {

    public interface Listener {
        void didRecoverTracks(Result result);
    }

    public static class Result {
        private final Route route;
        private final double maxSpeed;

        Result(Route route, double maxSpeed) {
            this.route = route;
            this.maxSpeed = maxSpeed;
        }

        public Route getRoute() {
            return route;
        }

        /** m/s */
        public double getMaxSpeed() {
            return maxSpeed;
        }
    }

    private final Context context;
    private Listener listener;

    public StoredTrackRecoverer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void recover() {
        Handler handler = new Handler(Looper.getMainLooper());
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            Route route = new RecordDataIO(context).recoverRoute(0);
            Result result = new Result(route, computeMaxSpeed(route));
            handler.post(() -> {
                if (listener != null) listener.didRecoverTracks(result);
            });
        });
        executor.shutdown();
    }

    /**
     * The highest speed between consecutive time-stamped points of a track, in m/s. Points less
     * than a second apart are measured to the next point that is a second or more later, so that
     * two fixes in the same second do not give an endless speed.
     */
    static double computeMaxSpeed(Route route) {
        double maxSpeed = 0;
        for (RouteTrack track : route.getTracks().getTracks()) {
            RouteItem from = null;
            for (RouteItem item : track.getTrackPoints()) {
                Date time = item.getTimeStamp();
                if (time == null) continue;
                if (from == null) {
                    from = item;
                    continue;
                }
                double seconds = (time.getTime() - from.getTimeStamp().getTime()) / 1000.0;
                if (seconds < 1) continue;
                double meters = Distance.wgs(from.getPositionWGS(), item.getPositionWGS()) * 1000.0;
                maxSpeed = Math.max(maxSpeed, meters / seconds);
                from = item;
            }
        }
        return maxSpeed;
    }
}
