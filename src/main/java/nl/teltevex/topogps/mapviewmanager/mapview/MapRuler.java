/*
 * Holds a map view's ruler label together with the display settings the ruler uses. The settings
 * are plain fields with defaults of metric units, degrees and disabled, read and written through
 * the getters and setters. The label's colour is set separately from the settings, through
 * setMapBackground.
 */
package nl.teltevex.topogps.mapviewmanager.mapview;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;

/** The measuring ruler of a map view: its units, angle format and whether it may be shown. */
public class MapRuler {

    /** The label of the ruler; its text colour follows the map background. */
    public static class MapRulerView extends TextView {
        public MapRulerView(Context context) {
            super(context);
        }

        public void setMapBackground(boolean lightBackground) {
            // Black text on a light map background and white on a dark one keep the label
            // readable.
            setTextColor(lightBackground ? Color.BLACK : Color.WHITE);
        }
    }

    private final MapRulerView mapRulerView;
    private FormatSystemOfMeasurement systemOfMeasurement = FormatSystemOfMeasurement.METRIC;
    private AngleFormat angleFormat = AngleFormat.DEGREES;
    /**
     * Starts false, so isEnabled reports false until setIsEnabled(true) is called.
     */
    private boolean isEnabled = false;

    public MapRuler(Context context) {
        mapRulerView = new MapRulerView(context);
    }

    public MapRulerView getMapRulerView() { return mapRulerView; }
    public void setSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement) { this.systemOfMeasurement = systemOfMeasurement; }
    public FormatSystemOfMeasurement getSystemOfMeasurement() { return systemOfMeasurement; }
    public void setAngleFormat(AngleFormat angleFormat) { this.angleFormat = angleFormat; }
    public AngleFormat getAngleFormat() { return angleFormat; }
    public void setIsEnabled(boolean isEnabled) { this.isEnabled = isEnabled; }
    public boolean isEnabled() { return isEnabled; }
}
