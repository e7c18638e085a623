package nl.teltevex.topogps.routeplanner;

import nl.teltevex.topogps.routeplanner.calculator.RouteRequest;

/**
 * The state of the track from one curve point to the next: whether it is planned (isValid),
 * whether it should exist at all (a gap between joined routes does not), its drawn path (-1
 * for none) and the route request whose result it waits for (null for none).
 */
public class TrackProperties {
    public boolean isValid = false;
    public boolean exists = true;
    public int pathID = -1;
    public RouteRequest pendingRequest = null;
}
