/*
 * Nautical units: nautical mile, metre and knot (1.852 km/h).
 */
package nl.teltevex.topogps.misc.formatter;

public class NauticalFormatter extends SystemOfMeasurementFormatter {
    public NauticalFormatter() {
        super("NM", 1.852, "m", 0.001, "kn", 1.852 / 3.6);
    }
}
