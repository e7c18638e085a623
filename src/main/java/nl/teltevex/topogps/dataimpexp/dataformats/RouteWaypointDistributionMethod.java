package nl.teltevex.topogps.dataimpexp.dataformats;

/**
 * How the stand-alone waypoints of a file are given to the routes read from the same file.
 */
public enum RouteWaypointDistributionMethod {
    /** Each waypoint gets a copy in the route whose track passes closest to it. */
    COPY_EACH_WAYPOINT_TO_NEAREST_ROUTE
}
