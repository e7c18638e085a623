package nl.teltevex.topogps.routeplanner.curvedrawer;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

/**
 * A point of the curve: its position in the projection projectionID, its look, and how far (km)
 * a track may start or end from it (null: no limit).
 */
public class CurvePoint {
    public DBPoint point;
    public ProjectionID projectionID;
    public CurvePointStyle style;
    public Double accuracyInKM;

    public CurvePoint(DBPoint point, ProjectionID projectionID, CurvePointStyle style, Double accuracyInKM) {
        this.point = point;
        this.projectionID = projectionID;
        this.style = style;
        this.accuracyInKM = accuracyInKM;
    }
}
