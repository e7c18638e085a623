package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other;

import org.locationtech.proj4j.BasicCoordinateTransform;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.ProjCoordinate;

import java.util.HashMap;
import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;

/**
 * UTM on WGS84 over the whole world (80° S to 84° N): the zone follows from the position,
 * including the Norway and Svalbard exceptions. Shown as "31U  663073  5780163". The x/y point
 * alone does not tell its zone, so datumLatLonWithRD gives NaN; use fromUTM.
 */
public class ProjectionUTM extends ProjectionBase {
    /** Latitude bands from 80° S, 8° each; X spans 72° N to 84° N. */
    static final String BANDS = "CDEFGHJKLMNPQRSTUVWX";

    private static final HashMap<Integer, BasicCoordinateTransform[]> transforms = new HashMap<>();

    public ProjectionUTM(ProjectionID projectionID) {
        super(projectionID, DatumID.WGS84, EllipsoidType.WGS84, 0.0, 1000000.0, 0.0, 10000000.0,
                false, CoordinateOrder.EASTING_NORTHING);
    }

    /** The UTM zone (1..60) of a WGS84 point. */
    public static int zone(DBPoint wgs) {
        double lat = wgs.x;
        double lon = wgs.y;
        if (lat >= 56.0 && lat < 64.0 && lon >= 3.0 && lon < 12.0) return 32;
        if (lat >= 72.0 && lat <= 84.0 && lon >= 0.0 && lon < 42.0) {
            if (lon < 9.0) return 31;
            if (lon < 21.0) return 33;
            if (lon < 33.0) return 35;
            return 37;
        }
        int zone = (int) Math.floor((lon + 180.0) / 6.0) + 1;
        return Math.max(1, Math.min(60, zone));
    }

    /** The latitude band letter, or 0 outside 80° S .. 84° N. */
    public static char band(double lat) {
        if (lat < -80.0 || lat > 84.0) return 0;
        int index = (int) Math.floor((lat + 80.0) / 8.0);
        return BANDS.charAt(Math.min(index, BANDS.length() - 1));
    }

    private static synchronized BasicCoordinateTransform[] transforms(int zone, boolean north) {
        int key = north ? zone : -zone;
        BasicCoordinateTransform[] t = transforms.get(key);
        if (t == null) {
            CoordinateReferenceSystem crs = ProjectionEPSG.CRS_FACTORY.createFromName("EPSG:" + ((north ? 32600 : 32700) + zone));
            CoordinateReferenceSystem geographic = crs.createGeographic();
            t = new BasicCoordinateTransform[]{new BasicCoordinateTransform(geographic, crs), new BasicCoordinateTransform(crs, geographic)};
            transforms.put(key, t);
        }
        return t;
    }

    /** Easting and northing of a WGS84 point in the given zone (southern hemisphere with 10 000 km false northing). */
    public static DBPoint toUTM(DBPoint wgs, int zone) {
        BasicCoordinateTransform t = transforms(zone, wgs.x >= 0)[0];
        synchronized (t) {
            ProjCoordinate out = t.transform(new ProjCoordinate(wgs.y, wgs.x), new ProjCoordinate());
            return new DBPoint(out.x, out.y);
        }
    }

    /** The WGS84 point of an easting and northing in the given zone and hemisphere. */
    public static DBPoint fromUTM(int zone, boolean north, double easting, double northing) {
        BasicCoordinateTransform t = transforms(zone, north)[1];
        synchronized (t) {
            ProjCoordinate out = t.transform(new ProjCoordinate(easting, northing), new ProjCoordinate());
            return new DBPoint(out.y, out.x);
        }
    }

    @Override
    public DBPoint rdWithDatumLatLon(DBPoint datumLatLon) {
        return toUTM(datumLatLon, zone(datumLatLon));
    }

    @Override
    public DBPoint datumLatLonWithRD(DBPoint rd) {
        return new DBPoint(Double.NaN, Double.NaN);
    }

    @Override
    public boolean isValidWGS84(DBPoint wgs84) {
        return WGSPoint.isValid(wgs84) && band(wgs84.x) != 0;
    }

    @Override
    public String formatWGS(DBPoint wgs84) {
        int zone = zone(wgs84);
        DBPoint utm = toUTM(wgs84, zone);
        return String.format(Locale.US, "%d%c  %d  %d", zone, band(wgs84.x), (long) Math.floor(utm.x), (long) Math.floor(utm.y));
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return new ProjectionDescription("UTM", "UTM", "UTM (WGS84)");
    }
}
