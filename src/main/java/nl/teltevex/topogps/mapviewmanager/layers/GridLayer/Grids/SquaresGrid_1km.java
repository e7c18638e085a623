/*
 * Squares of 1 km, typed SQUARES_1KM and keyed "1 km"; RD (155400, 463700) falls in box "155 463".
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;

public class SquaresGrid_1km extends SquaresGrid {
    public SquaresGrid_1km(ProjectionID projectionID) {
        super(projectionID, GridType.SQUARES_1KM, 1000, "1 km");
    }
}
