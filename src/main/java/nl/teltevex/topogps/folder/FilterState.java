/*
 * Two filter states with integer raw values, ENABLED as 1 and DISABLED as 0. createWithRawValue
 * maps an integer back to a state; any other value gives null, or the given fallback, so
 * createWithRawValue(5, DISABLED) returns DISABLED.
 */
package nl.teltevex.topogps.folder;

public enum FilterState {
    ENABLED(1),
    DISABLED(0); // NO FILTER

    private final int rawValue;

    FilterState(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    public static FilterState createWithRawValue(int rawValue) {
        for (FilterState filterType: values()) {
            if (filterType.getRawValue() == rawValue) {
                return filterType;
            }
        }
        return null;
    }

    public static FilterState createWithRawValue(int rawValue, FilterState failSafe) {
        FilterState filterType = createWithRawValue(rawValue);
        return filterType != null ? filterType : failSafe;
    }
}
