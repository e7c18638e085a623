/*
 * Metric units: km, m and km/h (1/3.6 m/s).
 */
package nl.teltevex.topogps.misc.formatter;

public class MetricFormatter extends SystemOfMeasurementFormatter {
    public MetricFormatter() {
        super("km", 1, "m", 0.001, "km/h", 1 / 3.6);
    }
}
