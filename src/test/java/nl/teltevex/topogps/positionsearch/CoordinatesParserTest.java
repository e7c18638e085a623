/*
 * Checks that typed coordinate text is either recognised and converted to a WGS84 point or
 * refused, and that projected input given northing-first is validated after it is reordered. The
 * helper anyWGS runs the input once through prepareForParsing and then through each of the six
 * format parsers, pooling their results. An empty list means no parser accepted the text, and a
 * size of one means exactly one reading survived. Points keep latitude in x and longitude in y
 * throughout.
 */
package nl.teltevex.topogps.positionsearch;

import org.junit.Test;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CoordinatesParserTest {
    private final DisplayCoordinates displayCoordinates = DisplayCoordinates.getInstance();

    /**
     * Every parser that accepts the text adds its points, and readings from different parsers are
     * all kept, so size checks count every reading.
     */
    private static FList<DBPoint> anyWGS(String typed) {
        String s = CoordinatesParser.prepareForParsing(typed);
        FList<DBPoint> all = new FList<>();
        all.addAll(CoordinatesParser.parseWGSdec(s));
        all.addAll(CoordinatesParser.parseWGSdm(s));
        all.addAll(CoordinatesParser.parseWGSdms(s));
        all.addAll(CoordinatesParser.parseUTM(s));
        all.addAll(CoordinatesParser.parseMGRS(s, false));
        all.addAll(CoordinatesParser.parseOSNG(s, false));
        return all;
    }

    /** The job: typed text is recognised and read as a position, or refused. */
    @Test
    public void acceptsTypedCoordinatesAndRejectsOtherText() {
        String typed = "N 52° 09.310' E 5° 23.232'";
        assertEquals(ProjectionID.WGS84_DEGREE_MINUTES, displayCoordinates.projectionID(typed));
        // Degrees and decimal minutes convert as 52 + 9.310/60 = 52.15517 and 5 + 23.232/60 =
        // 5.38720, which the tolerance of 1e-5 matches.
        DBPoint wgs = CoordinatesParser.parseWGSdm(CoordinatesParser.prepareForParsing(typed)).get(0);
        assertEquals(52.15517, wgs.x, 1e-5);
        assertEquals(5.38720, wgs.y, 1e-5);

        // A place name must be refused twice: format detection returns null, and no parser returns
        // a point.
        assertNull(displayCoordinates.projectionID("Amersfoort"));
        assertTrue(anyWGS("Amersfoort").isEmpty());
    }

    @Test
    public void rejectsMalformedCoordinates() {
        assertTrue(anyWGS("N 52° 61.0' E 5° 23.2'").isEmpty());     // 61 minutes
        assertTrue(anyWGS("N 52.1 S 5.3").isEmpty());                 // two latitudes
        assertTrue(anyWGS("91.0 5.0").isEmpty());                     // beyond the pole
        assertTrue(anyWGS("31U FT 633 8098").isEmpty());              // unequal MGRS digits
        assertTrue(anyWGS("31U 663304 1780984").isEmpty());           // northing outside band U
        assertTrue(anyWGS("521552").isEmpty());                       // one number is no position

        // With both hemisphere letters, the longitude-first pair is read as latitude 52.1552 and
        // longitude 5.3872, and only one reading is left.
        assertEquals(1, anyWGS("5.3872E 52.1552N").size());           // longitude first, by its letters
        assertEquals(52.1552, anyWGS("5.3872E 52.1552N").get(0).x, 1e-9);
        assertEquals(52.1552, anyWGS("5.3872 52.1552N").get(0).x, 1e-9);  // latitude by its letter alone
    }

    @Test
    public void northingFirstInputIsCheckedAfterTheSwap() {
        // In SWEREF99TM, northing 6580000 and easting 674000, given in northing-easting order,
        // convert to about 59.33 N, 18.06 E.
        Waypoint stockholm = displayCoordinates.parse(new DBPoint(6580000, 674000), CoordinateOrder.NORTHING_EASTING, ProjectionID.SWEREF99TM);
        assertNotNull(stockholm);
        assertEquals(59.33, stockholm.getPositionWGS().x, 0.01);
        assertEquals(18.06, stockholm.getPositionWGS().y, 0.01);
        // The same two numbers in the opposite order become easting 6580000 after the reorder, and
        // parse returns null for that instead of a point.
        assertNull(displayCoordinates.parse(new DBPoint(674000, 6580000), CoordinateOrder.NORTHING_EASTING, ProjectionID.SWEREF99TM));
    }
}
