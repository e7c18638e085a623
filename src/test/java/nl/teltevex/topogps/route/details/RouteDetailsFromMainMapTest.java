package nl.teltevex.topogps.route.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.cache.CacheTest;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerSource;
import nl.teltevex.topogps.plot.data.PlotVerticalData;
import nl.teltevex.topogps.plot.scrollable.ScrollablePlot;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.profile.BaseProfileActivityParameters;
import nl.teltevex.topogps.route.profile.RouteProfileActivity;
import nl.teltevex.topogps.route.profile.map.ProfileMapHandler;
import nl.teltevex.topogps.route.toposhare.TopoGPSRouteUploadService;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

/** A stored route on the main map, tapped: its details screen, its cache row, its plots and its share dialog. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailsFromMainMapTest {

    private MapServerStandIn standIn;

    @Before
    public void startNewProcess() throws Exception {
        TestProcess.startNew();
        // Port 0 lets the system pick a free port, and getBaseURL then carries the chosen one.
        standIn = new MapServerStandIn(0);
        standIn.start();
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, standIn.getBaseURL());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
        // Clearing the property keeps later tests from being redirected to a stopped server.
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
    }

    /** Stores a climbing route over CacheTest.AREA, shows it on the main map and taps it; returns the details screen. */
    private static ActivityController<RouteDetailsActivity> tapStoredRouteOnMainMap() throws Exception {
        // Offline at the start, so the main map fetches none of the tiles that it shows.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapViewManager mapViewManager = TopoGPSApp.getInstance(main).getMapViewManager();
        MapView mapView = mapViewManager.getBaseLayerManager().getMapView();
        FList<RouteItem> items = new FList<>();
        // The three points are the top-left corner, the centre and the bottom-right corner of
        // CacheTest.AREA, turned from map XY into WGS, so the route spans the whole area whose
        // tiles the cache test counts. The second argument rises 10, 30, 35 along the way.
        items.add(new RouteItem(mapView.getCoordinate().wgsFromXY(new DBPoint(CacheTest.AREA.left, CacheTest.AREA.top)), 10));
        items.add(new RouteItem(mapView.getCoordinate().wgsFromXY(CacheTest.AREA.getCenter()), 30));
        items.add(new RouteItem(mapView.getCoordinate().wgsFromXY(new DBPoint(CacheTest.AREA.right, CacheTest.AREA.bottom)), 35));
        Route route = new Route(true);
        route.setTitle("Climb");
        route.getTracks().addTrack(new RouteTrack(items));
        route.setMetadataTrackInfo();
        // The route is stored before the tap, and try-with-resources closes the cache afterwards.
        try (RouteCache cache = TopoGPSApp.getInstance(main).getUserData().createRouteCache()) {
            cache.save(route);
        }
        // Adding the route to the route manager puts it among the main map's routes, where the tap
        // below can hit it.
        mapViewManager.getRouteManager().addRoute(route);

        // Centring on the middle point puts the route under the screen's centre, which is the
        // point tapped next.
        mapView.setWGSCenter(items.get(1).getPositionWGS());
        Point center = new Point(mapView.getWidth() / 2, mapView.getHeight() / 2);
        mapViewManager.onTap(center, center);
        // The tap starts the details screen from the main activity. Its intent is taken from the
        // shadow, and the set-up controller is returned rather than the activity.
        return Robolectric.buildActivity(RouteDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /**
     * Row positions depend on which rows the route gets, so the tests find a row by its adapter
     * item ID. A missing ID fails the test with an AssertionError.
     */
    private static int position(RouteDetailsActivity details, long rowID) {
        ListView list = details.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItemId(i) == rowID) return i;
        }
        throw new AssertionError("no row " + rowID);
    }

    @Test
    public void cacheRowShowsTheCachedShareOfTheRouteAndDownloadsIt() throws Exception {
        RouteDetailsActivity details = tapStoredRouteOnMainMap().get();
        Cache cache = TopoGPSApp.getInstance(details).getMapViewManager().getBaseLayerManager().getBaseLayerCache();
        cache.setUpdateTileCacheAsynchronously(false);
        // Waits until the cache table is filled, then idles the main looper so the posted UI
        // updates reach the row.
        CacheTest.waitFor(cache::hasFilledCacheTable);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = details.getListView();
        int row = position(details, RouteDetailsRows.CACHE_BUTTON_ROW_ID);
        android.view.View view = list.getAdapter().getView(row, null, list);
        TextView subtitle = view.findViewById(R.id.row_tsb_subtitle);
        Button download = view.findViewById(R.id.row_tsb_button);
        // The device has been offline since the setup, so no tile is cached yet: the row shows 0%,
        // and the download button is still enabled.
        assertEquals(details.getString(R.string.routeDetails_Cached) + ": 0%", subtitle.getText().toString());
        assertTrue(download.isEnabled());

        ConnectivityManager connectivity = details.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        download.performClick();
        // Waits for the population to end, then idles so the subtitle shows the new share.
        CacheTest.waitFor(() -> !cache.isPopulating());
        // 7 of 13 is 53.8%, which is shown as 54%.
        shadowOf(Looper.getMainLooper()).idle();
        // Levels 3-8 are free: 7 of the 13 tiles over the route's area.
        assertEquals(details.getString(R.string.routeDetails_Cached) + ": 54%", subtitle.getText().toString());
    }

    @Test
    public void slopePlotOpensTheRouteProfileWithTheSlopeInItsColour() throws Exception {
        RouteDetailsActivity details = tapStoredRouteOnMainMap().get();
        ListView list = details.getListView();
        // Drops the activities started earlier, so the next check sees only what the row clicks
        // start.
        shadowOf(details).clearNextStartedActivities();
        list.performItemClick(null, 0, 0);                     // the title row opens nothing
        assertNull(shadowOf(details).getNextStartedActivity());
        // Each click passes both the row's position and its ID, as the adapter lists them.
        list.performItemClick(null, position(details, RouteDetailsRows.ALTITUDE_ROW_ID), RouteDetailsRows.ALTITUDE_ROW_ID);
        // The altitude row's intent carries BaseProfileActivityParameters under "parameters", with
        // altitude as the vertical data.
        BaseProfileActivityParameters altitude = shadowOf(details).getNextStartedActivity().getParcelableExtra("parameters");
        assertEquals(PlotVerticalData.ALTITUDE, altitude.dataType.verticalData);
        list.performItemClick(null, position(details, RouteDetailsRows.GRADE_ROW_ID), RouteDetailsRows.GRADE_ROW_ID);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(RouteProfileActivity.class.getName(), intent.getComponent().getClassName());

        // Builds the profile screen from the intent that the grade row started.
        RouteProfileActivity profile = Robolectric.buildActivity(RouteProfileActivity.class, intent).setup().get();
        ScrollablePlot plot = profile.findViewById(R.id.profile_plot);
        // The plot's data is set later, so this loop polls up to 100 times, 10 ms apart, idling
        // the main looper each round: about a second at most.
        for (int i = 0; i < 100 && plot.getPlotData() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(PlotVerticalData.GRADE, plot.getPlotData().getDataType().verticalData);
        // The grade profile is titled with the slope string.
        assertEquals(details.getString(R.string.L_slope), profile.getSupportActionBar().getTitle().toString());
        // Moving the ruler puts a marker on the profile's map, in the plot's colour.
        plot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, plot.getWidth() / 2f, 10, 0));
        // profileMapHandler is private, so it is read through ReflectionHelpers.
        ProfileMapHandler mapHandler = ReflectionHelpers.getField(profile, "profileMapHandler");
        // Only the markers with an UNKNOWN source are kept, and exactly one must remain.
        FList<Marker> markers = mapHandler.getMapViewManager().getBaseLayerManager().getMapView().getMarkerManager().getMarkers()
                .filter(m -> m.getMarkerIdentifier().source == MarkerSource.UNKNOWN);
        assertEquals(1, markers.size());
        assertEquals(plot.getPlotFillColor(), markers.get(0).getIcon().fillColor);
    }

    @Test
    public void shareDialogKeepsTheRouteAndTheRunningUploadWhenTheScreenIsRecreated() throws Exception {
        // The controller is kept, not just its activity, so the screen can be recreated later.
        ActivityController<RouteDetailsActivity> controller = tapStoredRouteOnMainMap();
        Application app = RuntimeEnvironment.getApplication();
        // The upload menu item opens the share dialog, which appears once the main looper is
        // idled.
        shadowOf(controller.get()).clickMenuItem(R.id.route_details_activity_upload);
        shadowOf(Looper.getMainLooper()).idle();
        Button share = dialogView(controller.get()).findViewById(R.id.share_dialog_share_button);
        // Sharing starts TopoGPSRouteUploadService. The loop polls up to 200 times, 10 ms apart,
        // about two seconds, for the started service.
        share.performClick();
        for (int i = 0; i < 200 && shadowOf(app).peekNextStartedService() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TopoGPSRouteUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // recreate destroys and rebuilds the activity, and the dialog is then looked up again by
        // its tag in the new activity.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View dialog = dialogView(controller.get());
        ListView rows = dialog.findViewById(R.id.share_dialog_listview);
        assertEquals(2, rows.getAdapter().getCount());         // the upload row and the route
        // The success broadcast is aimed at this app's package with the default category, as the
        // upload service's result. The share button then reads OK.
        app.sendBroadcast(new Intent(TopoGPSRouteUploadService.BROADCAST_ACTION).setPackage(app.getPackageName())
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(TopoGPSRouteUploadService.BROADCAST_KEY_RESULT, TopoGPSRouteUploadService.SUCCES));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.general_Ok), ((Button) dialog.findViewById(R.id.share_dialog_share_button)).getText().toString());
    }

    private static android.view.View dialogView(RouteDetailsActivity details) {
        // The share dialog is found by the tag "topogpsshare", and requireView throws if the
        // fragment has no view yet.
        return ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("topogpsshare")).requireView();
    }
}
