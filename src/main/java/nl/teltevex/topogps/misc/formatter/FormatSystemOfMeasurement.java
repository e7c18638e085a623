/*
 * Defines the unit systems that lengths and speeds can be shown in, each tied to an int raw value.
 * createWithRawValue turns a raw value back into a constant, giving null or a chosen default for
 * an unknown value. A system can be suggested from a locale's country, and each system gives its
 * localized name.
 */
package nl.teltevex.topogps.misc.formatter;

import android.content.res.Resources;
import nl.teltevex.topo.gps.R;
import java.util.Locale;

/**
 * Units that lengths and speeds are shown in. The raw value is stored in the preferences.
 */
public enum FormatSystemOfMeasurement {
    /**
     * Raw values must stay distinct, because createWithRawValue returns the first constant whose
     * value matches.
     */
    METRIC(0),
    IMPERIAL(1),
    NAUTICAL(2);

    private final int rawValue;

    FormatSystemOfMeasurement(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Checks each constant in declaration order; an unknown value such as 3 gives null.
     */
    public static FormatSystemOfMeasurement createWithRawValue(int rawValue) {
        for (FormatSystemOfMeasurement value : values()) {
            if (value.rawValue == rawValue) {
                return value;
            }
        }
        return null;
    }

    /**
     * Example: createWithRawValue(7, METRIC) finds no match and returns METRIC.
     */
    public static FormatSystemOfMeasurement createWithRawValue(int rawValue, FormatSystemOfMeasurement defaultValue) {
        FormatSystemOfMeasurement value = createWithRawValue(rawValue);
        return value != null ? value : defaultValue;
    }

    /**
     * Imperial in the countries that sign road distances in miles, metric elsewhere.
     */
    public static FormatSystemOfMeasurement getSuggestedSystemOfMeasurement(Locale locale) {
        // Locale.getCountry gives upper-case two-letter codes, so any other country, or a locale
        // without one, falls to METRIC.
        switch (locale.getCountry()) {
            case "US":
            case "GB":
            case "LR":
            case "MM":
                return IMPERIAL;
            default:
                return METRIC;
        }
    }

    public String getNameWithUnitDescription(Resources resources) {
        switch (this) {
            case IMPERIAL: return resources.getString(R.string.som_imperial);
            case NAUTICAL: return resources.getString(R.string.som_nautical);
            // METRIC takes the default branch.
            default:       return resources.getString(R.string.som_metric);
        }
    }
}
