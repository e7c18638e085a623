/*
 * Labels the square box that holds a point, for grids of fixed-size squares whose type, size and
 * key each subclass fixes. mostAccurateBoxDescription floors the RD coordinates to the square's
 * south-west corner in metres, converts that corner to km and orders the pair by the grid
 * projection's display order. getKey returns the size label, and hasBoxDescription always reports
 * that such a label exists.
 */
package nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grids;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.Grid;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.tools.DoubleTools;

/**
 * Squares of a fixed size in the projection's metres. A box is named by its south-west corner in
 * km, in the projection's display order: the 1 km square holding RD (155400, 463700) is "155 463".
 */
public class SquaresGrid extends Grid {
    private final double size;
    private final String key;

    SquaresGrid(ProjectionID projectionID, GridType gridType, double size, String key) {
        super(projectionID, gridType);
        this.size = size;
        this.key = key;
    }

    @Override
    public boolean hasBoxDescription() {
        return true;
    }

    @Override
    public String mostAccurateBoxDescription(DBPoint rd, DBPoint wgs) {
        if (!DBPoint.isValid(rd)) return null;
        ProjectionBase projection = ProjectionSelector.getProjection(getGridID().getProjectionID());
        // Squares under 1 km need one decimal in km: a 100 m square at x 155432 floors to 155400,
        // written 155.4.
        int decimals = size < 1000 ? 1 : 0;
        // Math.floor keeps the corner south-west for negative values too: x -250 in a 1 km grid
        // floors to -1000, giving -1.
        String e = DoubleTools.roundToString(Math.floor(rd.x / size) * size / 1000.0, decimals);
        String n = DoubleTools.roundToString(Math.floor(rd.y / size) * size / 1000.0, decimals);
        return projection.getDisplayCoordinateOrder() == CoordinateOrder.NORTHING_EASTING ? n + " " + e : e + " " + n;
    }

    @Override
    public String getKey() {
        return key;
    }
}
