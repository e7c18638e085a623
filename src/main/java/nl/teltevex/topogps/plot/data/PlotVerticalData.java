package nl.teltevex.topogps.plot.data;

/**
 * Quantity along the y axis. ALTITUDE is the measured (GPS) height, ELEVATION the terrain height;
 * MEASURED_SPEED comes from the receiver, COMPUTED_SPEED from distance over time.
 */
public enum PlotVerticalData {
    ALTITUDE, ELEVATION, GRADE, DISTANCE, MEASURED_SPEED, COMPUTED_SPEED
}
