package nl.teltevex.topogps.route.track.height;

/**
 * ELEVATION is the terrain height of the points, ALTITUDE the measured (GPS) height.
 */
public enum RouteHeightSource {
    ELEVATION, ALTITUDE
}
