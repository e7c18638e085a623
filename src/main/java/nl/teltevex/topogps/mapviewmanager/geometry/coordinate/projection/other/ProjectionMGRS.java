package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

/**
 * Military Grid Reference System: the UTM zone and band, the 100 km square letters and a 1 m
 * easting and northing within the square, such as "31U FT 63073 80163".
 */
public class ProjectionMGRS extends ProjectionUTM {
    private static final String[] COLUMN_LETTERS = {"STUVWXYZ", "ABCDEFGH", "JKLMNPQR"};
    private static final String ROW_LETTERS = "ABCDEFGHJKLMNPQRSTUV";

    public ProjectionMGRS() {
        super(ProjectionID.MGRS_WORLD);
    }

    public static String toMGRS(DBPoint wgs) {
        int zone = zone(wgs);
        DBPoint utm = toUTM(wgs, zone);
        long e = (long) Math.floor(utm.x);
        long n = (long) Math.floor(utm.y);
        char column = COLUMN_LETTERS[zone % 3].charAt((int) (e / 100000) - 1);
        char row = ROW_LETTERS.charAt((int) ((n / 100000 + (zone % 2 == 0 ? 5 : 0)) % 20));
        return String.format(Locale.US, "%d%c %c%c %05d %05d", zone, band(wgs.x), column, row, e % 100000, n % 100000);
    }

    /**
     * The WGS84 point of an MGRS reference, given the zone, band letter, square letters and the
     * easting and northing in metres within the square; null if the letters do not fit the zone.
     */
    public static DBPoint fromMGRS(int zone, char band, char column, char row, double easting, double northing) {
        int bandIndex = BANDS.indexOf(Character.toUpperCase(band));
        int columnIndex = COLUMN_LETTERS[zone % 3].indexOf(Character.toUpperCase(column));
        int rowIndex = ROW_LETTERS.indexOf(Character.toUpperCase(row));
        if (zone < 1 || zone > 60 || bandIndex < 0 || columnIndex < 0 || rowIndex < 0) return null;
        if (easting < 0 || easting >= 100000 || northing < 0 || northing >= 100000) return null;

        boolean north = bandIndex >= 10;
        double e = (columnIndex + 1) * 100000.0 + easting;
        double n = Math.floorMod(rowIndex - (zone % 2 == 0 ? 5 : 0), 20) * 100000.0 + northing;
        // The row letters repeat every 2000 km: take the first repeat at or above the band's
        // southern edge (its lowest northing is on the central meridian).
        double bandSouth = -80.0 + 8.0 * bandIndex;
        double minNorthing = toUTM(new DBPoint(bandSouth, zone * 6.0 - 183.0), zone).y;
        while (n < minNorthing - 100000.0) n += 2000000.0;
        return fromUTM(zone, north, e, n);
    }

    @Override
    public String formatWGS(DBPoint wgs84) {
        return toMGRS(wgs84);
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return new ProjectionDescription("MGRS", "MGRS", "Military Grid Reference System (MGRS)");
    }
}
