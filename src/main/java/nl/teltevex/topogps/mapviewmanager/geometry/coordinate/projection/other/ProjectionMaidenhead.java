/*
 * Builds the six-character Maidenhead locator of a WGS84 point. The point is shifted to positive
 * ranges, then split into 20°×10° fields (letters), 2°×1° squares (digits) and 5'×2.5' sub-squares
 * (lower-case letters).
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionDescription;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;

/**
 * The Maidenhead (QTH) locator of a WGS84 point, to the sub-square: for example "JO22ne".
 */
public class ProjectionMaidenhead extends ProjectionWGS84 {

    public ProjectionMaidenhead() {
        super(ProjectionID.MAIDENHEAD);
    }

    public static String locator(DBPoint wgs) {
        // Shift to 0..360 and 0..180, keeping the east and north edges inside the last square.
        double lon = Math.min(wgs.y + 180.0, 360.0 - 1e-9);
        double lat = Math.min(wgs.x + 90.0, 180.0 - 1e-9);
        // Longitude 4.5 and latitude 52.1 become 184.5 and 142.1, giving fields 9 (J) and 14 (O).
        int lonField = (int) (lon / 20.0);
        int latField = (int) (lat / 10.0);
        // The remainders inside the field, 4.5 and 2.1, give squares 2 and 2.
        int lonSquare = (int) ((lon % 20.0) / 2.0);
        int latSquare = (int) (lat % 10.0);
        // Each 2° square holds 24 longitude sub-squares and each 1° square holds 24 latitude
        // sub-squares. The example gives 6 (g) and 2 (c), so the locator is "JO22gc".
        int lonSubSquare = (int) ((lon % 2.0) * 12.0);
        int latSubSquare = (int) ((lat % 1.0) * 24.0);
        return "" + (char) ('A' + lonField) + (char) ('A' + latField) + lonSquare + latSquare
                + (char) ('a' + lonSubSquare) + (char) ('a' + latSubSquare);
    }

    @Override
    public String formatRD(DBPoint wgs, int numberOfDecimals) {
        // numberOfDecimals is ignored because the locator always has the same length.
        return locator(wgs);
    }

    @Override
    public ProjectionDescription getProjectionDescription() {
        return new ProjectionDescription("QTH", "Maidenhead", "Maidenhead locator");
    }
}
