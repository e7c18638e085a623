/*
 * Maps WGS84 lat/lon to a flat plate carrée grid by scaling degrees linearly with degToM. It also
 * swaps the axes, since WGS points are (latitude, longitude) and grid points are (easting,
 * northing). The two conversions are exact inverses.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;

/**
 * Plate carree on WGS84: x = longitude and y = latitude, both in degrees times degToM metres.
 */
public class ProjectionWGS84Geographic extends ProjectionBase {
    /** Metres per degree along the WGS84 equator. */
    public static final double degToM = 2.0 * Math.PI * 6378137.0 / 360.0;

    public ProjectionWGS84Geographic() {
        // The limits are the full longitude range on x and the full latitude range on y, both in
        // metres.
        super(ProjectionID.WGS84_GEOGRAPHIC, DatumID.WGS84, EllipsoidType.WGS84,
                -180.0 * degToM, 180.0 * degToM, -90.0 * degToM, 90.0 * degToM,
                false, CoordinateOrder.EASTING_NORTHING);
    }

    @Override
    public DBPoint rdWithDatumLatLon(DBPoint datumLatLon) {
        // For latitude 52, longitude 5: x = 5 × 111319.49 ≈ 556597 and y = 52 × 111319.49 ≈
        // 5788614.
        return new DBPoint(datumLatLon.y * degToM, datumLatLon.x * degToM);
    }

    @Override
    public DBPoint datumLatLonWithRD(DBPoint rd) {
        // Divides by degToM and swaps back, so the result is again (latitude, longitude).
        return new DBPoint(rd.y / degToM, rd.x / degToM);
    }
}
