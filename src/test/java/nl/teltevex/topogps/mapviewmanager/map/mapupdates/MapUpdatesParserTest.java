/*
 * Feeds MapUpdatesParser a plist document built around dict strings and checks the MapUpdateJob
 * list it returns. It checks one complete entry and one entry missing keys.
 */
package nl.teltevex.topogps.mapviewmanager.map.mapupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapUpdatesParserTest {

    private static ArrayList<MapUpdateJob> parse(String dicts) throws Exception {
        // Wraps the dicts in a plist array, since the parser reads a whole document from a stream.
        String plist = "<?xml version=\"1.0\"?><plist version=\"1.0\"><array>" + dicts + "</array></plist>";
        return new MapUpdatesParser().parseWithInputStream(new ByteArrayInputStream(plist.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * The rectangle keys in the order minX, minY, maxX, maxY. minY 2 and maxY 4 show the
     * orientation checked below.
     */
    private static final String RECT = "<key>minX</key><real>1.5</real><key>minY</key><real>2</real>"
            + "<key>maxX</key><real>3</real><key>maxY</key><real>4</real>";

    /** A complete entry is read with its RD rectangle north up; an entry lacking a key fails the whole file. */
    @Test
    public void readsCompleteEntriesAndRejectsIncompleteOnes() throws Exception {
        ArrayList<MapUpdateJob> jobs = parse("<dict><key>mapID</key><integer>19</integer>" + RECT
                + "<key>fromLevel</key><integer>2</integer><key>toLevel</key><integer>5</integer>"
                + "<key>updateDate</key><date>2024-03-01T12:00:00Z</date></dict>");
        assertEquals(1, jobs.size());
        MapUpdateJob job = jobs.get(0);
        assertEquals(19, job.mapID);
        assertEquals(5, job.toLevel);
        // The updateDate string is read as UTC and becomes epoch milliseconds.
        assertEquals(1709294400000L, job.updateDate.getTime());
        // North up: top takes maxY (4) and bottom takes minY (2).
        assertEquals(4, job.getRDRect().top, 0);
        assertEquals(2, job.getRDRect().bottom, 0);

        try {
            // This entry lacks toLevel and updateDate. The parser then throws for the whole file
            // instead of returning the valid entries.
            parse("<dict><key>mapID</key><integer>19</integer>" + RECT + "<key>fromLevel</key><integer>2</integer></dict>");
            fail("incomplete entry accepted");
        } catch (XmlPullParserException expected) {
            // the version is then not recorded as processed
        }
    }
}
