/*
 * Treats WGS84 latitude/longitude as its own projection: the projected point is the lat/lon point
 * itself, so both conversions hand back their argument unchanged. What changes between instances
 * is only the text format, chosen in formatRD by the projection ID given to the constructor.
 * formatWGS goes through the same path. The two static helpers split a signed angle into a
 * hemisphere letter and rounded degree parts.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionBase;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;
import nl.teltevex.topogps.tools.DoubleTools;

/**
 * WGS84 latitude/longitude, shown as decimal degrees (WGS84), degrees and minutes
 * (WGS84_DEGREE_MINUTES) or degrees, minutes and seconds (WGS84_DEGREE_MINUTES_SECONDS).
 * The "projected" point is the WGS point itself (x = latitude, y = longitude).
 */
public class ProjectionWGS84 extends ProjectionBase {

    public ProjectionWGS84(ProjectionID projectionID) {
        // The ±90 and ±180 limits match the latitude (x) and longitude (y) ranges of this identity
        // projection.
        super(projectionID, DatumID.WGS84, EllipsoidType.WGS84, -90.0, 90.0, -180.0, 180.0,
                false, CoordinateOrder.EASTING_NORTHING);
    }

    @Override
    public DBPoint rdWithDatumLatLon(DBPoint datumLatLon) {
        // Returns the same object it was given, not a copy, so caller and result share one point.
        return datumLatLon;
    }

    @Override
    public DBPoint datumLatLonWithRD(DBPoint rd) {
        return rd;
    }

    @Override
    public boolean isValidWGS84(DBPoint wgs84) {
        return WGSPoint.isValid(wgs84);
    }

    @Override
    public String formatRD(DBPoint wgs, int numberOfDecimals) {
        // The three IDs share this class. Any ID other than the two degree/minute ones, including
        // plain WGS84, falls to decimal degrees with a fixed five decimals.
        switch (getProjectionID()) {
            case WGS84_DEGREE_MINUTES:
                // x is latitude, so it gets N/S; y is longitude, so it gets E/W. Two spaces
                // separate the halves.
                return degreesMinutes(wgs.x, 'N', 'S') + "  " + degreesMinutes(wgs.y, 'E', 'W');
            case WGS84_DEGREE_MINUTES_SECONDS:
                return degreesMinutesSeconds(wgs.x, 'N', 'S') + "  " + degreesMinutesSeconds(wgs.y, 'E', 'W');
            default:
                return DoubleTools.roundToString(wgs.x, 5) + " " + DoubleTools.roundToString(wgs.y, 5);
        }
    }

    @Override
    public String formatWGS(DBPoint wgs84) {
        return formatRD(wgs84, 0);
    }

    /** For example 52.155174 gives "N 52° 09.310'". */
    static String degreesMinutes(double value, char positive, char negative) {
        // The angle is rounded once to whole thousandths of a minute before it is split, so the
        // minutes can never show 60.000. For 52.155174 this gives 3129310; degrees = 52 and the
        // remainder is 9310, which gives 9.310. %06.3f pads that to "09.310".
        long thousandthMinutes = Math.round(Math.abs(value) * 60000.0);
        long degrees = thousandthMinutes / 60000;
        double minutes = (thousandthMinutes % 60000) / 1000.0;
        return String.format(Locale.US, "%c %d° %06.3f'", value < 0 ? negative : positive, degrees, minutes);
    }

    /** For example 52.155174 gives "N 52° 09' 18.6\"". */
    static String degreesMinutesSeconds(double value, char positive, char negative) {
        // Same idea in tenths of a second. 52.155174 × 36000 rounds to 1877586, which gives 52
        // degrees and a remainder of 5586. That is 9 minutes (5400), and 186 tenths leaves 18.6
        // seconds.
        long tenthSeconds = Math.round(Math.abs(value) * 36000.0);
        long degrees = tenthSeconds / 36000;
        long minutes = (tenthSeconds % 36000) / 600;
        double seconds = (tenthSeconds % 600) / 10.0;
        return String.format(Locale.US, "%c %d° %02d' %04.1f\"", value < 0 ? negative : positive, degrees, minutes, seconds);
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        // All three IDs report the same description.
        return new ProjectionDescription("WGS84", "WGS84", "WGS84");
    }
}
