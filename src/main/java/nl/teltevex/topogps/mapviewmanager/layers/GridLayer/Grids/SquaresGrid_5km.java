/*
 * Squares of 5 km, typed SQUARES_5KM and keyed "5 km"; RD (155400, 463700) falls in box "155 460".
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;

public class SquaresGrid_5km extends SquaresGrid {
    public SquaresGrid_5km(ProjectionID projectionID) {
        super(projectionID, GridType.SQUARES_5KM, 5000, "5 km");
    }
}
