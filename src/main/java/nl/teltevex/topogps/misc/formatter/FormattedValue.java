package nl.teltevex.topogps.misc.formatter;

/**
 * A number formatted for display together with its unit, e.g. "1.25 km".
 */
public class FormattedValue {
    public final String value;
    public final String unit;
    private final boolean separateUnit;

    public FormattedValue(String value, String unit, boolean separateUnit) {
        this.value = value;
        this.unit = unit;
        this.separateUnit = separateUnit;
    }

    public String getDescription() {
        return value + (separateUnit ? " " : "") + unit;
    }
}
