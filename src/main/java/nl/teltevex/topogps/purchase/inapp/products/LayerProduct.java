/*
 * Catalogue entry for an app layer: it pairs a store SKU with the AppLayerID that gets access once
 * bought, and reports type LAYER.
 */
package nl.teltevex.topogps.purchase.inapp.products;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;

/**
 * An app layer (e.g. a node network), bought once.
 */
public class LayerProduct extends AppProduct {

    private final AppLayerID appLayerID;

    public LayerProduct(String sku, AppLayerID appLayerID) {
        super(sku);
        this.appLayerID = appLayerID;
    }

    public AppLayerID getAppLayerID() {
        return appLayerID;
    }

    @Override
    public AppProductType getType() {
        return AppProductType.LAYER;
    }
}
