package nl.teltevex.topogps.misc.formatter;

import java.util.Locale;

import nl.teltevex.topogps.tools.DoubleTools;

/**
 * Formats an angle given in degrees in the chosen angle unit, without decimals.
 */
public class AngleFormatter extends Formatter {

    public static FormattedValue format(double angleInDegrees, AngleFormat angleFormat) {
        String value = DoubleTools.roundToString(angleFormat.getAngle(angleInDegrees), 0, Locale.getDefault());
        return new FormattedValue(value, angleFormat.getUnit(), angleFormat.separateUnitFromDescription());
    }
}
