package nl.teltevex.topogps.routeplanner;

/** Told when a RoutePlanner starts or stops editing. */
public interface RoutePlannerStateListener {
    void routePlannerDidBecomeActive();
    void routePlannerDidBecomeInActive();
}
