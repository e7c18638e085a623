/*
 * fetchTiles starts a TilePurchaseFetcher on a private single-thread executor, but only for a map
 * that offers tile buying and is not already being fetched. On success its callbacks save the
 * server's list through TileAccessManager, stamp the synchronisation time and tell the listeners;
 * on failure they pass the error on. fetchTilesIfNecessary adds a time check in front, using the
 * same preference TileProductProvider stamps after a purchase.
 */
package nl.teltevex.topogps.purchase.inapp.synchronizer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.boughttable.TileAccessManager;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Synchronises the bought tiles of the tile-buy maps with the tile purchase server: the server's
 * list replaces the stored one. Results arrive on the thread that made this object.
 */
public class TilesFetcher implements TilePurchaseFetcher.Listener {

    /** fetchTilesIfNecessary asks again only when the last synchronisation is older than this. */
    private static final long SYNC_INTERVAL_MS = 24 * 60 * 60 * 1000;

    public interface TilesFetcherListener {
        void didFetchTiles(MapID mapID);

        void didFailFetchingTiles(MapID mapID, TilePurchaseFetcher.TilePurchaseFetcherError error);
    }

    private final Preferences preferences;
    private final TileAccessManager tileAccessManager;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ArrayList<TilesFetcherListener> listeners = new ArrayList<>();
    /**
     * Maps with a request in flight. Both callbacks clear the entry, so a second fetchTiles for
     * the same map is dropped until the first answers.
     */
    private final HashSet<MapID> fetching = new HashSet<>();

    public TilesFetcher(Preferences preferences, TileAccessManager tileAccessManager) {
        this.preferences = preferences;
        this.tileAccessManager = tileAccessManager;
    }

    public void addListener(TilesFetcherListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(TilesFetcherListener listener) {
        listeners.remove(listener);
    }

    public void fetchTilesIfNecessary(MapID mapID) {
        // Example: a last synchronisation 10 hours ago is 36,000,000 ms, below 86,400,000, so
        // nothing is asked.
        if (System.currentTimeMillis() - preferences.getLastTileSynchronisationTime(mapID) < SYNC_INTERVAL_MS) return;
        fetchTiles(mapID);
    }

    public void fetchTiles(MapID mapID) {
        // Maps without tile buying are never asked about.
        if (!mapID.hasTileBuyPossibility() || fetching.contains(mapID)) return;
        fetching.add(mapID);
        executor.execute(new TilePurchaseFetcher(preferences.getDeviceID(), mapID, this));
    }

    @Override
    public void didFetchTiles(MapID mapID, FList<Tile> tiles) {
        fetching.remove(mapID);
        try {
            tileAccessManager.saveBoughtTiles(mapID, tiles);
        } catch (IOException e) {
            // A failed save is reported as an invalid response. The time is not stamped, so the
            // next fetchTilesIfNecessary tries again.
            didFailFetchingTiles(mapID, TilePurchaseFetcher.TilePurchaseFetcherError.INVALID_RESPONSE);
            return;
        }
        preferences.setLastTileSynchronisationTime(mapID, System.currentTimeMillis());
        // Iterating over a copy lets a listener remove itself during the call.
        for (TilesFetcherListener listener : new ArrayList<>(listeners)) listener.didFetchTiles(mapID);
    }

    @Override
    public void didFailFetchingTiles(MapID mapID, TilePurchaseFetcher.TilePurchaseFetcherError error) {
        fetching.remove(mapID);
        for (TilesFetcherListener listener : new ArrayList<>(listeners)) listener.didFailFetchingTiles(mapID, error);
    }
}
