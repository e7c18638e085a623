/*
 * Checks WaypointCSVParser by writing CSV text to a temporary UTF-8 file and parsing it with a
 * RecordingParserListener attached. Each test then asserts either on the waypoints that were
 * recorded or on the exception that was thrown.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.teltevex.topogps.dataimpexp.dataformats.RecordingParserListener;

@RunWith(RobolectricTestRunner.class)
public class WaypointCSVParserTest {

    /**
     * setListener comes before parse because the parsed waypoints are handed over through the
     * listener while parsing runs.
     */
    private RecordingParserListener parse(String csv) throws Exception {
        File file = File.createTempFile("test", ".csv");
        Files.write(file.toPath(), csv.getBytes(StandardCharsets.UTF_8));
        RecordingParserListener listener = new RecordingParserListener();
        WaypointCSVParser parser = new WaypointCSVParser();
        parser.setListener(listener);
        parser.parse(file);
        return listener;
    }

    @Test
    public void semicolonFilesTakeDecimalCommasAndQuotedLineBreaks() throws Exception {
        // Covers a byte-order mark ahead of the header, ';' as separator, "52,5" read as 52.5,
        // doubled quotes inside a quoted field giving one quote, a line break kept inside a quoted
        // field, and a trailing blank line that adds no waypoint.
        RecordingParserListener listener = parse("\uFEFFTitle;Latitude;Longitude;Desc\r\n"
                + "\"A \"\"big\"\" rock\";52,5;-4,25;\"line 1\nline 2\"\r\n\r\n");

        assertEquals(1, listener.waypoints.size());
        assertEquals("A \"big\" rock", listener.waypoints.get(0).getTitle());
        // x holds the latitude and y the longitude of the WGS position.
        assertEquals(52.5, listener.waypoints.get(0).getPositionWGS().x, 0);
        assertEquals(-4.25, listener.waypoints.get(0).getPositionWGS().y, 0);
        assertEquals("line 1\nline 2", listener.waypoints.get(0).getDescription());
    }

    @Test
    public void errorsNameTheLineOrTheMissingColumns() throws Exception {
        try {
            parse("name,lat,lon\n\"a\nb\",1,2\nc,x,2\n");
            fail();
        } catch (CSVParserException e) {
            assertEquals(4, e.getLineNumber());
        }
        try {
            parse("name,lat,lon\na,1,2\n\"b,1,2\n");
            fail();
        } catch (CSVParserException e) {
            assertEquals(3, e.getLineNumber());
        }
        try {
            // A header without lat and lon columns makes the parser throw
            // WaypointCSVParserException instead of a line-numbered error.
            parse("name,x,y\na,1,2\n");
            fail();
        } catch (WaypointCSVParserException expected) {
        }
    }
}
