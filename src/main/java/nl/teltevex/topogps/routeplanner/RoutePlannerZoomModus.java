package nl.teltevex.topogps.routeplanner;

/** Where the map zooms to once a track is planned. */
public enum RoutePlannerZoomModus {
    NONE,
    START_FINISH_POINTS,
    ROUTE
}
