package nl.teltevex.topogps.misc.formatter;

import java.util.Locale;

import nl.teltevex.topogps.tools.DoubleTools;

/**
 * Formats lengths, altitudes and speeds in one system of measurement. Lengths have a main unit
 * (km, mi, NM) and a sub unit (m, ft) used below one main unit; altitudes use the sub unit.
 */
public abstract class SystemOfMeasurementFormatter extends Formatter {

    private final String mainLengthUnit;
    private final double mainLengthUnitInKM;
    private final String subLengthUnit;
    private final double subLengthUnitInKM;
    private final String speedUnit;
    private final double speedUnitInMetersPerSecond;

    protected SystemOfMeasurementFormatter(String mainLengthUnit, double mainLengthUnitInKM,
                                           String subLengthUnit, double subLengthUnitInKM,
                                           String speedUnit, double speedUnitInMetersPerSecond) {
        this.mainLengthUnit = mainLengthUnit;
        this.mainLengthUnitInKM = mainLengthUnitInKM;
        this.subLengthUnit = subLengthUnit;
        this.subLengthUnitInKM = subLengthUnitInKM;
        this.speedUnit = speedUnit;
        this.speedUnitInMetersPerSecond = speedUnitInMetersPerSecond;
    }

    public String getMainLengthUnit() {
        return mainLengthUnit;
    }

    public String getSubLengthUnit() {
        return subLengthUnit;
    }

    public double lengthInMainUnit(double lengthInKM) {
        return lengthInKM / mainLengthUnitInKM;
    }

    public double lengthInSubUnit(double lengthInKM) {
        return lengthInKM / subLengthUnitInKM;
    }

    public double lengthInKM(double lengthInMainUnit) {
        return lengthInMainUnit * mainLengthUnitInKM;
    }

    public double lengthInKMfromSubUnit(double lengthInSubUnit) {
        return lengthInSubUnit * subLengthUnitInKM;
    }

    public double altitudeInMainUnit(double altitudeInMeters) {
        return lengthInSubUnit(altitudeInMeters / 1000.0);
    }

    /**
     * Below one main unit in the sub unit without decimals, e.g. "350 m"; above it in the main
     * unit with two decimals below 10, one below 100 and none beyond, e.g. "12.3 km".
     */
    public FormattedValue formatLength(double lengthInKM) {
        double main = lengthInMainUnit(lengthInKM);
        if (Math.abs(main) < 1) {
            return new FormattedValue(round(lengthInSubUnit(lengthInKM), 0), subLengthUnit, true);
        }
        int decimals = Math.abs(main) < 10 ? 2 : Math.abs(main) < 100 ? 1 : 0;
        return new FormattedValue(round(main, decimals), mainLengthUnit, true);
    }

    public FormattedValue formatAltitude(double altitudeInMeters) {
        return new FormattedValue(round(altitudeInMainUnit(altitudeInMeters), 0), subLengthUnit, true);
    }

    /**
     * e.g. "12 ± 5 m"
     */
    public String formatAltitudeWithAccuracy(double altitudeInMeters, double accuracyInMeters) {
        return round(altitudeInMainUnit(altitudeInMeters), 0) + " \u00B1 " + formatAltitude(accuracyInMeters).getDescription();
    }

    public FormattedValue formatSpeed(double speedInMetersPerSecond) {
        return new FormattedValue(round(speedInMetersPerSecond / speedUnitInMetersPerSecond, 1), speedUnit, true);
    }

    private static String round(double value, int decimals) {
        return DoubleTools.roundToString(value, decimals, Locale.getDefault());
    }
}
