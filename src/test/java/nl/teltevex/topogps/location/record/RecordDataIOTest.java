package nl.teltevex.topogps.location.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;

@RunWith(RobolectricTestRunner.class)
public class RecordDataIOTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void record(RecordDataIO io, int id, RouteItem... items) {
        assertTrue(io.openRecordFileForWriting(id));
        for (RouteItem item : items) {
            assertTrue(io.storeRouteItem(item));
        }
        assertTrue(io.closeRecordFile());
    }

    @Test
    public void recoversTheRecordedTracksAsARoute() throws Exception {
        RecordDataIO io = new RecordDataIO(folder.getRoot());
        RouteItem withHeight = new RouteItem(new DBPoint(52.0, 6.0), 12.5);
        record(io, 0, withHeight, new RouteItem(52.0, 6.1));
        record(io, 1, new RouteItem(51.9, 6.1), new RouteItem(51.8, 5.7));
        // record-3 lies after a gap and is not read
        record(io, 3, new RouteItem(40.0, 6.1));

        Route route = io.recoverRoute(0.0);

        assertEquals(2, route.getTracks().getTracks().size());
        assertEquals(12.5, route.getTracks().getTracks().get(0).getTrackPoints().get(0).getAltitude(), 0);
        double expected = Distance.wgs(new DBPoint(52.0, 6.0), new DBPoint(52.0, 6.1))
                + Distance.wgs(new DBPoint(51.9, 6.1), new DBPoint(51.8, 5.7));
        assertEquals(expected, route.getLength(), 1e-9);
    }
}
