package nl.teltevex.topogps.dataimpexp.dataformats.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import nl.teltevex.topogps.dataimpexp.dataformats.RecordingParserListener;
import nl.teltevex.topogps.dataimpexp.importing.SuggestedImportProperties;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

@RunWith(RobolectricTestRunner.class)
public class GPXParserTest {

    private RecordingParserListener parse(String gpx, String suggestedTitle) throws Exception {
        File file = File.createTempFile("test", ".gpx");
        Files.write(file.toPath(), gpx.getBytes(StandardCharsets.UTF_8));
        RecordingParserListener listener = new RecordingParserListener();
        GPXParser parser = new GPXParser();
        SuggestedImportProperties properties = new SuggestedImportProperties();
        properties.title = suggestedTitle;
        parser.setSuggestedImportProperties(properties);
        parser.setListener(listener);
        parser.parse(file);
        return listener;
    }

    /**
     * Without metadata and tracks, waypoints come alone under the suggested title; prefixed
     * topogps elements are read even with the prefix undeclared, styles are mapped by the
     * listener, and millisecond times are UTC.
     */
    @Test
    public void waypointsWithoutMetadataKeepStylesAndUtcTimes() throws Exception {
        RecordingParserListener listener = parse("<gpx version=\"1.1\">"
                + "<metadata><extensions><topogps:wptStyle id=\"s1\"><topogps:name>Red</topogps:name>"
                + "<topogps:icon><topogps:type>circle</topogps:type><topogps:fillColor>#80FF0000</topogps:fillColor></topogps:icon>"
                + "</topogps:wptStyle></extensions></metadata>"
                + "<wpt lat=\"-33.5\" lon=\"151.25\"><name>Quay</name><time>2021-03-04T05:06:07.890Z</time>"
                + "<extensions><topogps:styleID>s1</topogps:styleID></extensions></wpt>"
                + "<wpt lat=\"10\" lon=\"20\"><extensions><topogps:styleID>std_circle_red</topogps:styleID></extensions></wpt>"
                + "</gpx>", "Harbour");

        assertEquals(0, listener.routes.size());
        assertEquals("Harbour", listener.waypointTitles.get(0));
        Waypoint quay = listener.waypoints.get(0);
        assertEquals("Quay", quay.getTitle());
        assertEquals(-33.5, quay.getPositionWGS().x, 0);
        assertEquals(151.25, quay.getPositionWGS().y, 0);
        assertEquals(1614834367890L, quay.getCreationDate().getTime());
        assertEquals("app-s1", quay.styleID);
        assertEquals("std_circle_red", listener.waypoints.get(1).styleID);
        WaypointStyle style = listener.styles.get(0);
        assertEquals("Red", style.title);
        assertEquals(0x80FF0000, style.icon.fillColor);
    }

    @Test
    public void metadataNameTitlesWaypointsAndTimeWithOffsetIsDropped() throws Exception {
        RecordingParserListener listener = parse("<gpx><metadata><name>Walks</name></metadata>"
                + "<wpt lat=\"1\" lon=\"2\"><time>2021-03-04T05:06:07+01:00</time></wpt></gpx>", "Harbour");

        assertEquals("Walks", listener.waypointTitles.get(0));
        // Only "Z" times are read; the waypoint keeps its creation time of the import.
        assertTrue(listener.waypoints.get(0).getCreationDate().getTime() > 1700000000000L);
    }
}
