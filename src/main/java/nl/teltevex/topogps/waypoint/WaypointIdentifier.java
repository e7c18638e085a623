/*
 * Pairs a waypoint type with its LID to form a value key. Two identifiers are equal only when both
 * the type and the LID match, and hashCode uses the same two fields, so identifiers work as hash
 * map keys.
 */
package nl.teltevex.topogps.waypoint;

import java.util.Objects;

/**
 * Identifies a stored waypoint: its type (which database) and its LID there.
 */
public class WaypointIdentifier {
    public final WaypointType type;
    public final int LID;

    public WaypointIdentifier(WaypointType type, int LID) {
        this.type = type;
        this.LID = LID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WaypointIdentifier that = (WaypointIdentifier) o;
        // The type is compared with == because it is an enum constant, so a null type only equals
        // another null type.
        return LID == that.LID && type == that.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, LID);
    }
}
