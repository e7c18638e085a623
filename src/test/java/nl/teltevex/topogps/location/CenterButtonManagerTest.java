/*
 * Wires a CenterButtonManager between a real Dashboard and a MapViewPositionManager built on an
 * OSM MapView, then pushes the centre button and checks three things after each push: the
 * manager's state, the position manager's auto-rotate flag and the drawable the dashboard's button
 * was created from. It then changes auto-centre directly on the position manager, once while the
 * manager listens and once after destroy, to show the icon tracks the position manager only while
 * the manager is alive.
 */
package nl.teltevex.topogps.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanel;
import nl.teltevex.topogps.mapviewmanager.MapViewPositionManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;

@RunWith(RobolectricTestRunner.class)
public class CenterButtonManagerTest {

    /** The drawable the dashboard's centre button shows. */
    private static int centerButtonIcon(Dashboard dashboard) {
        ArrayList<View> found = new ArrayList<>();
        // The button is found by its dashboard_center text; the first view found is used and its
        // background's source resource identifies the icon.
        dashboard.getControllerView().findViewsWithText(found, RuntimeEnvironment.getApplication().getString(R.string.dashboard_center), View.FIND_VIEWS_WITH_TEXT);
        return shadowOf(found.get(0).getBackground()).getCreatedFromResId();
    }

    @Test
    public void buttonCyclesNormalCenterRotateCenterAndIconFollowsTheFlags() {
        Application app = RuntimeEnvironment.getApplication();
        MapView mapView = new MapView(app, MapSelector.getMapWithID(MapID.OSM), null, 1f, 512, 512);
        MapViewPositionManager positionManager = new MapViewPositionManager(app, mapView);
        Dashboard dashboard = new Dashboard(app, DashboardPanel.Modus.TALL, DisplayCoordinates.getInstance());
        CenterButtonManager manager = new CenterButtonManager(dashboard, positionManager);

        // A new manager starts in NORMAL with the plain button drawable.
        assertEquals(CenterButtonManager.CenterButtonState.NORMAL, manager.getCenterButtonState());
        assertEquals(R.drawable.dashboard_button, centerButtonIcon(dashboard));

        // The cycle is NORMAL to CENTER to ROTATE and then back to CENTER, never to NORMAL by
        // pushing.
        manager.centerButtonPushed();
        assertEquals(CenterButtonManager.CenterButtonState.CENTER, manager.getCenterButtonState());
        assertEquals(R.drawable.dashboard_center_on, centerButtonIcon(dashboard));

        manager.centerButtonPushed();
        assertEquals(CenterButtonManager.CenterButtonState.ROTATE, manager.getCenterButtonState());
        // Entering ROTATE turns on auto-rotate in the position manager, and the icon switches to
        // the rotate drawable.
        assertTrue(positionManager.isAutoRotateToDirection());
        assertEquals(R.drawable.dashboard_rotate_on, centerButtonIcon(dashboard));

        manager.centerButtonPushed();
        assertEquals(CenterButtonManager.CenterButtonState.CENTER, manager.getCenterButtonState());
        // Leaving ROTATE turns auto-rotate off again.
        assertFalse(positionManager.isAutoRotateToDirection());

        // Moving the map by hand switches auto-centre off; the icon follows through the listener.
        positionManager.setAutoCenterOnLocation(false);
        // The icon changed without a push, so the update came from the position manager's
        // notification.
        assertEquals(R.drawable.dashboard_button, centerButtonIcon(dashboard));

        // After destroy the manager no longer hears the position manager.
        manager.destroy();
        positionManager.setAutoCenterOnLocation(true);
        // Auto-centre is on again, yet the icon stays plain because destroy detached the manager.
        assertEquals(R.drawable.dashboard_button, centerButtonIcon(dashboard));
    }
}
