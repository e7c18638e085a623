package nl.teltevex.topogps.mapviewmanager.geometry.coordinate;

import nl.teltevex.topogps.mapviewmanager.geometry.baseElements.GPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerProjectionParameters;

/**
 * Converts between WGS84, a map's projection (rd) and the map's base-level pixels (xy, x to the
 * right, y downwards), as MapLayerProjectionParameters describe them.
 */
public class Coordinate {
    private MapLayerProjectionParameters parameters;
    private ProjectionBase projection;

    /** A coordinate without a map yet; call setProjectionParameters before converting. */
    public Coordinate() {
    }

    public Coordinate(MapLayerProjectionParameters parameters) {
        setProjectionParameters(parameters);
    }

    public void setProjectionParameters(MapLayerProjectionParameters parameters) {
        this.parameters = parameters;
        this.projection = ProjectionSelector.getProjection(parameters.projectionID);
    }

    public DBPoint xyFromRD(DBPoint rd) {
        return new DBPoint((rd.x - parameters.offsetX) / parameters.pixelInMeter,
                (parameters.offsetY - rd.y) / parameters.pixelInMeter);
    }

    public DBPoint rdFromXY(DBPoint xy) {
        return new DBPoint(parameters.offsetX + xy.x * parameters.pixelInMeter,
                parameters.offsetY - xy.y * parameters.pixelInMeter);
    }

    public DBPoint xyFromWGS(DBPoint wgs) {
        return xyFromRD(projection.rdFromWGS84(wgs));
    }

    public DBPoint wgsFromXY(DBPoint xy) {
        return projection.wgs84FromRD(rdFromXY(xy));
    }

    /** The map point in the map's own projection, without a round trip through WGS84. */
    public GPoint truePositionFromXY(DBPoint xy) {
        return new GPoint(rdFromXY(xy), parameters.projectionID);
    }

    /** A rectangle in the map's projection (any corner order) as a pixel rectangle. */
    public DBRect rdRect2xyRect(DBRect rd) {
        DBPoint a = xyFromRD(new DBPoint(rd.left, rd.top));
        DBPoint b = xyFromRD(new DBPoint(rd.right, rd.bottom));
        return new DBRect(Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y));
    }
}
