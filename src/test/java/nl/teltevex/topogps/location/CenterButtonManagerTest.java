package nl.teltevex.topogps.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.main.screen.addons.dashboard.Dashboard;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanel;
import nl.teltevex.topogps.mapviewmanager.MapViewPositionManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;

@RunWith(RobolectricTestRunner.class)
public class CenterButtonManagerTest {

    @Test
    public void buttonCyclesNormalCenterRotateCenterAndIconFollowsTheFlags() {
        Application app = RuntimeEnvironment.getApplication();
        MapView mapView = new MapView(app, MapSelector.getMapWithID(MapID.OSM), null, 1f, 512, 512);
        MapViewPositionManager positionManager = new MapViewPositionManager(app, mapView);
        Dashboard dashboard = new Dashboard(app, DashboardPanel.Modus.TALL, DisplayCoordinates.getInstance());
        CenterButtonManager manager = new CenterButtonManager(dashboard, positionManager);

        assertEquals(CenterButtonManager.CenterButtonState.NORMAL, manager.getCenterButtonState());
        assertEquals(1, dashboard.getControllerView().getCenterButtonIconType());

        manager.centerButtonPushed();
        assertEquals(CenterButtonManager.CenterButtonState.CENTER, manager.getCenterButtonState());
        assertEquals(3, dashboard.getControllerView().getCenterButtonIconType());

        manager.centerButtonPushed();
        assertEquals(CenterButtonManager.CenterButtonState.ROTATE, manager.getCenterButtonState());
        assertTrue(positionManager.isAutoRotateToDirection());

        manager.centerButtonPushed();
        assertEquals(CenterButtonManager.CenterButtonState.CENTER, manager.getCenterButtonState());
        assertFalse(positionManager.isAutoRotateToDirection());

        // Moving the map by hand switches auto-centre off; the icon follows through the listener.
        positionManager.setAutoCenterOnLocation(false);
        assertEquals(1, dashboard.getControllerView().getCenterButtonIconType());

        // After destroy the manager no longer hears the position manager.
        manager.destroy();
        positionManager.setAutoCenterOnLocation(true);
        assertEquals(1, dashboard.getControllerView().getCenterButtonIconType());
    }
}
