package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import android.content.Context;

import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.downloader.AppLayerInstallerListener;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.marker.MarkerSource;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;
import nl.teltevex.topogps.marker.markerview.MarkerIconViewManager;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * The app layers (node networks, route networks) loaded on a map view, in the order they were
 * added, each with its layout settings. Listeners hear about layers added and removed and about
 * taps on the layers' markers (markers with source APPLAYER_MANAGER and the layer's unique ID as
 * parent ID).
 */
public class AppLayerManager implements AppLayerInstallerListener {

    /** Tap radius in screen points. */
    private static final double TAP_RADIUS_IN_POINTS = 22;

    private final Context context;
    private final BaseMapAccess mapAccess;
    private final FList<AppLayerConfiguration> configurations = new FList<>();
    private final ArrayList<AppLayerManagerListener> listeners = new ArrayList<>();
    private MapView mapView;
    private boolean workAsynchronously = true;

    public AppLayerManager(Context context, BaseMapAccess mapAccess) {
        this.context = context;
        this.mapAccess = mapAccess;
    }

    public void addListener(AppLayerManagerListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(AppLayerManagerListener listener) {
        listeners.remove(listener);
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public void setWorkAsynchronously(boolean workAsynchronously) {
        this.workAsynchronously = workAsynchronously;
    }

    /** The markers of the app layers live in the map view's marker manager. */
    public MarkerIconViewManager getMarkerManager() {
        return mapView == null ? null : mapView.getMarkerManager();
    }

    public boolean isLoaded(AppLayerID appLayerID) {
        for (AppLayerConfiguration c : configurations) {
            if (c.appLayerID == appLayerID) return true;
        }
        return false;
    }

    public FList<AppLayerConfiguration> getLoadedAppLayerConfigurations() {
        return new FList<>(configurations);
    }

    public void add(AppLayerConfiguration configuration) {
        add(configuration.appLayerID, configuration.layoutSettings);
    }

    public void add(AppLayerID appLayerID, AppLayerLayoutSettings layoutSettings) {
        if (appLayerID == null || isLoaded(appLayerID)) return;
        configurations.add(new AppLayerConfiguration(appLayerID, layoutSettings == null ? new AppLayerLayoutSettings() : layoutSettings));
        for (AppLayerManagerListener l : new ArrayList<>(listeners)) l.appLayerManagerDidAdd(appLayerID);
    }

    public void remove(AppLayerID appLayerID) {
        for (int i = 0; i < configurations.size(); i++) {
            if (configurations.get(i).appLayerID == appLayerID) {
                configurations.remove(i);
                removeMarkers(appLayerID);
                for (AppLayerManagerListener l : new ArrayList<>(listeners)) l.appLayerManagerDidRemove(appLayerID);
                return;
            }
        }
    }

    public void removeAll() {
        for (AppLayerConfiguration c : new ArrayList<>(configurations)) remove(c.appLayerID);
    }

    private void removeMarkers(AppLayerID appLayerID) {
        if (mapView == null) return;
        mapView.getMarkerManager().removeMarkers(m -> m.getSource() == MarkerSource.APPLAYER_MANAGER
                && StringTools.equals(m.getMarkerIdentifier().parentID, appLayerID.getUniqueID()), true);
    }

    public void willChangeBaseLayer() {
        for (AppLayerConfiguration c : configurations) removeMarkers(c.appLayerID);
    }

    public void didChangeBaseLayer() {
    }

    /** A tap on a marker of a loaded layer goes to the listeners; true when one of them handles it. */
    public boolean mapViewDidPressSingleTapOnIcon(DBPoint xy, double scale, int level) {
        if (mapView == null || configurations.isEmpty()) return false;
        double radius = TAP_RADIUS_IN_POINTS * mapView.getPixelDensity() / scale;
        MarkerIconView view = mapView.getMarkerManager().findClosestActiveIconViewNear(xy, radius,
                v -> v.getMarkerIdentifier().source == MarkerSource.APPLAYER_MANAGER
                        && AppLayerID.createWithUnqiueID(v.getMarkerIdentifier().parentID) != null
                        && isLoaded(AppLayerID.createWithUnqiueID(v.getMarkerIdentifier().parentID)));
        if (view == null) return false;
        AppLayerID appLayerID = AppLayerID.createWithUnqiueID(view.getMarkerIdentifier().parentID);
        for (AppLayerManagerListener l : new ArrayList<>(listeners)) {
            if (l.appLayerManagerDidPress(view, null, appLayerID)) return true;
        }
        return false;
    }

    /** The routes of app layers are not drawn by this manager, so no tap can hit one. */
    public boolean mapViewDidPressSingleTapOnRoute(DBPoint xy, double scale, int level) {
        return false;
    }

    @Override
    public void appLayerInstallerDidInstall(AppLayerID appLayerID) {
        if (mapView != null) mapView.refresh();
    }

    public void destroy() {
        listeners.clear();
        mapView = null;
    }
}
