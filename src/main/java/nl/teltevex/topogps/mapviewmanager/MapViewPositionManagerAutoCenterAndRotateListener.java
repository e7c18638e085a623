package nl.teltevex.topogps.mapviewmanager;

/** Hears when MapViewPositionManager switches auto-centre or auto-rotate on or off. */
public interface MapViewPositionManagerAutoCenterAndRotateListener {
    void mapViewManagerDidSetAutoCenterOnLocation(boolean on);
    void mapViewManagerDidSetAutoRotateToDirection(boolean on);
}
