/*
 * Feeds geo URI strings to GeoUriIntentProcessor.parse and checks the result. Coordinates come
 * from the path, unless a q= query holds coordinates, which then replace the path and may carry a
 * URL-decoded label in parentheses. Address queries, positions outside the valid ranges and
 * non-geo URIs give null.
 */
package nl.teltevex.topogps.tools.geouri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The forms of geo URIs that other apps send: which position (x = latitude, y = longitude) and
 * label they name, and which name none.
 */
@RunWith(RobolectricTestRunner.class)
public class GeoUriIntentProcessorTest {

    @Test
    public void positionComesFromThePathOrFromAQueryWithALabel() {
        // The ;u= parameter and the ?z= query do not affect the point, and without q= there is no
        // label.
        GeoUriIntentProcessor.GeoPoint plain = GeoUriIntentProcessor.parse("geo:52.0907,5.1214;u=35?z=14");
        assertEquals(52.0907, plain.pointWGS.x, 0);
        assertEquals(5.1214, plain.pointWGS.y, 0);
        assertNull(plain.label);

        // The placeholder path 0,0 is overridden by the q= coordinates, and %20 in the label
        // decodes to a space.
        GeoUriIntentProcessor.GeoPoint labelled = GeoUriIntentProcessor.parse("geo:0,0?q=-41.2865,174.7762(Old%20St%20Paul's)");
        assertEquals(-41.2865, labelled.pointWGS.x, 0);
        assertEquals(174.7762, labelled.pointWGS.y, 0);
        assertEquals("Old St Paul's", labelled.label);
    }

    @Test
    public void addressSearchesAndImpossiblePositionsNameNoPoint() {
        assertNull(GeoUriIntentProcessor.parse("geo:0,0?q=Dam+1+Amsterdam"));
        // Latitude 91 is beyond 90 and longitude 181 is beyond 180, so neither names a point.
        assertNull(GeoUriIntentProcessor.parse("geo:91.0,5.0"));
        assertNull(GeoUriIntentProcessor.parse("geo:52.0,181.0"));
        assertNull(GeoUriIntentProcessor.parse("https://example.org/?q=52,5"));
    }
}
