/*
 * Loads routes from the network database that NetworkTestDatabase writes and checks the title,
 * author, description, track geometry and elevation source, the split into tracks when line
 * strings do not meet, and the null results for unknown or malformed IDs.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.mapviewmanager.dem.DEMSourceID;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteKind;
import nl.teltevex.topogps.route.track.RouteTrack;

@RunWith(RobolectricTestRunner.class)
public class AppLayerRouteLoaderTest {

    /**
     * Route 5 of the layer's database becomes one track V1-V2-V3-V4, line string 3 followed
     * backwards, with the source's author, the toll note and the elevation model; route 6, whose
     * line strings do not meet, becomes two tracks; unknown routes and layers give null.
     */
    @Test
    public void loadsARouteFromTheLayerDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // create deletes any earlier file first, so the loader reads only this test's data.
        NetworkTestDatabase.create(context);
        AppLayerRouteLoader loader = new AppLayerRouteLoader(context);

        // The string has the form "layer,route". Route 5 loads under "2", while "1,5" gives null,
        // so 2 selects the layer this database was written for.
        Route route = loader.loadRoute("2,5");
        assertEquals("Square", route.getTitle());
        assertEquals(RouteKind.APP_LAYER, route.kind);
        assertEquals("Cycling board", route.author.name);
        assertTrue(route.getDescription().startsWith("Around the park\n\nToll road"));
        assertEquals(1, route.getTracks().getTracks().size());
        RouteTrack track = route.getTracks().getTracks().get(0);
        // The three line strings hold 3, 3 and 2 points, and 3 + 3 + 2 = 8, so the shared vertices
        // are kept each time they appear.
        assertEquals(8, track.getTrackPoints().size());
        // The last point is V4 (52.01, 5.00) only because line string 3 is read backwards, from V3
        // to V4.
        assertEquals(52.01, track.getTrackPoints().getLast().getPositionWGS().x, 1e-9);
        assertEquals(5.00, track.getTrackPoints().getLast().getPositionWGS().y, 1e-9);
        // The altitude 1 is the third field of the first point of line string 1.
        assertEquals(1.0, track.getTrackPoints().get(0).getAltitude(), 1e-9);
        // The line strings store DEM source id 2, which the loader is expected to report as SRTM.
        assertEquals(DEMSourceID.SRTM, route.getTracks().getElevationDataSources().get(0));
        assertEquals("Cycling board", route.getTracks().getTrackDataSources().get(0).title);

        // Route 6 stores its IDs as "[1, 3]", so this also checks the bracketed list format. The
        // two line strings share no vertex, so they become two tracks.
        assertEquals(2, loader.loadRoute(NetworkTestDatabase.LAYER, 6).getTracks().getTracks().size());
        assertNull(loader.loadRoute("2,7"));
        assertNull(loader.loadRoute("1,5"));
        // An ID without a route part gives null.
        assertNull(loader.loadRoute("2"));
    }
}
