/*
 * Latitude/longitude lines for the given projection, typed STANDARD, the same type StandardGrid
 * passes, and overriding nothing of Grid.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;

/**
 * Standard latitude/longitude lines in decimal degrees.
 */
public class DecimalDegreesGrid extends Grid {
    public DecimalDegreesGrid(ProjectionID projectionID) {
        super(projectionID, GridType.STANDARD);
    }
}
