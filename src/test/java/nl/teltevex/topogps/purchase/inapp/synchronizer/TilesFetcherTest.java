/*
 * Checks that TilesFetcher replaces a map's stored bought tiles with the list from the tile
 * server, and keeps them when the server cannot be reached. Each test starts a local
 * MapServerStandIn, points URLConnectionTools at it through a system property, and stores one
 * earlier tile for UK_TOPO so the test can see whether a synchronisation replaces it. Results
 * arrive through the listener as short strings. Fetching completes asynchronously, so the tests
 * poll while idling the main looper.
 */
package nl.teltevex.topogps.purchase.inapp.synchronizer;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.http.URLConnectionTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TilesFetcherTest {

    private MapServerStandIn standIn;
    private Preferences preferences;
    private MapAccess mapAccess;
    private TilesFetcher fetcher;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The server is started before its base URL is read into the property.
        standIn = new MapServerStandIn(0);
        standIn.start();
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, standIn.getBaseURL());
        Context context = RuntimeEnvironment.getApplication();
        preferences = new Preferences(context);
        mapAccess = new MapAccess(context, preferences);
        // The fetcher writes into the same tile access manager that mapAccess reads.
        fetcher = new TilesFetcher(preferences, mapAccess.getTileAccessManager());
        fetcher.addListener(new TilesFetcher.TilesFetcherListener() {
            @Override public void didFetchTiles(MapID mapID) { results.add("fetched " + mapID); }
            @Override public void didFailFetchingTiles(MapID mapID, TilePurchaseFetcher.TilePurchaseFetcherError error) { results.add(error + " " + mapID); }
        });
        FList<Tile> earlier = new FList<>();
        earlier.add(new Tile(5, 6, 3, null, null));
        // One tile from an earlier purchase, so hasPurchased starts out true for UK_TOPO.
        mapAccess.getTileAccessManager().saveBoughtTiles(MapID.UK_TOPO, earlier);
    }

    @After
    public void tearDown() {
        standIn.stop();
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
    }

    /**
     * Waits at most 200 × 25 ms = 5 s, idling the main looper each round so listener callbacks
     * posted there can run, and returns as soon as one result is in. On timeout it returns without
     * failing and leaves the assertions to report the problem.
     */
    private void waitForResult() throws InterruptedException {
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void synchronisingTakesTheServersListOfBoughtTiles() throws Exception {
        fetcher.fetchTiles(MapID.UK_TOPO);
        waitForResult();

        assertEquals("fetched UK_TOPO", results.get(0));
        assertFalse(mapAccess.hasPurchased(MapID.UK_TOPO));   // the stand-in confirms no purchase
        // A successful synchronisation records a time for the map, and it is this time that lets
        // fetchTilesIfNecessary skip the next call.
        assertTrue(preferences.getLastTileSynchronisationTime(MapID.UK_TOPO) > 0);

        results.clear();
        fetcher.fetchTilesIfNecessary(MapID.UK_TOPO);            // just synchronised: not asked again
        fetcher.fetchTiles(MapID.NL_TOPO);                       // not sold in tiles
        // Neither call above may produce a result; the short wait and idle give any stray callback
        // time to arrive before the list is checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());
    }

    @Test
    public void withoutTheServerTheStoredTilesStay() throws Exception {
        // The server is stopped before the fetch, so the request fails and the listener reports
        // NETWORK_ERROR.
        standIn.stop();
        fetcher.fetchTiles(MapID.UK_TOPO);
        waitForResult();

        assertEquals("NETWORK_ERROR UK_TOPO", results.get(0));
        // The earlier tile is kept, and no synchronisation time is stored, so the time stays 0.
        assertTrue(mapAccess.hasPurchased(MapID.UK_TOPO));
        assertEquals(0, preferences.getLastTileSynchronisationTime(MapID.UK_TOPO));
    }
}
