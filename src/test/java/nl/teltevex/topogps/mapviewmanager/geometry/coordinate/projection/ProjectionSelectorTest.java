/*
 * Checks the projections that ProjectionSelector returns. It covers conversion to and from WGS84,
 * text formatting, the UTM zone and band rules, MGRS and OSNG grid letters, the order of easting
 * and northing, and the valid area of each system. The method names wgs84FromRD and rdFromWGS84
 * serve every projected system here, not only RD. WGS points hold latitude in x and longitude in
 * y; grid points hold easting in x and northing in y.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

import org.junit.Test;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionMGRS;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionOSNG;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionUTM;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProjectionSelectorTest {

    /**
     * The factor 1000 treats Distance.wgs as kilometres, so the assertion demands agreement within
     * one metre.
     */
    private static void assertWithinMetre(DBPoint expectedWGS, DBPoint actualWGS) {
        double metres = Distance.wgs(expectedWGS, actualWGS) * 1000.0;
        assertTrue("off by " + metres + " m", metres < 1.0);
    }

    /**
     * Converts grid to WGS84 and back, and requires each axis to return within one grid unit (one
     * metre).
     */
    private static void assertRoundTrip(ProjectionID id, DBPoint rd) {
        ProjectionBase projection = ProjectionSelector.getProjection(id);
        DBPoint wgs = projection.wgs84FromRD(rd);
        DBPoint back = projection.rdFromWGS84(wgs);
        assertEquals(id + " easting", rd.x, back.x, 1.0);
        assertEquals(id + " northing", rd.y, back.y, 1.0);
    }

    /** The job: a WGS84 position shown in, and read back from, the user's coordinate system. */
    @Test
    public void convertsBetweenWGS84AndProjectedSystems() {
        ProjectionBase rd = ProjectionSelector.getProjection(ProjectionID.RD);
        DBPoint amersfoort = rd.wgs84FromRD(new DBPoint(155000, 463000));
        assertEquals(52.1552, amersfoort.x, 1e-4);
        assertEquals(5.3872, amersfoort.y, 1e-4);
        // RD formats as easting and northing in whole metres, separated by two spaces.
        assertEquals("155000  463000", rd.formatWGS(amersfoort));
        assertEquals("RD  155000  463000", rd.formatWithShortDescriptionRD(new DBPoint(155000, 463000), 0));

        assertRoundTrip(ProjectionID.WGS84_UTM_ZONE_31N, new DBPoint(663304, 5780984));
        assertRoundTrip(ProjectionID.SWITZERLAND_LV95, new DBPoint(2600000, 1200000));
        assertRoundTrip(ProjectionID.OSNG, new DBPoint(529090, 179645));
        // Bern's old observatory is the origin of the Swiss grid.
        assertWithinMetre(new DBPoint(46.9510811, 7.4386372),
                ProjectionSelector.getProjection(ProjectionID.SWITZERLAND_LV95).wgs84FromRD(new DBPoint(2600000, 1200000)));

        // UTM_WORLD adds the zone number and latitude band, here 31U, before the easting and
        // northing.
        assertEquals("31U  663304  5780984", ProjectionSelector.getProjection(ProjectionID.UTM_WORLD).formatWGS(new DBPoint(52.1551744, 5.38720621)));
        // The minutes come from the decimal part times 60: 0.15517° × 60 = 9.310' for latitude and
        // 0.38720° × 60 = 23.232' for longitude.
        assertEquals("N 52° 09.310'  E 5° 23.232'", ProjectionSelector.getProjection(ProjectionID.WGS84_DEGREE_MINUTES).formatWGS(amersfoort));
        // The digits are the position inside the 100 km square. Easting 529090 minus the square's
        // 500000 gives about 29090; 29089 is printed because the WGS input converts to within a
        // metre of it.
        assertEquals("TQ 29089 79645", ProjectionSelector.getProjection(ProjectionID.OSNG).formatWGS(new DBPoint(51.501009, -0.141588)));
    }

    /** NO_TOPO's grid gives back a position in eastern Finnmark, 16 degrees from its meridian, to the centimetre. */
    @Test
    public void shiftedNorwegianGridRoundTripsFarFromItsMeridian() {
        ProjectionBase norway = ProjectionSelector.getProjection(ProjectionID.UTM_NORWAY_SHIFTED);
        DBPoint vardo = new DBPoint(70.370, 31.110);
        double metres = Distance.wgs(vardo, norway.wgs84FromRD(norway.rdFromWGS84(vardo))) * 1000.0;
        // 0.01 m means the round trip must be accurate to the centimetre.
        assertTrue("off by " + metres + " m", metres < 0.01);
    }

    @Test
    public void utmZonesAndBandsFollowTheirEdgesAndExceptions() {
        // The plain rule is floor((lon + 180) / 6) + 1. For 2.999 and 5.999 it gives 31, and for
        // 6.0 it gives 32, because 186 / 6 = 31 exactly.
        assertEquals(31, ProjectionUTM.zone(new DBPoint(52.0, 2.999)));
        assertEquals(31, ProjectionUTM.zone(new DBPoint(52.0, 5.999)));
        assertEquals(32, ProjectionUTM.zone(new DBPoint(52.0, 6.0)));
        // The plain rule gives 31 at 60°N 5°E and 32 at 78°N 10°E; these two asserts expect 32 and
        // 33 instead.
        assertEquals(32, ProjectionUTM.zone(new DBPoint(60.0, 5.0)));   // south-west Norway
        assertEquals(33, ProjectionUTM.zone(new DBPoint(78.0, 10.0)));  // Svalbard
        assertEquals(1, ProjectionUTM.zone(new DBPoint(0.0, -180.0)));
        // At longitude 180, the plain rule gives 61, so the code must keep it at 60.
        assertEquals(60, ProjectionUTM.zone(new DBPoint(0.0, 180.0)));
        // Bands are 8 degrees wide. 84.0 still belongs to X, 0.0 starts N, any negative latitude
        // falls in M, and a latitude above 84 gives the char 0.
        assertEquals('X', ProjectionUTM.band(84.0));
        assertEquals('N', ProjectionUTM.band(0.0));
        assertEquals('M', ProjectionUTM.band(-0.001));
        assertEquals(0, ProjectionUTM.band(84.01));
        // -80.5 is south of the UTM latitude range, so the position is invalid.
        assertFalse(ProjectionSelector.getProjection(ProjectionID.UTM_WORLD).isValidWGS84(new DBPoint(-80.5, 0.0)));
    }

    @Test
    public void gridLettersResolveBackToThePosition() {
        // Southern hemisphere: the MGRS row letters repeat every 2000 km, the band picks the repeat.
        DBPoint sydney = new DBPoint(-33.8688, 151.2093);
        // The first six characters are the zone, the band, a space and the two square letters.
        // Split on single spaces, parts 2 and 3 are the easting and northing.
        String mgrs = ProjectionMGRS.toMGRS(sydney);
        assertEquals("56H LH", mgrs.substring(0, 6));
        String[] parts = mgrs.split(" ");
        assertWithinMetre(sydney, ProjectionMGRS.fromMGRS(56, 'H', 'L', 'H', Double.parseDouble(parts[2]), Double.parseDouble(parts[3])));
        assertEquals(null, ProjectionMGRS.fromMGRS(56, 'H', 'I', 'H', 0, 0));

        // The square origin for HU is (400000, 1100000), which leaves 39000 and 75000 as the
        // digits.
        assertEquals("HU 39000 75000", ProjectionOSNG.gridReference(new DBPoint(439000, 1175000)));
        assertEquals(new DBPoint(400000, 1100000), ProjectionOSNG.squareOrigin('H', 'U'));
        assertEquals(new DBPoint(0, 0), ProjectionOSNG.squareOrigin('S', 'V'));
        // A negative easting lies outside the lettered grid, so the result is null.
        assertEquals(null, ProjectionOSNG.gridReference(new DBPoint(-1, 100)));
    }

    @Test
    public void displayOrderSwapsForNorthingFirstSystems() {
        // SWEREF99TM prints northing first and the REVERSED variant prints easting first. The
        // two-space split lets the parts be compared crosswise.
        DBPoint stockholm = new DBPoint(59.3293, 18.0686);
        ProjectionBase northingFirst = ProjectionSelector.getProjection(ProjectionID.SWEREF99TM);
        ProjectionBase eastingFirst = ProjectionSelector.getProjection(ProjectionID.SWEREF99TM_REVERSED);
        // The converted point still holds easting in x and northing in y; only the text order
        // differs.
        DBPoint en = northingFirst.rdFromWGS84(stockholm);
        assertTrue(en.y > 6000000 && en.x < 1000000);
        String[] n = northingFirst.formatWGS(stockholm).split("  ");
        String[] e = eastingFirst.formatWGS(stockholm).split("  ");
        assertEquals(n[0], e[1]);
        assertEquals(n[1], e[0]);
        assertTrue(Double.parseDouble(n[0]) > 6000000);
    }

    @Test
    public void validityFollowsEachSystemsArea() {
        ProjectionBase rd = ProjectionSelector.getProjection(ProjectionID.RD);
        assertTrue(rd.isValidWGS84(new DBPoint(52.1552, 5.3872)));
        assertFalse(rd.isValidWGS84(new DBPoint(51.5, -0.14)));
        assertTrue(rd.isValidRD(new DBPoint(155000, 463000)));
        // The coordinates are swapped and the northing is pushed up by 1000000, which puts the
        // point well outside the RD area.
        assertFalse(rd.isValidRD(new DBPoint(463000, 155000 + 1000000)));

        ProjectionBase faroe = ProjectionSelector.getProjection(ProjectionID.FAROE_TM);
        assertTrue(faroe.isValidWGS84(new DBPoint(62.01, -6.77)));   // Tórshavn
        assertFalse(faroe.isValidWGS84(new DBPoint(62.3, 5.5)));     // Norwegian coast
    }
}
