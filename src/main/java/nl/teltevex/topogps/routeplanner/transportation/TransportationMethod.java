/*
 * Pairs a transportation type with its routing settings, and compares by value so equal choices
 * count as the same method.
 */
package nl.teltevex.topogps.routeplanner.transportation;

import java.util.Objects;

/**
 * A transportation type together with the routing settings chosen for it.
 */
public class TransportationMethod {
    public final TransportationType type;
    public final TransportationTypeSettings settings;

    public TransportationMethod(TransportationType type, TransportationTypeSettings settings) {
        this.type = type;
        this.settings = settings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransportationMethod that = (TransportationMethod) o;
        // Settings are compared with their own equals, and two null settings count as equal;
        // hashCode uses the same two fields, so equal methods hash alike.
        return type == that.type && Objects.equals(settings, that.settings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, settings);
    }
}
