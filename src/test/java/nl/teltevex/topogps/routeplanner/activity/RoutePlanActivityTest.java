/*
 * Opens RoutePlanActivity from the intent that the main menu's plan entry produces, in a fresh
 * test process for each test, and drives it through its centre button, simulated GPS fixes and the
 * place-search screen. openPlanScreen sets the main map before building the activity, then takes
 * the plan screen's own map manager from its private core field. giveFix advances the main looper
 * before and after each simulated location so that throttled requests and callbacks run. The
 * geocoder shadow answers every lookup with one fixed address and records the thread it ran on.
 */
package nl.teltevex.topogps.routeplanner.activity;

import static nl.teltevex.topogps.main.screen.MainMenuEntriesTest.find;
import static nl.teltevex.topogps.main.screen.MainMenuEntriesTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.RequestID;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.positionsearch.RoutePointPositionSearchActivity;

/** The plan screen, opened from the main menu, gets the location fixes; its centre button opens the best map at the fix; its place search adds a place. */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanActivityTest {

    /**
     * These are set only by openPlanScreen, so each test calls it before touching them.
     */
    private RoutePlanActivity plan;
    private MapViewManager planMap;
    private View centreButton;

    @Before
    public void startNewProcess() {
        TestProcess.startNew();
    }

    @Test
    public void centreButtonWaitsForAFixThenOpensTheBestMapThere() {
        Context context = RuntimeEnvironment.getApplication();
        // The permission is granted before the screen opens, so the first click can go straight to
        // waiting for a fix instead of asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        openPlanScreen(MapID.NZ_TOPO);

        centreButton.performClick();
        // Idling runs the work the click posted, so the location_determine text is on screen
        // before the view tree is searched. Without a fix, the map stays on the main map.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(plan.getWindow().getDecorView(), TextView.class, context.getString(R.string.location_determine)));
        assertEquals(MapID.NZ_TOPO, planMap.getBaseLayerManager().getBaseLayerMapID());

        giveFix(context, 47.663, 9.176);
        assertEquals(View.VISIBLE, planMap.getPositionManager().getPositionMarker().getVisibility());

        centreButton.performClick();
        // Once a fix exists, the click switches the base layer to the map covering that position
        // and centres there. x holds latitude and y holds longitude.
        assertEquals(MapID.DE_TOPO, planMap.getBaseLayerManager().getBaseLayerMapID());
        DBPoint centre = planMap.getBaseLayerManager().getMapView().getWGSCenter();
        assertEquals(47.663, centre.x, 1e-6);
        assertEquals(9.176, centre.y, 1e-6);
    }

    @Test
    public void locationPermissionGrantedFromThePlanScreenStartsItsFixes() {
        Context context = RuntimeEnvironment.getApplication();
        openPlanScreen(MapID.JP_TOPO);

        // Without the permission, the click asks for it, using the ordinal of LOCATION_PERMISSION
        // as the request code.
        centreButton.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(plan).getLastRequestedPermission();
        assertEquals(RequestID.LOCATION_PERMISSION.ordinal(), request.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Granting in the shadow only changes the permission state, so the result callback is
        // invoked directly. That call is what lets the screen start receiving fixes.
        plan.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Each fix followed by a click selects the map for the new place: first CH_TOPO, then
        // FI_TOPO, with the centre following the second fix's longitude.
        giveFix(context, 46.948, 7.447);
        centreButton.performClick();
        assertEquals(MapID.CH_TOPO, planMap.getBaseLayerManager().getBaseLayerMapID());
        giveFix(context, 65.846, 24.146);
        centreButton.performClick();
        assertEquals(MapID.FI_TOPO, planMap.getBaseLayerManager().getBaseLayerMapID());
        assertEquals(24.146, planMap.getBaseLayerManager().getMapView().getWGSCenter().y, 1e-6);
    }

    /** Records the thread that the place search looks a name up on, and finds the name at Utrecht. */
    @Implements(Geocoder.class)
    public static class ShadowLookupGeocoder {
        /**
         * This is written on whichever thread runs the lookup and read by the test thread after
         * polling.
         */
        static Thread lookupThread;

        /**
         * The empty constructor keeps the real Geocoder construction from running under the
         * shadow.
         */
        @Implementation
        protected void __constructor__(Context context, Locale locale) {
        }

        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present keeps the search screen from skipping the lookup.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) {
            lookupThread = Thread.currentThread();
            Address address = new Address(Locale.getDefault());
            address.setAddressLine(0, locationName);
            address.setLatitude(52.0907);
            address.setLongitude(5.1214);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShadowLookupGeocoder.class)
    public void placeSearchLooksANameUpOffTheMainThreadAndAddsThePlaceToThePlan() throws Exception {
        openPlanScreen(MapID.NL_TOPO);
        find(plan.getWindow().getDecorView(), RoutePlanSheet.class, null).getSearchBox().performClick();
        // Clicking the search box only starts the search screen for a result. The test builds that
        // activity itself from the started intent.
        Intent searchIntent = shadowOf(plan).getNextStartedActivityForResult().intent;
        RoutePointPositionSearchActivity search = Robolectric.buildActivity(RoutePointPositionSearchActivity.class, searchIntent).setup().get();
        EditText query = find(search.getWindow().getDecorView(), EditText.class, null);
        query.setText("Utrecht");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = find(search.getWindow().getDecorView(), ListView.class, null);
        // The loop polls for up to 200 × 10 ms, about two seconds, idling the main looper each
        // time so a result posted back from the lookup thread reaches the adapter. It stops at the
        // first item.
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotSame(Looper.getMainLooper().getThread(), ShadowLookupGeocoder.lookupThread);

        shadowOf(list).performItemClick(0);
        // Robolectric does not pass results between separately built activities, so the search
        // screen's result intent is handed to the plan screen by hand. One curve point should
        // follow.
        shadowOf(plan).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        assertEquals(1, planMap.getRoutePlanner().getCurvePointCount());
    }

    /** Opens the plan screen from the main menu; the plan map starts on the main map, here one far from the fixes. */
    private void openPlanScreen(MapID mainMap) {
        Intent planIntent = press(R.string.dashboard_plan);
        // The plan map starts from the main map, so the main map has to be set before
        // buildActivity.
        TopoGPSApp.getInstance(RuntimeEnvironment.getApplication()).getMapViewManager().getBaseLayerManager().setBaseLayer(mainMap);
        plan = Robolectric.buildActivity(RoutePlanActivity.class, planIntent).setup().get();
        // The manager is read from the private field named core by reflection, so renaming that
        // field breaks every test here.
        planMap = ((RoutePlanActivityCore) ReflectionHelpers.getField(plan, "core")).getMapViewManager();
        centreButton = find(plan.getWindow().getDecorView(), RoutePlanSheet.class, null).getCenterButton();
    }

    private static void giveFix(Context context, double latitude, double longitude) {
        // Fixes are requested at most once a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix is stamped with the current wall-clock time and elapsed realtime, matching the
        // clocks the receiving code sees.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // simulateLocation hands the fix to the listeners registered with the shadow
        // LocationManager. Idling then runs the callbacks they posted.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
