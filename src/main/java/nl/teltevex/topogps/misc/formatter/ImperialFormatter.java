/*
 * Imperial units: mile, foot and mph, given in km and m/s.
 */
package nl.teltevex.topogps.misc.formatter;

public class ImperialFormatter extends SystemOfMeasurementFormatter {
    public ImperialFormatter() {
        super("mi", 1.609344, "ft", 0.0003048, "mph", 0.44704);
    }
}
