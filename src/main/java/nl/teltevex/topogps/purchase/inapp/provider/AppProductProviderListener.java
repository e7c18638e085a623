package nl.teltevex.topogps.purchase.inapp.provider;

import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

/**
 * Told when a bought product has been handed to the user.
 */
public interface AppProductProviderListener {

    void didProvideMap(MapID mapID);

    void didProvideSubscription(MapID mapID);

    void didProvideAppLayer(AppLayerID appLayerID);
}
