/*
 * Records a bought tile product as not yet provided and runs a TilePurchaseRegistrar for it on a
 * private single-thread executor, with the tiles set for its map and the map's initial transaction
 * identifiers. The registrar answers through the Listener methods. On success the server's tile
 * list is saved, the chosen tiles and pending purchase are cleared, the synchronisation time
 * shared with TilesFetcher is stamped and listeners are told. setChosenTiles must come before
 * provide for the tiles to be sent.
 */
package nl.teltevex.topogps.purchase.inapp.provider;

import com.android.billingclient.api.Purchase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.boughttable.TileAccessManager;
import nl.teltevex.topogps.purchase.inapp.InitialTransactionIdentifiers;
import nl.teltevex.topogps.purchase.inapp.products.TileProduct;
import nl.teltevex.topogps.purchase.inapp.synchronizer.TilePurchaseRegistrar;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Hands out bought tile products: the purchase and the tiles chosen for it are registered at the
 * tile purchase server, and the tiles the server then reports as bought become accessible. Until
 * the server confirms, the purchase stays among the not-provided purchases.
 */
public class TileProductProvider implements TilePurchaseRegistrar.Listener {

    public interface TileProductProviderListener {
        void didUpdateTileAccessTable(MapID mapID, FList<Tile> tiles);
    }

    private final Preferences preferences;
    private final TileAccessManager tileAccessManager;
    private final InitialTransactionIdentifiers initialTransactionIdentifiers;
    private final NotProvidedPurchases notProvidedPurchases;
    /**
     * Holds one selection per map, and a later setChosenTiles replaces it. It is removed only
     * after a registration for that map succeeds, so a retry reuses the same tiles.
     */
    private final HashMap<MapID, FList<Tile>> chosenTiles = new HashMap<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ArrayList<TileProductProviderListener> listeners = new ArrayList<>();

    public TileProductProvider(Preferences preferences, TileAccessManager tileAccessManager,
                               InitialTransactionIdentifiers initialTransactionIdentifiers, NotProvidedPurchases notProvidedPurchases) {
        this.preferences = preferences;
        this.tileAccessManager = tileAccessManager;
        this.initialTransactionIdentifiers = initialTransactionIdentifiers;
        this.notProvidedPurchases = notProvidedPurchases;
    }

    public void addListener(TileProductProviderListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(TileProductProviderListener listener) {
        listeners.remove(listener);
    }

    /** The tiles the next tile purchase of the map is for. */
    public void setChosenTiles(MapID mapID, FList<Tile> tiles) {
        chosenTiles.put(mapID, tiles);
    }

    public void provide(TileProduct product, Purchase purchase) {
        // Recorded before the request starts, so the purchase stays pending when registration or
        // saving fails.
        notProvidedPurchases.add(purchase);
        // With no selection for the map, an empty tile list is sent.
        FList<Tile> tiles = chosenTiles.get(product.getMapID());
        executor.execute(new TilePurchaseRegistrar(preferences.getDeviceID(), product, purchase,
                tiles != null ? tiles : new FList<>(),
                initialTransactionIdentifiers.getInitialTransactionIdentifiers(product.getMapID()), this));
    }

    @Override
    public void didRegisterTilePurchase(TileProduct product, Purchase purchase, FList<Tile> allBoughtTiles) {
        MapID mapID = product.getMapID();
        try {
            // On a save failure nothing below runs, so the purchase stays not provided and the
            // chosen tiles are kept.
            tileAccessManager.saveBoughtTiles(mapID, allBoughtTiles);
        } catch (IOException e) {
            return;
        }
        // A product without an initial product stores this purchase's order ID as an initial
        // transaction identifier of the map, which later provide calls send along.
        if (product.getInitialProduct() == null) {
            initialTransactionIdentifiers.addInitialTransactionIdentifier(mapID, purchase.getOrderId());
        }
        chosenTiles.remove(mapID);
        notProvidedPurchases.remove(purchase);
        // The answer lists every bought tile, so this counts as a full synchronisation and keeps
        // TilesFetcher.fetchTilesIfNecessary from asking again within its interval.
        preferences.setLastTileSynchronisationTime(mapID, System.currentTimeMillis());
        // Iterates over a copy, so a listener may remove itself while being told.
        for (TileProductProviderListener listener : new ArrayList<>(listeners)) listener.didUpdateTileAccessTable(mapID, allBoughtTiles);
    }

    @Override
    public void didFailRegisteringTilePurchase(TileProduct product, Purchase purchase) {
        // Stays among the not-provided purchases.
    }
}
