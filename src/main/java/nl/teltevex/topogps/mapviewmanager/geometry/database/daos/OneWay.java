/*
 * Holds a set of one-way options as bit flags in one int. Each Option maps to its own bit: 2, 4 or
 * 8.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.database.daos;

public class OneWay {
    private int rawValue;

    public OneWay(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    public enum Option {
        CAR(2),
        BICYCLE(4),
        MOTORCYCLE(8);

        private final int rawValue;

        Option(int rawValue) {
            this.rawValue = rawValue;
        }

        public int getRawValue() {
            return rawValue;
        }
    }

    /**
     * ORs the bit in, so adding an option twice changes nothing, and other bits in rawValue are
     * kept.
     */
    public void add(Option theOption) {
        rawValue |= theOption.getRawValue();
    }

    /**
     * Tests the option's bit; for example, rawValue 6 contains CAR (2) and BICYCLE (4) but not
     * MOTORCYCLE (8).
     */
    public boolean contains(Option theOption) {
        return (rawValue & theOption.getRawValue()) != 0;
    }
}
