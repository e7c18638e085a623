package nl.teltevex.topogps.mapviewmanager.layers.purchase;

import android.content.Context;
import android.view.ViewGroup;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.purchase.inapp.storedetails.StoreDetails;
import nl.teltevex.topogps.purchase.inapp.storedetails.StoreDetailsListener;

/**
 * Keeps the tile-purchase layer of the current base layer: present only on maps that sell tiles,
 * for which the user has no subscription, and when the base-layer manager asks for it.
 */
public class TilePurchaseLayerManager implements StoreDetailsListener {

    private final Context context;
    private final BaseMapAccess mapAccess;
    private TilePurchaseLayer tilePurchaseLayer;
    private TilePurchaseLayerListener listener;
    private StoreDetails storeDetails;

    public TilePurchaseLayerManager(Context context, BaseMapAccess mapAccess) {
        this.context = context;
        this.mapAccess = mapAccess;
    }

    public TilePurchaseLayer getTilePurchaseLayer() {
        return tilePurchaseLayer;
    }

    public void setTilePurchaseLayerListener(TilePurchaseLayerListener listener) {
        this.listener = listener;
    }

    public StoreDetails getStoreDetails() {
        return storeDetails;
    }

    /** Adds the layer to the map view if its map sells tiles and the user has no subscription. */
    public void addTilePurchaseLayerIfNecessary(MapView mapView) {
        if (tilePurchaseLayer != null) return;
        if (!mapView.getMap().getMapID().hasTileBuyPossibility()) return;
        if (mapAccess.hasValidSubscription(mapView.getMap().getMapID())) return;
        tilePurchaseLayer = new TilePurchaseLayer(context, mapView, mapAccess);
        mapView.addView(tilePurchaseLayer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Removes the layer unless tiles are selected in it. */
    public void removeTilePurchaseLayerIfAllowed() {
        if (tilePurchaseLayer == null) return;
        if (tilePurchaseLayer.getSelectedTable().numberOfSwitchedOnTiles() > 0) return;
        removeTilePurchaseLayer();
    }

    public void removeTilePurchaseLayer() {
        if (tilePurchaseLayer == null) return;
        if (tilePurchaseLayer.getParent() instanceof ViewGroup) ((ViewGroup) tilePurchaseLayer.getParent()).removeView(tilePurchaseLayer);
        tilePurchaseLayer = null;
    }

    public boolean mapViewDidPressSingleTap(DBPoint xy, double scale, int level) {
        if (tilePurchaseLayer == null) return false;
        if (!tilePurchaseLayer.toggleTileAt(xy)) return false;
        if (listener != null) listener.tilePurchaseLayerDidChangeSelection(tilePurchaseLayer);
        return true;
    }

    @Override
    public void didUpdateStoreDetails(StoreDetails storeDetails) {
        this.storeDetails = storeDetails;
    }

    public void destroy() {
        removeTilePurchaseLayer();
        listener = null;
    }
}
