package nl.teltevex.topogps.location.compass;

public interface CompassListener {
    /** Heading of the device's top in degrees clockwise from north, 0 to 360. */
    void didUpdateCompasHeading(float angle);

    void didUpdateCompassSensorAccuracy(SensorType sensorType, SensorAccuracy sensorAccuracy);
}
