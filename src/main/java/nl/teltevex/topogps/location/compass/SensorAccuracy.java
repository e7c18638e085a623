/*
 * Maps Android's sensor status codes onto four accuracy levels.
 */
package nl.teltevex.topogps.location.compass;

import android.hardware.SensorManager;

/** Android's sensor accuracy levels. */
public enum SensorAccuracy {
    UNRELIABLE,
    LOW,
    MEDIUM,
    HIGH;

    public static SensorAccuracy fromSensorManagerAccuracy(int accuracy) {
        switch (accuracy) {
            case SensorManager.SENSOR_STATUS_ACCURACY_HIGH:   return HIGH;
            case SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM: return MEDIUM;
            case SensorManager.SENSOR_STATUS_ACCURACY_LOW:    return LOW;
            // Any other code, including SENSOR_STATUS_UNRELIABLE and unknown values, becomes
            // UNRELIABLE.
            default:                                          return UNRELIABLE;
        }
    }
}
