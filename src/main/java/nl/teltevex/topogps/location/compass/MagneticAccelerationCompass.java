package nl.teltevex.topogps.location.compass;

import android.app.Activity;
import android.content.Context;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.SystemClock;
import android.view.Surface;

import java.util.ArrayDeque;

import nl.teltevex.topogps.tools.functional.FList;

/**
 * Compass from the accelerometer and the magnetic field sensor. The sensors run while the compass
 * is active (the default) and has at least one listener. Headings are averaged over the last
 * averageTime milliseconds, turned to the screen's orientation and, once a location is known,
 * corrected by the magnetic declination there, so they are relative to true north.
 */
public class MagneticAccelerationCompass implements SensorEventListener {

    private final SensorManager sensorManager;
    private final FList<CompassListener> listeners = new FList<>();

    private boolean active = true;
    private boolean isRunning = false;
    private long averageTimeMillis = 500;
    private int displayRotation = Surface.ROTATION_0;
    private float declination = 0;

    private float[] gravity;
    private float[] geomagnetic;
    /** Recent samples: {time in ms, sine, cosine} of the azimuth. */
    private final ArrayDeque<double[]> samples = new ArrayDeque<>();

    public MagneticAccelerationCompass(Context context) {
        sensorManager = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public void setAverageTime(long averageTimeMillis) {
        this.averageTimeMillis = averageTimeMillis;
    }

    public void addCompassListener(CompassListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        updateSensors();
    }

    public void removeCompassListener(CompassListener listener) {
        listeners.remove(listener);
        updateSensors();
    }

    /** An inactive compass keeps its listeners but switches the sensors off. */
    public void setActive(boolean active) {
        this.active = active;
        updateSensors();
    }

    /** Sets the declination of the given position and time. */
    public void updateLocation(Location location) {
        if (location == null) return;
        GeomagneticField field = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
                (float) location.getAltitude(), location.getTime());
        declination = field.getDeclination();
    }

    /** Headings follow the top of the screen in the activity's current rotation. */
    public void updateInterfaceOrientation(Activity activity) {
        displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    private void updateSensors() {
        boolean shouldRun = active && !listeners.isEmpty() && sensorManager != null;
        if (shouldRun == isRunning) return;
        if (shouldRun) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            if (accelerometer == null || magnetometer == null) return;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        } else {
            sensorManager.unregisterListener(this);
            samples.clear();
        }
        isRunning = shouldRun;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        } else {
            return;
        }
        if (gravity == null || geomagnetic == null) return;
        float[] rotation = new float[9];
        if (!SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) return;
        float[] orientation = new float[3];
        SensorManager.getOrientation(remap(rotation), orientation);
        addSample(SystemClock.elapsedRealtime(), Math.toDegrees(orientation[0]) + declination);
        float heading = averageHeading();
        listeners.performEach(listener -> listener.didUpdateCompasHeading(heading));
    }

    private float[] remap(float[] rotation) {
        int x;
        int y;
        switch (displayRotation) {
            case Surface.ROTATION_90:  x = SensorManager.AXIS_Y;       y = SensorManager.AXIS_MINUS_X; break;
            case Surface.ROTATION_180: x = SensorManager.AXIS_MINUS_X; y = SensorManager.AXIS_MINUS_Y; break;
            case Surface.ROTATION_270: x = SensorManager.AXIS_MINUS_Y; y = SensorManager.AXIS_X;       break;
            default: return rotation;
        }
        float[] remapped = new float[9];
        SensorManager.remapCoordinateSystem(rotation, x, y, remapped);
        return remapped;
    }

    /** Keeps the samples of the last averageTime ms, always at least the newest one. */
    void addSample(long timeMillis, double headingDegrees) {
        double radians = Math.toRadians(headingDegrees);
        samples.addLast(new double[] {timeMillis, Math.sin(radians), Math.cos(radians)});
        while (samples.size() > 1 && samples.peekFirst()[0] < timeMillis - averageTimeMillis) {
            samples.removeFirst();
        }
    }

    /**
     * Mean direction of the samples, 0 to 360: the angle of the summed unit vectors, so 350 and 10
     * average to 0, not 180.
     */
    float averageHeading() {
        double sin = 0;
        double cos = 0;
        for (double[] sample : samples) {
            sin += sample[1];
            cos += sample[2];
        }
        double degrees = Math.toDegrees(Math.atan2(sin, cos));
        return (float) ((degrees + 360.0) % 360.0);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        SensorType type;
        if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            type = SensorType.ACCELEROMETER;
        } else if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            type = SensorType.MAGNETIC_FIELD;
        } else {
            return;
        }
        SensorAccuracy sensorAccuracy = SensorAccuracy.fromSensorManagerAccuracy(accuracy);
        listeners.performEach(listener -> listener.didUpdateCompassSensorAccuracy(type, sensorAccuracy));
    }
}
