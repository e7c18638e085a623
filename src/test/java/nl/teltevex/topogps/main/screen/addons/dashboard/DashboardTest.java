/*
 * Tests for the dashboard. One drives DashboardPanelManager's panel index, listener and
 * record-time cell, plus the Dashboard's bottom panel, reading cell text from the view tree. The
 * other feeds ToGoDistanceManager a planned route of three points and a position, then checks the
 * remaining distance it reports.
 */
package nl.teltevex.topogps.main.screen.addons.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.tools.functional.FList;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The panel is a child of the manager's view, the cell a child of the panel, and the cell's
     * second child holds the value text.
     */
    private static String value(DashboardPanelManager manager, int panel, int cell) {
        ViewGroup panelView = (ViewGroup) ((ViewGroup) manager.getView()).getChildAt(panel);
        return ((TextView) ((ViewGroup) panelView.getChildAt(cell)).getChildAt(1)).getText().toString();
    }

    @Test
    public void panelsWrapTellTheListenerAndShowRecordValues() {
        Application app = RuntimeEnvironment.getApplication();
        Dashboard dashboard = new Dashboard(app, DashboardPanel.Modus.TALL, DisplayCoordinates.getInstance());
        DashboardPanelManager manager = dashboard.getControllerView().getDashboardPanelManager();
        List<Integer> selected = new ArrayList<>();
        manager.setDashboardPanelListener(selected::add);

        // The asserts show that index 5 lands on 1 and -3 lands on 0. The listener receives each
        // resulting index in order.
        manager.setPanel(5, false);
        assertEquals(1, manager.getActivePanelIndex());
        manager.setPanel(-3, false);
        assertEquals(0, manager.getActivePanelIndex());
        assertEquals(java.util.Arrays.asList(1, 0), selected);

        // 3725 seconds is 1 hour, 2 minutes and 5 seconds, shown as "1:02:05".
        manager.setRecordTime(3725);
        assertEquals("1:02:05", value(manager, DashboardPanelManager.RECORD_PANEL, 0));
        // A missing time, given as NaN, is shown as "-".
        manager.setRecordTime(Double.NaN);
        assertEquals("-", value(manager, DashboardPanelManager.RECORD_PANEL, 0));

        // The menu is bottom panel 2; any other value closes it.
        dashboard.setBottomPanel(2, false);
        assertTrue(dashboard.isMenuOpen());
        dashboard.setBottomPanel(7, false);
        assertFalse(dashboard.isMenuOpen());
    }

    @Test
    public void toGoDistanceRunsFromTheNearestTrackPointToTheEnd() {
        // Three points 0.01 degrees of latitude apart, so b is the middle of the track.
        DBPoint a = new DBPoint(52.0, 5.0), b = new DBPoint(52.01, 5.0), c = new DBPoint(52.02, 5.0);
        RouteTrack track = new RouteTrack(new FList<>(java.util.Arrays.asList(new RouteItem(a), new RouteItem(b), new RouteItem(c))));
        Route route = new Route();
        route.setTracks(new RouteTracks(new FList<>(java.util.Collections.singletonList(track))));

        ToGoDistanceManager manager = new ToGoDistanceManager();
        double[] reported = {0};
        manager.setListener(d -> reported[0] = d);
        manager.setPlanned(route);
        // The listener is given NaN until a position is known.
        assertTrue(Double.isNaN(reported[0]));   // no position yet

        // 52.0101 is closest to b, so the remaining distance is from there to b and then b to c;
        // the a to b part is not counted.
        DBPoint nearB = new DBPoint(52.0101, 5.0);
        manager.updatePosition(nearB);
        assertEquals(Distance.wgs(nearB, b) + Distance.wgs(b, c), reported[0], 1e-9);

        // Clearing the plan reports NaN again.
        manager.setPlanned(null);
        assertTrue(Double.isNaN(reported[0]));
    }
}
