package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum;

import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.ProjCoordinate;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;

/**
 * Shifts latitude/longitude between WGS84 and another datum (points are x = latitude,
 * y = longitude). The Helmert parameters come from the EPSG definitions served by proj4j.
 */
public class DatumTransformation {
    private final BasicCoordinateTransform toDatum;
    private final BasicCoordinateTransform toWGS84;

    public DatumTransformation(DatumID datumID) {
        CRSFactory factory = new CRSFactory();
        CoordinateReferenceSystem wgs84 = factory.createFromName("EPSG:4326");
        CoordinateReferenceSystem datum = factory.createFromName("EPSG:" + datumID.getGeographicEPSGCode());
        this.toDatum = new BasicCoordinateTransform(wgs84, datum);
        this.toWGS84 = new BasicCoordinateTransform(datum, wgs84);
    }

    /** WGS84 latitude/longitude to latitude/longitude on this datum. */
    public synchronized DBPoint latlon(DBPoint wgs84) {
        return apply(toDatum, wgs84);
    }

    /** Latitude/longitude on this datum to WGS84. */
    public synchronized DBPoint wgs84(DBPoint latlon) {
        return apply(toWGS84, latlon);
    }

    private static DBPoint apply(BasicCoordinateTransform transform, DBPoint latlon) {
        ProjCoordinate out = transform.transform(new ProjCoordinate(latlon.y, latlon.x), new ProjCoordinate());
        return new DBPoint(out.y, out.x);
    }
}
