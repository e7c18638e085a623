/*
 * Builds and owns the in-app purchase objects and wires them together in one place. The
 * constructor's order follows their dependencies: first the catalogue and the stored initial order
 * IDs, then the tile provider and product provider that grant access, then the purchase handler
 * that feeds them. Only after that comes the billing client, which needs that handler as its
 * listener. Store details, restoring, purchase flows and tile purchases all share that one
 * BillingClientManager, so they share one connection and one queue of pending work. It also
 * listens for network changes to fetch store details again.
 */
package nl.teltevex.topogps.purchase.inapp;

import android.content.Context;

import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.inapp.products.AppProductFinder;
import nl.teltevex.topogps.purchase.inapp.products.AppProducts;
import nl.teltevex.topogps.purchase.inapp.provider.AppProductProvider;
import nl.teltevex.topogps.purchase.inapp.provider.NotProvidedPurchases;
import nl.teltevex.topogps.purchase.inapp.provider.PurchasedPurchaseHandler;
import nl.teltevex.topogps.purchase.inapp.provider.TileProductProvider;
import nl.teltevex.topogps.purchase.inapp.storedetails.StoreDetailsManager;
import nl.teltevex.topogps.purchase.inapp.synchronizer.TilesFetcher;
import nl.teltevex.topogps.tools.network.NetworkConnectionListener;

/**
 * The in-app purchase hub: the product catalogue, the store connection, prices, purchase flows,
 * restoring purchases and handing out what was bought.
 */
public class PurchaseManager implements NetworkConnectionListener {

    private final AppProductFinder appProductFinder;
    private final BillingClientManager billingClientManager;
    private final StoreDetailsManager storeDetailsManager;
    /**
     * Created here and passed to the tile product provider, so the provider and this getter share
     * the same instance.
     */
    private final NotProvidedPurchases notProvidedPurchases = new NotProvidedPurchases();
    private final InitialTransactionIdentifiers initialTransactionIdentifiers;
    private final AppProductProvider appProductProvider;
    private final PurchasedPurchaseHandler purchasedPurchaseHandler;
    private final PurchasesRetriever purchasesRetriever;
    private final PurchaseInitiator purchaseInitiator;
    private final TilesFetcher tilesFetcher;

    public PurchaseManager(Context context, MapAccess mapAccess) {
        // One Preferences instance is shared by the tile product provider and the tiles fetcher.
        Preferences preferences = new Preferences(context);
        appProductFinder = new AppProductFinder(new AppProducts());
        initialTransactionIdentifiers = new InitialTransactionIdentifiers(context);
        // The tile provider is built before both of its users: the product provider, which hands
        // it paid tile products, and the tile purchase initiator, which sets the chosen tiles on
        // it.
        TileProductProvider tileProductProvider = new TileProductProvider(preferences, mapAccess.getTileAccessManager(), initialTransactionIdentifiers, notProvidedPurchases);
        appProductProvider = new AppProductProvider(mapAccess, tileProductProvider);
        purchasedPurchaseHandler = new PurchasedPurchaseHandler(appProductFinder, appProductProvider);
        // The handler must exist before the billing client, because the client is created with it
        // as its purchases-updated listener.
        billingClientManager = new BillingClientManager(context, purchasedPurchaseHandler);
        // Gets the catalogue's AppProducts, the same object the finder searches.
        storeDetailsManager = new StoreDetailsManager(billingClientManager, appProductFinder.getAppProducts());
        purchasesRetriever = new PurchasesRetriever(context, billingClientManager, appProductFinder, mapAccess);
        // The tile purchase initiator is created here and reached through
        // getPurchaseInitiator().getTilePurchaseInitiator().
        purchaseInitiator = new PurchaseInitiator(billingClientManager, appProductFinder, new TilePurchaseInitiator(billingClientManager, tileProductProvider));
        tilesFetcher = new TilesFetcher(preferences, mapAccess.getTileAccessManager());
    }

    public AppProductFinder getAppProductFinder() { return appProductFinder; }
    public BillingClientManager getBillingClientManager() { return billingClientManager; }
    public StoreDetailsManager getStoreDetailsManager() { return storeDetailsManager; }
    public NotProvidedPurchases getNotProvidedPurchases() { return notProvidedPurchases; }
    public InitialTransactionIdentifiers getInitialTransactionIdentifiers() { return initialTransactionIdentifiers; }
    public AppProductProvider getAppProductProvider() { return appProductProvider; }
    public PurchasedPurchaseHandler getPurchasedPurchaseHandler() { return purchasedPurchaseHandler; }
    public PurchasesRetriever getPurchasesRetriever() { return purchasesRetriever; }
    public PurchaseInitiator getPurchaseInitiator() { return purchaseInitiator; }
    public TilesFetcher getTilesFetcher() { return tilesFetcher; }

    /** Prices that could not be fetched offline are asked for again once the network is back. */
    @Override
    public void networkConnectionDidChange(boolean hasInternetConnection) {
        // Nothing is done when the connection is lost; requestDetailsIfNecessary decides what
        // still needs fetching.
        if (hasInternetConnection) {
            storeDetailsManager.requestDetailsIfNecessary();
        }
    }
}
