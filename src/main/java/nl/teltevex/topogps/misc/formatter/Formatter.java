package nl.teltevex.topogps.misc.formatter;

/**
 * Base of the formatters that turn values into display text.
 */
public abstract class Formatter {

    public static SystemOfMeasurementFormatter createSystemOfMeasureFormatter(FormatSystemOfMeasurement systemOfMeasurement) {
        switch (systemOfMeasurement) {
            case IMPERIAL: return new ImperialFormatter();
            case NAUTICAL: return new NauticalFormatter();
            default:       return new MetricFormatter();
        }
    }
}
