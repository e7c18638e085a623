/*
 * Builds a MainScreen directly, without an activity, from a FixedLayout and the app singleton's
 * managers. It then checks that a released menu key is consumed and leaves the screen's state with
 * the menu open.
 */
package nl.teltevex.topogps.main.screen;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanel;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void menuKeyOpensTheMenu() {
        Application context = RuntimeEnvironment.getApplication();
        TopoGPSApp app = TopoGPSApp.getInstance(context);
        // Apart from the new layout and location connector, each collaborator comes from the
        // single TopoGPSApp instance for the application.
        MainScreen screen = new MainScreen(new FixedLayout(context, true), 1f, DashboardPanel.Modus.TALL, app.getUserData(),
                app.getPreferences(), new LocationServiceConnector(context), app.getMapViewManager(), app.getPurchaseManager(),
                app.getRecordManager(), app.getCameraManager(), app.getNodeNetworkTrackCache(), DisplayCoordinates.getInstance());

        // onKeyUp must return true, meaning the screen handled the menu key.
        assertTrue(screen.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertTrue(screen.getState().isMenuOpen);
        // Called last, after the state has been read.
        screen.destroy();
    }
}
