package nl.teltevex.topogps.mapviewmanager.layers.purchase;

/** Hears when the user changes the selection of tiles to buy. */
public interface TilePurchaseLayerListener {
    void tilePurchaseLayerDidChangeSelection(TilePurchaseLayer tilePurchaseLayer);
}
