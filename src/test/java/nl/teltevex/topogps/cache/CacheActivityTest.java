/*
 * Drives the cache screen opened from the map's cache label and checks the text it shows in
 * several cases. The base layer cache is replaced while the screen is open, and downloads are then
 * refused, failing or succeeding. The EXAMPLE_HOSTS_REDIRECT system property sends tile requests
 * first to an address where nothing answers, then to a local map server started by the test.
 * @After stops that server and clears the property. Network state is switched through
 * Robolectric's ConnectivityManager shadow, and CacheTest.waitFor idles the main looper until
 * background results arrive.
 */
package nl.teltevex.topogps.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

@RunWith(RobolectricTestRunner.class)
public class CacheActivityTest {

    private MapServerStandIn standIn;

    @After
    public void stopStandIn() {
        standIn.stop();
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
    }

    @Test
    public void downloadsIntoTheReloadedCacheAndTellsProgressAndFailures() throws Exception {
        // The reset is done here because this class has no @Before.
        TestProcess.startNew();
        standIn = new MapServerStandIn(0);
        standIn.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MapViewManager mapViewManager = TopoGPSApp.getInstance(main).getMapViewManager();
        BaseLayerManager baseLayerManager = mapViewManager.getBaseLayerManager();
        // Setting the view bounds to CacheTest.AREA fixes which tiles the screen counts and
        // downloads.
        baseLayerManager.getMapView().setXYBounds(CacheTest.AREA, 1.0);
        mapViewManager.getMapViewAddOns().getCacheLabel().performClick();
        // The cache screen is built from the intent that the label click started.
        CacheActivity activity = Robolectric.buildActivity(CacheActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Views are found by position: the first child is the info text and the second is the
        // download button.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        TextView info = (TextView) layout.getChildAt(0);

        // A map update replaces the cache while the screen is open.
        baseLayerManager.reloadBaseLayerCache();
        Cache cache = baseLayerManager.getBaseLayerCache();
        // The new cache fills its table in the background, so the test waits for it.
        CacheTest.waitFor(cache::hasFilledCacheTable);
        // The replacement cache holds no tiles in view, so the screen shows 0.
        assertEquals(activity.getString(R.string.mapview_cache_cachedInView, 0), info.getText().toString());

        // No network: the download is refused, and the screen says so.
        ShadowConnectivityManager connectivity = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class));
        // A null active network means no connection at all.
        connectivity.setActiveNetworkInfo(null);
        layout.getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.general_no_internet), ShadowToast.getTextOfLatestToast());

        // Wi-Fi, but no tile server answers: the download fails, and the screen says so.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Nothing listens on port 1 of the local host, so every tile request fails.
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, "http://127.0.0.1:1");
        layout.getChildAt(1).performClick();
        CacheTest.waitFor(() -> activity.getString(R.string.general_NetworkError).equals(ShadowToast.getTextOfLatestToast()));

        // With the tile server the free levels are downloaded; the shown share follows at once.
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, standIn.getBaseURL());
        layout.getChildAt(1).performClick();
        // Waits until populating ends before reading the share.
        CacheTest.waitFor(() -> !cache.isPopulating());
        // The fraction times 100, rounded to a whole percentage; a fraction of 7/13 would give 54.
        int percentage = Math.round(100 * cache.percentageCachedInXYrect(baseLayerManager.getMapView().getXYBounds()));
        assertTrue(percentage > 0);
        assertEquals(activity.getString(R.string.mapview_cache_cachedInView, percentage), info.getText().toString());
    }
}
