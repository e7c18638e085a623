package nl.teltevex.topogps.mapviewmanager;

/** The events MapViewManager reports (see its class comment). */
public interface MapViewManagerListener {
    void mapViewManagerWillChangeBaseLayer();
    void mapViewManagerDidChangeBaseLayer();
    void mapViewManagerDidChangeCenter();
    void mapViewManagerDidPressPositionMarker();
}
