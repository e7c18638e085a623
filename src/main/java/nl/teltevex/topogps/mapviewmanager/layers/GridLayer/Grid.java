package nl.teltevex.topogps.mapviewmanager.layers.GridLayer;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

/**
 * A grid over the map in one projection. Grids made of boxes can name the box that holds a point.
 */
public abstract class Grid {
    private final GridID gridID;

    protected Grid(ProjectionID projectionID, GridType gridType) {
        this.gridID = new GridID(projectionID, gridType);
    }

    public GridID getGridID() {
        return gridID;
    }

    /** Whether mostAccurateBoxDescription names boxes. */
    public boolean hasBoxDescription() {
        return false;
    }

    /**
     * The name of the smallest box holding the point, given in the grid's projection (rd) and in
     * WGS84; null when the grid has no boxes there.
     */
    public String mostAccurateBoxDescription(DBPoint rd, DBPoint wgs) {
        return null;
    }

    /** A short name of the grid (such as "1 km"), or null. */
    public String getKey() {
        return null;
    }
}
