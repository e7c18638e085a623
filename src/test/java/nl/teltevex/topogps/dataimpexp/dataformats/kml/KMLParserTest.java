/*
 * Exercises KMLParser in three ways. The first feeds a whole document and reads the routes,
 * waypoints and styles that a RecordingParserListener collects. The second calls the coordinate
 * parser directly. The third records the order of folder push and pop callbacks against waypoint
 * callbacks. The document-level tests first write the KML to a temporary UTF-8 file.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.kml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.teltevex.topogps.dataimpexp.dataformats.ParserFolderManagerListener;
import nl.teltevex.topogps.dataimpexp.dataformats.RecordingParserListener;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

@RunWith(RobolectricTestRunner.class)
public class KMLParserTest {

    /**
     * Both the listener and the source path are set on the parser before parse is called.
     */
    private RecordingParserListener parse(String kml) throws Exception {
        File file = File.createTempFile("test", ".kml");
        Files.write(file.toPath(), kml.getBytes(StandardCharsets.UTF_8));
        RecordingParserListener listener = new RecordingParserListener();
        KMLParser parser = new KMLParser();
        parser.setListener(listener);
        parser.setSourceFilePath(file);
        parser.parse(file);
        return listener;
    }

    /**
     * Without folders the points of all placemarks go with each route; a gx:Track with a time
     * per coord gets those times and, not being absolute, no altitudes. Icon colors (aabbggrr)
     * become styles; an inline style without an id leaves the shared one alone.
     */
    @Test
    public void withoutFoldersPointsJoinTheTrackRoute() throws Exception {
        RecordingParserListener listener = parse("<kml xmlns:gx=\"http://www.google.com/kml/ext/2.2\"><Document><name>Day</name>"
                + "<Style id=\"blue\"><IconStyle><color>ffff0000</color><scale>2</scale></IconStyle></Style>"
                + "<Placemark><name>Start</name><styleUrl>#blue</styleUrl><Point><altitudeMode>absolute</altitudeMode><coordinates>4.9,52.4,7</coordinates></Point></Placemark>"
                + "<Placemark><name>Ride</name><Style><IconStyle><color>ff00ff00</color></IconStyle></Style><gx:Track><when>2022-06-01T08:00:00Z</when><when>2022-06-01T08:01:00Z</when>"
                + "<gx:coord>4.9 52.4 7</gx:coord><gx:coord>4.91 52.41 8</gx:coord></gx:Track></Placemark>"
                + "</Document></kml>");

        assertEquals(1, listener.routes.size());
        assertEquals(0, listener.waypointTitles.size());
        Route ride = listener.routes.get(0);
        assertEquals("Ride", ride.getTitle());
        RouteItem second = ride.getTracks().getTracks().get(0).getTrackPoints().get(1);
        // gx:coord lists longitude first, so "4.91 52.41 8" gives latitude 52.41 (x) and longitude
        // 4.91 (y).
        assertEquals(52.41, second.getPositionWGS().x, 0);
        assertEquals(4.91, second.getPositionWGS().y, 0);
        assertTrue(Double.isNaN(second.getAltitude()));
        assertEquals(1654070460000L, second.getTimeStamp().getTime());
        assertEquals(1, ride.getWaypoints().size());
        // Start's Point has altitudeMode absolute, so its height 7 is kept, unlike the 8 on the
        // track.
        assertEquals(7.0, ride.getWaypoints().get(0).getAltitude(), 0);
        // styleUrl "#blue" resolves to id "blue", which the listener maps to "app-blue".
        assertEquals("app-blue", ride.getWaypoints().get(0).styleID);
        assertEquals(1, listener.styles.size());
        // ffff0000 read as aabbggrr is alpha ff, blue ff, green 00, red 00, which as an ARGB int
        // is 0xff0000ff. Ride's inline green style has no id and is not reported, so only one
        // style arrives.
        assertEquals(0xff0000ff, listener.styles.get(0).icon.fillColor);
        // Scale 2 is expected to give an icon size of 40.
        assertEquals(40.0, listener.styles.get(0).icon.size, 0);
    }

    @Test
    public void coordinatesAreLonLatAndOneInvalidPointDropsTheGeometry() throws Exception {
        KMLParser parser = new KMLParser();
        // The leading newline and spaces are skipped, and each tuple is lon,lat[,alt]. So
        // "5.1,52.3,10" yields latitude 52.3, and the two-number tuple "6,53" is accepted.
        assertEquals(52.3, parser.parseCoordinateString("\n  5.1,52.3,10 6,53\n").get(0).latitude, 0);
        // A tab separates tuples just as a space does.
        assertEquals(2, parser.parseCoordinateString("5.1,52.3,10\t6,53").size());
        // Latitude 95 is out of range, so the whole list comes back null rather than only that
        // point being dropped.
        assertNull(parser.parseCoordinateString("5.1,52.3 5.1,95"));
    }

    @Test
    public void anEmptyFolderNeitherClosesItsParentNorTakesTheNextPlacemark() throws Exception {
        File file = File.createTempFile("test", ".kml");
        // The folder "Empty" has no content and sits inside "Outer", directly before placemark P.
        Files.write(file.toPath(), ("<kml><Document><Folder><name>Outer</name><Folder><name>Empty</name></Folder>"
                + "<Placemark><name>P</name><Point><coordinates>5,52</coordinates></Point></Placemark>"
                + "</Folder></Document></kml>").getBytes(StandardCharsets.UTF_8));
        FList<String> events = new FList<>();
        KMLParser parser = new KMLParser();
        // Records only the first waypoint title of each batch and never calls super, so the
        // recording lists stay empty.
        parser.setListener(new RecordingParserListener() {
            @Override
            public void parserDidReadWaypoints(FList<Waypoint> waypoints, String title) {
                events.add(waypoints.get(0).getTitle());
            }
        });
        parser.setFolderManagerListener(new ParserFolderManagerListener() {
            @Override
            public void parserDidPushFolder(String name, String description) {
                events.add("push " + name);
            }

            @Override
            public void parserDidPopFolder() {
                events.add("pop");
            }
        });
        parser.parse(file);

        // No push or pop appears for Empty. P is reported while Outer is still open, and Outer is
        // popped once, at its end.
        assertEquals("[push Outer, P, pop]", events.toString());
    }
}
