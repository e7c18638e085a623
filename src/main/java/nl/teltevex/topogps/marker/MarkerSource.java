package nl.teltevex.topogps.marker;

/** Which part of the app placed a marker. */
public enum MarkerSource {
    UNKNOWN, ROUTE_COURSE_MARKERS, ROUTE_DISTANCE_MARKERS, APPLAYER_MANAGER, ROUTE_PLANNER
}
