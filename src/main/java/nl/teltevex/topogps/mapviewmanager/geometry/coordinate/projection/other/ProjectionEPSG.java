/*
 * Projects between latitude/longitude on a datum and easting/northing, with proj4j doing the
 * projection maths. The public constructors resolve a coordinate reference system and work out the
 * allowed x/y rectangle before the private constructor hands it to ProjectionBase. The rectangle
 * comes from sampling the ProjectionID's WGS84 bounds, shifting each sample to the datum and
 * projecting it. Both conversion methods reuse two transform objects held by the instance, and
 * they are synchronized so only one call uses those objects at a time. Points here hold latitude
 * in x and longitude in y, while proj4j expects longitude first, so every call swaps the pair.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other;

import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.Proj4jException;
import org.locationtech.proj4j.ProjCoordinate;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumTransformation;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumTransformationSelector;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;

/**
 * A projection defined by its EPSG code or its proj4 parameters; proj4j does the projection maths
 * between the datum's latitude/longitude and x/y (x = easting, y = northing). The allowed x/y
 * rectangle is the image of the ProjectionID's WGS bounds (unbounded when it has none).
 */
public class ProjectionEPSG extends ProjectionBase {
    /**
     * One factory shared by every instance; ProjectionUTM also uses it to create its zone systems.
     */
    public static final CRSFactory CRS_FACTORY = new CRSFactory();

    private final BasicCoordinateTransform toXY;
    private final BasicCoordinateTransform toLatLon;
    private final ProjectionDescription projectionDescription;
    private final WGSBounds wgsBounds;

    public ProjectionEPSG(ProjectionID projectionID, int epsgCode, DatumID datumID, EllipsoidType ellipsoidType,
                          CoordinateOrder displayCoordinateOrder, boolean interChangedCoordinateOrder,
                          ProjectionDescription projectionDescription) {
        // The name is "EPSG:" followed by the code, so 27700 becomes "EPSG:27700".
        this(projectionID, CRS_FACTORY.createFromName("EPSG:" + epsgCode), datumID, ellipsoidType,
                displayCoordinateOrder, interChangedCoordinateOrder, projectionDescription);
    }

    public ProjectionEPSG(ProjectionID projectionID, CoordinateReferenceSystem crs, DatumID datumID, EllipsoidType ellipsoidType,
                          CoordinateOrder displayCoordinateOrder, boolean interChangedCoordinateOrder,
                          ProjectionDescription projectionDescription) {
        // The bounds are computed inside the this(...) call because Java requires super(...) to
        // come first. The private constructor accepts them ready-made so it can pass them straight
        // to super.
        this(projectionID, crs, datumID, ellipsoidType, displayCoordinateOrder, interChangedCoordinateOrder,
                projectionDescription, projectedBounds(crs, datumID, projectionID.getWGSBounds()));
    }

    private ProjectionEPSG(ProjectionID projectionID, CoordinateReferenceSystem crs, DatumID datumID, EllipsoidType ellipsoidType,
                           CoordinateOrder displayCoordinateOrder, boolean interChangedCoordinateOrder,
                           ProjectionDescription projectionDescription, double[] b) {
        // b holds min x, max x, min y and max y, in the order projectedBounds fills it.
        super(projectionID, datumID, ellipsoidType, b[0], b[1], b[2], b[3], interChangedCoordinateOrder, displayCoordinateOrder);
        // The geographic system uses the CRS's own datum, so these transforms only project. Any
        // shift from WGS84 must happen before rdWithDatumLatLon is called.
        CoordinateReferenceSystem geographic = crs.createGeographic();
        this.toXY = new BasicCoordinateTransform(geographic, crs);
        this.toLatLon = new BasicCoordinateTransform(crs, geographic);
        this.projectionDescription = projectionDescription;
        this.wgsBounds = projectionID.getWGSBounds();
    }

    /**
     * Min/max x and y of the WGS bounds sampled on an 11 x 11 raster.
     */
    private static double[] projectedBounds(CoordinateReferenceSystem crs, DatumID datumID, WGSBounds bounds) {
        double inf = Double.POSITIVE_INFINITY;
        // Without WGS84 bounds the rectangle is unbounded in all four directions.
        if (bounds == null) return new double[]{-inf, inf, -inf, inf};
        BasicCoordinateTransform toXY = new BasicCoordinateTransform(crs.createGeographic(), crs);
        DatumTransformation datumTransformation = DatumTransformationSelector.getDatumTransformation(datumID);
        // The array starts inverted so the first valid sample sets all four values. If no sample
        // is valid, it stays {∞, -∞, ∞, -∞}.
        double[] b = {inf, -inf, inf, -inf};
        // i steps latitude and j steps longitude in tenths, edges included, giving 121 samples.
        // For south 50 and north 54, i = 5 gives latitude 52.
        for (int i = 0; i <= 10; i++) {
            for (int j = 0; j <= 10; j++) {
                DBPoint wgs = new DBPoint(bounds.south_lat + (bounds.north_lat - bounds.south_lat) * i / 10.0,
                        bounds.west_lon + (bounds.east_lon - bounds.west_lon) * j / 10.0);
                // A null transformation means the datum is WGS84, so the sample is projected
                // without a shift.
                DBPoint latlon = datumTransformation == null ? wgs : datumTransformation.latlon(wgs);
                // Longitude goes in as x and latitude as y, matching proj4j's order.
                DBPoint xy = transform(toXY, latlon.y, latlon.x);
                // Samples that DBPoint.isValid rejects are skipped, including the NaN pair that
                // transform returns when proj4j throws.
                if (!DBPoint.isValid(xy)) continue;
                b[0] = Math.min(b[0], xy.x);
                b[1] = Math.max(b[1], xy.x);
                b[2] = Math.min(b[2], xy.y);
                b[3] = Math.max(b[3], xy.y);
            }
        }
        return b;
    }

    /**
     * A Proj4jException is turned into a NaN pair instead of being passed on to the caller.
     */
    private static DBPoint transform(BasicCoordinateTransform transform, double x, double y) {
        try {
            ProjCoordinate out = transform.transform(new ProjCoordinate(x, y), new ProjCoordinate());
            return new DBPoint(out.x, out.y);
        } catch (Proj4jException e) {
            return new DBPoint(Double.NaN, Double.NaN);
        }
    }

    @Override
    public synchronized DBPoint rdWithDatumLatLon(DBPoint datumLatLon) {
        // Latitude and longitude are swapped into proj4j's order. The result holds easting in x
        // and northing in y.
        return transform(toXY, datumLatLon.y, datumLatLon.x);
    }

    @Override
    public synchronized DBPoint datumLatLonWithRD(DBPoint rd) {
        DBPoint lonLat = transform(toLatLon, rd.x, rd.y);
        // proj4j returns longitude in x, so the pair is swapped back to put latitude in x.
        return new DBPoint(lonLat.y, lonLat.x);
    }

    @Override
    public boolean isValidWGS84(DBPoint wgs84) {
        // When the ProjectionID has no WGS84 bounds, every point that WGSPoint.isValid accepts
        // passes.
        return WGSPoint.isValid(wgs84) && (wgsBounds == null || wgsBounds.contains(wgs84));
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return projectionDescription;
    }
}
