package nl.teltevex.topogps.location.compass;

/** The sensors a compass heading is computed from. */
public enum SensorType {
    ACCELEROMETER,
    MAGNETIC_FIELD
}
