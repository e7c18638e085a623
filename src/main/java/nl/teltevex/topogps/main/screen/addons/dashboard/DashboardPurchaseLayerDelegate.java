package nl.teltevex.topogps.main.screen.addons.dashboard;

import android.content.res.Resources;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.layers.purchase.TilePurchaseLayer;
import nl.teltevex.topogps.mapviewmanager.layers.purchase.TilePurchaseLayerListener;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.purchase.inapp.products.AppProductFinder;
import nl.teltevex.topogps.purchase.inapp.provider.NotProvidedPurchases;
import nl.teltevex.topogps.purchase.inapp.storedetails.StoreDetails;
import nl.teltevex.topogps.purchase.inapp.storedetails.StoreDetailsListener;

/**
 * Puts the dashboard in PURCHASE modus while tiles are selected on the tile purchase layer, with
 * the number of selected tiles on the purchase bar; with no selection it goes back to NORMAL.
 */
public class DashboardPurchaseLayerDelegate implements TilePurchaseLayerListener, StoreDetailsListener {

    private final Dashboard dashboard;
    private final BaseMapAccess mapAccess;
    private final AppProductFinder appProductFinder;
    private final NotProvidedPurchases notProvidedPurchases;
    private StoreDetails priceSource = null;

    public DashboardPurchaseLayerDelegate(Dashboard dashboard, BaseMapAccess mapAccess, AppProductFinder appProductFinder, NotProvidedPurchases notProvidedPurchases) {
        this.dashboard = dashboard;
        this.mapAccess = mapAccess;
        this.appProductFinder = appProductFinder;
        this.notProvidedPurchases = notProvidedPurchases;
    }

    /** The store details prices are read from; may be null until the store answered. */
    public void setPriceSource(StoreDetails storeDetails) {
        this.priceSource = storeDetails;
    }

    @Override
    public void didUpdateStoreDetails(StoreDetails storeDetails) {
        setPriceSource(storeDetails);
    }

    @Override
    public void tilePurchaseLayerDidChangeSelection(TilePurchaseLayer tilePurchaseLayer) {
        int selected = tilePurchaseLayer == null ? 0 : tilePurchaseLayer.getSelectedTable().numberOfSwitchedOnTiles();
        if (selected == 0) {
            dashboard.setModus(Dashboard.DashboardModus.NORMAL);
            return;
        }
        Resources res = dashboard.getResources();
        dashboard.setPurchaseText(res.getQuantityString(R.plurals.dashboard_selectedTiles, selected, selected));
        dashboard.setModus(Dashboard.DashboardModus.PURCHASE);
    }
}
