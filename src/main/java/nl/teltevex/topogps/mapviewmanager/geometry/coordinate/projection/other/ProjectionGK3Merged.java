/*
 * Treats the four DHDN Gauss-Krüger 3° zones as a single coordinate system. Each zone is a
 * ProjectionEPSG. The forward conversion picks a zone from the longitude, and the reverse
 * conversion reads the zone from the easting's millions digit. The instance keeps only the zone
 * array and its description.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;

/**
 * German Gauss-Krüger 3° zones 2..5 (DHDN) as one system: a point is projected in the zone of its
 * longitude, and the zone number is the first digit of the easting (EPSG 31466..31469).
 */
public class ProjectionGK3Merged extends ProjectionBase {
    private final ProjectionEPSG[] zones = new ProjectionEPSG[4];
    private final ProjectionDescription projectionDescription;

    public ProjectionGK3Merged(ProjectionID projectionID, ProjectionDescription projectionDescription) {
        // The fixed rectangle spans eastings 2 000 000 to 6 000 000, which covers zones 2 to 5,
        // and northings 5 200 000 to 6 200 000.
        super(projectionID, DatumID.DHDN, EllipsoidType.BESSEL1841, 2000000.0, 6000000.0, 5200000.0, 6200000.0,
                false, CoordinateOrder.EASTING_NORTHING);
        for (int i = 0; i < 4; i++) {
            // Zone i + 2 uses EPSG 31466 + i, so index 0 is zone 2 and index 3 is zone 5. The
            // zones are built without a description.
            zones[i] = new ProjectionEPSG(ProjectionID.withRawValue(31466 + i), 31466 + i, DatumID.DHDN,
                    EllipsoidType.BESSEL1841, CoordinateOrder.EASTING_NORTHING, false, null);
        }
        this.projectionDescription = projectionDescription;
    }

    @Override
    public DBPoint rdWithDatumLatLon(DBPoint datumLatLon) {
        // Central meridians lie on multiples of 3°, so rounding longitude / 3 gives the nearest
        // one. Longitude 10.2 gives 3.4, which rounds to zone 3. Clamping to 2..5 makes points
        // beyond the edges use the nearest outer zone.
        int zone = (int) Math.round(datumLatLon.y / 3.0);
        return zones[Math.max(2, Math.min(5, zone)) - 2].rdWithDatumLatLon(datumLatLon);
    }

    @Override
    public DBPoint datumLatLonWithRD(DBPoint rd) {
        // The easting's millions digit is the zone: 3 512 000 gives zone 3. Eastings below 2 000
        // 000 or from 6 000 000 upward give NaN.
        int zone = (int) Math.floor(rd.x / 1000000.0);
        if (zone < 2 || zone > 5) return new DBPoint(Double.NaN, Double.NaN);
        return zones[zone - 2].datumLatLonWithRD(rd);
    }

    @Override
    public boolean isValidWGS84(DBPoint wgs84) {
        return WGSPoint.isValid(wgs84) && getProjectionID().getWGSBounds().contains(wgs84);
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return projectionDescription;
    }
}
