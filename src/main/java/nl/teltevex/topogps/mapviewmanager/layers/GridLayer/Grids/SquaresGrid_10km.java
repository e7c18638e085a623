/*
 * Squares of 10 km, typed SQUARES_10KM and keyed "10 km"; RD (155400, 463700) falls in box "150
 * 460".
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;

public class SquaresGrid_10km extends SquaresGrid {
    public SquaresGrid_10km(ProjectionID projectionID) {
        super(projectionID, GridType.SQUARES_10KM, 10000, "10 km");
    }
}
