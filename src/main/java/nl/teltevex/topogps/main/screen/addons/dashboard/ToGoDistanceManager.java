package nl.teltevex.topogps.main.screen.addons.dashboard;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteIdentifier;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Works out the distance still to go along the planned route: from the track point nearest to the
 * current position to the end of the route, in km. Without a planned route, a position or any
 * track point the distance is NaN.
 */
public class ToGoDistanceManager {

    public interface Listener {
        void didUpdateToGoDistance(double distanceInKM);
    }

    private Listener listener = null;
    private Route planned = null;
    private DBPoint positionWGS = null;

    public void setListener(Listener listener) {
        this.listener = listener;
        notifyListener();
    }

    public void setPlanned(Route route) {
        this.planned = route;
        notifyListener();
    }

    /**
     * The current position (WGS), or null when it is unknown.
     */
    public void updatePosition(DBPoint positionWGS) {
        this.positionWGS = positionWGS;
        notifyListener();
    }

    public double getToGoDistanceInKM() {
        if (planned == null || positionWGS == null || planned.getTracks() == null) {
            return Double.NaN;
        }
        FList<DBPoint> points = new FList<>();
        for (RouteTrack track : planned.getTracks().getTracks()) {
            for (RouteItem item : track.getTrackPoints()) {
                points.add(item.getPositionWGS());
            }
        }
        if (points.isEmpty()) {
            return Double.NaN;
        }
        int nearest = 0;
        double nearestDistance = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            double d = Distance.wgs(positionWGS, points.get(i));
            if (d < nearestDistance) {
                nearestDistance = d;
                nearest = i;
            }
        }
        double toGo = nearestDistance;
        for (int i = nearest; i < points.size() - 1; i++) {
            toGo += Distance.wgs(points.get(i), points.get(i + 1));
        }
        return toGo;
    }

    // Route manager callbacks: a change of the shown routes may change nothing here, but the
    // dashboard is refreshed with the current value.

    public void routeManagerDidAdd(Route route) {
        notifyListener();
    }

    public void routeManagerDidRemoveRoute(RouteIdentifier routeIdentifier) {
        notifyListener();
    }

    public void routeManagerDidPressRoute(RouteIdentifier routeIdentifier) {
    }

    private void notifyListener() {
        if (listener != null) {
            listener.didUpdateToGoDistance(getToGoDistanceInKM());
        }
    }
}
