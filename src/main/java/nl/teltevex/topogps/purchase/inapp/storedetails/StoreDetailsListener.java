package nl.teltevex.topogps.purchase.inapp.storedetails;

/**
 * Told when new store details (prices, offers) have arrived.
 */
public interface StoreDetailsListener {

    void didUpdateStoreDetails(StoreDetails storeDetails);
}
