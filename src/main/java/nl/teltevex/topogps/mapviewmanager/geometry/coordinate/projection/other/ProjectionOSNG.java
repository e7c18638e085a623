package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other;

import java.util.Locale;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;

/**
 * The British National Grid (EPSG:27700), shown as a grid reference with the two 100 km square
 * letters: for example "TQ 30077 80495" for easting 530077, northing 180495.
 */
public class ProjectionOSNG extends ProjectionEPSG {
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTUVWXYZ"; // no I

    public ProjectionOSNG() {
        super(ProjectionID.OSNG, 27700, DatumID.OSGB36, EllipsoidType.AIRY1830, CoordinateOrder.EASTING_NORTHING, false,
                new ProjectionDescription("OSGB", "OSGB", "Ordnance Survey National Grid (GB)"));
    }

    /** The grid reference of an easting and northing, or null outside the 0..700 km by 0..1300 km grid. */
    public static String gridReference(DBPoint en) {
        if (!(en.x >= 0 && en.x < 700000 && en.y >= 0 && en.y < 1300000)) return null;
        int e100k = (int) (en.x / 100000);
        int n100k = (int) (en.y / 100000);
        int l1 = (19 - n100k) - (19 - n100k) % 5 + (e100k + 10) / 5;
        int l2 = (19 - n100k) * 5 % 25 + e100k % 5;
        return String.format(Locale.US, "%c%c %05d %05d", LETTERS.charAt(l1), LETTERS.charAt(l2),
                (long) Math.floor(en.x) % 100000, (long) Math.floor(en.y) % 100000);
    }

    /** Easting and northing of the south-west corner of a 100 km square, or null for unknown letters. */
    public static DBPoint squareOrigin(char letter1, char letter2) {
        int l1 = LETTERS.indexOf(Character.toUpperCase(letter1));
        int l2 = LETTERS.indexOf(Character.toUpperCase(letter2));
        if (l1 < 0 || l2 < 0) return null;
        int e100k = Math.floorMod(l1 - 2, 5) * 5 + l2 % 5;
        int n100k = (19 - (l1 / 5) * 5) - l2 / 5;
        if (e100k < 0 || e100k >= 7 || n100k < 0 || n100k >= 13) return null;
        return new DBPoint(e100k * 100000.0, n100k * 100000.0);
    }

    @Override
    public String formatRD(DBPoint rd, int numberOfDecimals) {
        String reference = gridReference(rd);
        return reference != null ? reference : super.formatRD(rd, numberOfDecimals);
    }
}
