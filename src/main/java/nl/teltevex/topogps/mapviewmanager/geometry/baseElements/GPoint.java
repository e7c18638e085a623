package nl.teltevex.topogps.mapviewmanager.geometry.baseElements;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

/**
 * A point together with the projection (spatial reference system) its coordinates are in.
 */
public class GPoint {
    public final DBPoint point;
    public final ProjectionID srsID;

    public GPoint(DBPoint point, ProjectionID srsID) {
        this.point = point;
        this.srsID = srsID;
    }

    public GPoint(GPoint other) {
        this(other.point, other.srsID);
    }
}
