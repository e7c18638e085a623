/*
 * Squares of 100 m, typed SQUARES_100M and keyed "100 m", labelled with one decimal in km, such as
 * "155.4 463.7".
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;

public class SquaresGrid_100m extends SquaresGrid {
    public SquaresGrid_100m(ProjectionID projectionID) {
        super(projectionID, GridType.SQUARES_100M, 100, "100 m");
    }
}
