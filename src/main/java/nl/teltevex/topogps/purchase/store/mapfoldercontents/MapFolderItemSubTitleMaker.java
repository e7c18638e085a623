package nl.teltevex.topogps.purchase.store.mapfoldercontents;

import android.content.res.Resources;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.purchase.inapp.products.AppProductFinder;
import nl.teltevex.topogps.purchase.inapp.products.MapProduct;
import nl.teltevex.topogps.purchase.inapp.storedetails.Price;
import nl.teltevex.topogps.purchase.inapp.storedetails.StoreDetails;

/**
 * The subtitle of a map in the selector: nothing for a map with full access, otherwise its store
 * price, or "buy part of the map" for a map sold in sections.
 */
public class MapFolderItemSubTitleMaker {

    private final Resources r;
    private final BaseMapAccess mapAccess;
    private final AppProductFinder appProductFinder;
    private final StoreDetails storeDetails;

    public MapFolderItemSubTitleMaker(Resources r, BaseMapAccess mapAccess, AppProductFinder appProductFinder, StoreDetails storeDetails) {
        this.r = r;
        this.mapAccess = mapAccess;
        this.appProductFinder = appProductFinder;
        this.storeDetails = storeDetails;
    }

    public String getSubTitle(MapID mapID) {
        if (mapAccess.hasAccess(mapID)) return null;
        MapProduct product = appProductFinder.getMapProduct(mapID);
        if (product != null) {
            Price price = storeDetails.getPrice(product);
            if (price != null) return price.getFormattedPrice();
        }
        if (mapID.hasTileBuyPossibility()) return r.getString(R.string.mapBuy_buyPartOfMap);
        return null;
    }
}
