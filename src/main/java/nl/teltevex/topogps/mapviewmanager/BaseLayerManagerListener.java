package nl.teltevex.topogps.mapviewmanager;

/** Hears when BaseLayerManager replaces the base layer (map and map view). */
public interface BaseLayerManagerListener {
    void baseLayerManagerWillChangeBaseLayer();
    void baseLayerManagerDidChangeBaseLayer();
}
