/*
 * Walks the tile purchase path from the map screen. With UK_TOPO as base layer and its tile
 * purchase layer added, taps on the map select tiles, and the buy button on the purchase bar hands
 * those tiles to the tile product provider. The billing library does not complete the purchase
 * here, so the flow ends with the not-completed toast. The handed-over tiles are read back by
 * reflection from the provider's private chosenTiles map.
 */
package nl.teltevex.topogps.purchase.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;

@RunWith(RobolectricTestRunner.class)
public class TilePurchaseInitiatorTest {

    /**
     * A down and an up at the same point, 50 ms apart, form one tap. The main looper is then run
     * for a simulated second, so every task the map view posted for the tap, including delayed
     * ones, executes before the caller checks the selection.
     */
    private static void tap(MapView mapView, float x, float y) {
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given string. isShown
     * skips hidden views with the same label, and null means there was no match.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findByText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void buyOnThePurchaseBarBuysTheSelectedTilesAndEndsUnpaid() {
        // Process state is reset first, so the base layer and purchase layer set below start from
        // their defaults.
        TestProcess.startNew();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TopoGPSApp app = TopoGPSApp.getInstance(activity);
        BaseLayerManager baseLayerManager = app.getMapViewManager().getBaseLayerManager();
        baseLayerManager.setBaseLayer(MapID.UK_TOPO);
        // The assertion below confirms that a tile purchase layer exists for UK_TOPO before any
        // tapping.
        baseLayerManager.addTilePurchaseLayerIfNecessary();
        assertNotNull(baseLayerManager.getTilePurchaseLayerManager().getTilePurchaseLayer());

        // Two taps either side of a tile border (level 4 tiles are 4096 base pixels wide) select two tiles.
        MapView mapView = baseLayerManager.getMapView();
        // The centre x of 4096 * 100 = 409600 lies on a tile border, and y = 409600 + 2048 lies
        // half a tile into a row. Taps 20 screen pixels left and right of the centre therefore
        // land in two neighbouring tiles of the same row.
        mapView.setXYCenter(new DBPoint(4096 * 100, 4096 * 100 + 2048), 0.05);
        tap(mapView, mapView.getWidth() / 2f - 20, mapView.getHeight() / 2f);
        tap(mapView, mapView.getWidth() / 2f + 20, mapView.getHeight() / 2f);
        assertEquals(2, baseLayerManager.getTilePurchaseLayerManager().getTilePurchaseLayer().getSelectedTable().numberOfSwitchedOnTiles());

        // The button is found by its visible label, and idling afterwards runs the purchase start
        // and the resulting toast.
        findByText(activity.getWindow().getDecorView(), activity.getString(R.string.dashboard_buy)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The purchase is for the two selected tiles; the billing stand-in leaves it unpaid.
        HashMap<?, ?> chosenTiles = ReflectionHelpers.getField(app.getPurchaseManager().getAppProductProvider().getTileProductProvider(), "chosenTiles");
        // The two selected tiles were handed over under UK_TOPO.
        assertEquals(2, ((java.util.List<?>) chosenTiles.get(MapID.UK_TOPO)).size());
        assertEquals(activity.getString(R.string.purchase_notCompleted), ShadowToast.getTextOfLatestToast());
    }
}
