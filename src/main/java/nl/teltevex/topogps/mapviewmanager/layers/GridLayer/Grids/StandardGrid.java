/*
 * The standard grid lines of a projection, typed STANDARD and using Grid's behaviour unchanged;
 * DecimalDegreesGrid passes the same type.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;

/**
 * The standard grid lines of a projection.
 */
public class StandardGrid extends Grid {
    public StandardGrid(ProjectionID projectionID) {
        super(projectionID, GridType.STANDARD);
    }
}
