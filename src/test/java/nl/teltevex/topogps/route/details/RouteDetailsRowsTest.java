/*
 * Checks which rows RouteDetailsRows builds for a route with a three-point track, for the same
 * route reversed, and for the route turned into a folder. rowIDs builds a fresh RouteDetailsRows
 * on each call, using the app's map view manager and a metric formatter, and returns the row IDs
 * in order. Because of this, each change to the route is seen by the next call.
 */
package nl.teltevex.topogps.route.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.routeimport.RouteSubtitleCreator;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.tools.functional.FList;

/** The rows of the route details: which appear for a route, a reversed route and a folder. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailsRowsTest {

    private FList<Long> rowIDs(Route route) {
        Context context = RuntimeEnvironment.getApplication();
        RouteDetailsRows rows = new RouteDetailsRows(route, TopoGPSApp.getInstance(context).getMapViewManager(), context,
                new RouteSubtitleCreator(context.getResources()), Formatter.createSystemOfMeasureFormatter(FormatSystemOfMeasurement.METRIC));
        FList<Long> ids = new FList<>();
        for (TableRow row : rows.getRows()) {
            ids.add(row.getID());
        }
        return ids;
    }

    @Test
    public void routeShowsProfilesAndCacheRowFolderOnlyItsTexts() {
        // The title and description give rows 0 and 1. Three points with second values 100, 180
        // and 120 give the profile rows.
        Route route = new Route(true);
        route.setTitle("Hills");
        route.setDescription("Up and down");
        FList<RouteItem> items = new FList<>();
        items.add(new RouteItem(new DBPoint(50.80, 5.90), 100));
        items.add(new RouteItem(new DBPoint(50.81, 5.91), 180));
        items.add(new RouteItem(new DBPoint(50.82, 5.92), 120));
        route.getTracks().addTrack(new RouteTrack(items));

        FList<Long> ids = rowIDs(route);
        assertEquals(Long.valueOf(0), ids.get(0));                                   // title
        assertEquals(Long.valueOf(1), ids.get(1));                                   // description
        // The row ID constants are cast to long to match the collected IDs.
        assertTrue(ids.contains((long) RouteDetailsRows.ALTITUDE_ROW_ID));
        assertTrue(!ids.contains((long) RouteDetailsRows.ELEVATION_ROW_ID));        // altitude wins
        assertTrue(ids.contains((long) RouteDetailsRows.GRADE_ROW_ID));
        assertTrue(ids.contains((long) RouteDetailsRows.CACHE_BUTTON_ROW_ID));

        // Reversed, the route still gets the altitude row.
        route.getSettings().setReverseDirection(true);
        assertTrue(rowIDs(route).contains((long) RouteDetailsRows.ALTITUDE_ROW_ID));

        // As a folder, only the two text rows remain: the title and the description.
        route.setFolder(true);
        assertEquals(2, rowIDs(route).size());
    }
}
