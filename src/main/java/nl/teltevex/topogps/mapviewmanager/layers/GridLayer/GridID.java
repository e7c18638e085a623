/*
 * Identifies a grid by its projection and grid type, with value equality and a matching hash so it
 * can be used as a key in hash-based collections.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

/**
 * A grid: the projection whose coordinates it follows and its type.
 */
public class GridID {
    private final ProjectionID projectionID;
    private final GridType type;

    public GridID(ProjectionID projectionID, GridType type) {
        this.projectionID = projectionID;
        this.type = type;
    }

    public ProjectionID getProjectionID() {
        return projectionID;
    }

    public GridType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GridID)) return false;
        GridID other = (GridID) o;
        // Both fields are compared with ==, so equality needs the same ProjectionID instance and
        // the same GridType constant.
        return projectionID == other.projectionID && type == other.type;
    }

    @Override
    public int hashCode() {
        // Null fields count as 0, so hashes 7 and 2 give 7 × 31 + 2 = 219.
        return (projectionID == null ? 0 : projectionID.hashCode()) * 31 + (type == null ? 0 : type.hashCode());
    }
}
