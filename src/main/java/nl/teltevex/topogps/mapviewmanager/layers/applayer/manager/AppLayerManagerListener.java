/*
 * Callbacks through which an app layer manager reports layers being added or removed, and taps on
 * a layer's points or routes.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPoint;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;
import nl.teltevex.topogps.tools.functional.FList;

/** Hears about app layers added and removed, and taps on their points and routes. */
public interface AppLayerManagerListener {
    void appLayerManagerDidAdd(AppLayerID appLayerID);
    void appLayerManagerDidRemove(AppLayerID appLayerID);
    /**
     * sourceIconView is the marker icon that was pressed for networkPoint.
     */
    boolean appLayerManagerDidPress(MarkerIconView sourceIconView, NetworkPoint networkPoint, AppLayerID appLayerID);
    /**
     * One press can report several routes of the layer at once.
     */
    boolean appLayerManagerDidPressRoutes(FList<Integer> routeIDs, AppLayerID appLayerID);
}
