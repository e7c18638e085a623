package nl.teltevex.topogps.misc.formatter;

import android.content.res.Resources;
import nl.teltevex.topo.gps.R;

/**
 * Unit that angles are shown in, given by the number of units in a full turn. The raw value is
 * stored in the preferences.
 */
public enum AngleFormat {
    DEGREES(0),
    MILS(1),
    GRADIANS(2);

    private final int rawValue;

    AngleFormat(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Returns null when no constant has this raw value.
     */
    public static AngleFormat createWithRawValue(int rawValue) {
        for (AngleFormat value : values()) {
            if (value.rawValue == rawValue) {
                return value;
            }
        }
        return null;
    }

    /**
     * Returns defaultValue instead of null for an unknown raw value.
     */
    public static AngleFormat createWithRawValue(int rawValue, AngleFormat defaultValue) {
        AngleFormat value = createWithRawValue(rawValue);
        return value != null ? value : defaultValue;
    }

    /**
     * Units in one full turn: 360 degrees, 6400 (NATO) mils or 400 gradians.
     */
    public double getMaxValue() {
        switch (this) {
            case MILS:     return 6400;
            case GRADIANS: return 400;
            default:       return 360;
        }
    }

    /**
     * Converts an angle in degrees to this unit, e.g. 90 degrees is 1600 mils.
     */
    public double getAngle(double angleInDegrees) {
        return angleInDegrees * getMaxValue() / 360.0;
    }

    public String getUnit() {
        switch (this) {
            case MILS:     return "mil";
            case GRADIANS: return "gon";
            default:       return "\u00B0";
        }
    }

    /**
     * The degree sign is written against the number; the other units after a space.
     */
    public boolean separateUnitFromDescription() {
        return this != DEGREES;
    }

    public String getLabel(Resources resources) {
        switch (this) {
            case MILS:     return resources.getString(R.string.angleFormat_mils);
            case GRADIANS: return resources.getString(R.string.angleFormat_gradians);
            default:       return resources.getString(R.string.angleFormat_degrees);
        }
    }

    /**
     * e.g. "Mils (6400 per turn)"
     */
    public String getLabelWithTurnDescription(Resources resources) {
        return resources.getString(R.string.angleFormat_perTurn, getLabel(resources), (int) getMaxValue());
    }
}
