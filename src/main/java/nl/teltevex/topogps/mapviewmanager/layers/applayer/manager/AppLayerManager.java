/*
 * Keeps the app layers loaded on one map view and draws each from its installed network database:
 * its line strings as one RoutePath recorded in paths, and its points as markers in the map view's
 * marker manager. add and remove keep configurations, drawing and listener calls in step.
 * willChangeBaseLayer and didChangeBaseLayer must run as a pair around a map change. The tap
 * handlers find the marker or line that was hit, read it from the database and offer it to
 * listeners until one returns true.
 */
package nl.teltevex.topogps.mapviewmanager.layers.applayer.manager;

import android.content.Context;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.database.NetworkDatabase;
import nl.teltevex.topogps.mapviewmanager.geometry.database.daos.NetworkLineStringDAO;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkLineString;
import nl.teltevex.topogps.mapviewmanager.geometry.database.entities.NetworkPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.elementary.Distance;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerSelector;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.downloader.AppLayerInstallerListener;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.marker.MarkerIcon;
import nl.teltevex.topogps.marker.MarkerIconKind;
import nl.teltevex.topogps.marker.MarkerIconType;
import nl.teltevex.topogps.marker.MarkerIdentifier;
import nl.teltevex.topogps.marker.MarkerSource;
import nl.teltevex.topogps.marker.MarkerStackPosition;
import nl.teltevex.topogps.marker.markerview.MarkerIconView;
import nl.teltevex.topogps.marker.markerview.MarkerIconViewManager;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.route.RoutePath;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;

/**
 * The app layers (node networks, route networks) loaded on a map view, in the order they were
 * added, each with its layout settings. A layer whose database is installed is drawn on the map
 * view: its line strings as one path and a marker on each of its points (source APPLAYER_MANAGER,
 * the layer's unique ID as parent ID, the point's index as LID). Listeners hear about layers added
 * and removed and about taps on the layers' points and lines.
 */
public class AppLayerManager implements AppLayerInstallerListener {

    /** Tap radius in screen points. */
    private static final double TAP_RADIUS_IN_POINTS = 22;

    /**
     * Needed only to build the MarkerIconView passed to listeners for taps on lines.
     */
    private final Context context;
    private final BaseMapAccess mapAccess;
    /**
     * Kept in the order added, with at most one entry per AppLayerID, since add skips an ID that
     * is already loaded.
     */
    private final FList<AppLayerConfiguration> configurations = new FList<>();
    private final ArrayList<AppLayerManagerListener> listeners = new ArrayList<>();
    private final AppLayerDatabaseManager databaseManager;
    /**
     * One path per layer currently drawn; a loaded layer has no entry when a missing map view, an
     * incompatible map or a missing database kept it from being drawn.
     */
    private final FMap<AppLayerID, RoutePath> paths = new FMap<>();
    /**
     * Null before setMapView and after destroy; every method that draws or hit-tests returns early
     * while it is null.
     */
    private MapView mapView;
    private boolean workAsynchronously = true;

    public AppLayerManager(Context context, BaseMapAccess mapAccess) {
        this.context = context;
        this.mapAccess = mapAccess;
        this.databaseManager = new AppLayerDatabaseManager(context);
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
        // Callers get a new FList built from the configurations, not the list that add and remove
        // change.
        return new FList<>(configurations);
    }

    public void add(AppLayerConfiguration configuration) {
        add(configuration.appLayerID, configuration.layoutSettings);
    }

    public void add(AppLayerID appLayerID, AppLayerLayoutSettings layoutSettings) {
        // A null ID, or one already loaded, is ignored without drawing or listener calls.
        if (appLayerID == null || isLoaded(appLayerID)) return;
        // A null layout falls back to the default settings.
        configurations.add(new AppLayerConfiguration(appLayerID, layoutSettings == null ? new AppLayerLayoutSettings() : layoutSettings));
        // The layer counts as loaded even when draw draws nothing, so it is drawn later once its
        // database is installed or the map changes to a compatible one.
        draw(configurations.getLast());
        // Listeners are called on a copy, so a callback may add or remove listeners without
        // disturbing the loop.
        for (AppLayerManagerListener l : new ArrayList<>(listeners)) l.appLayerManagerDidAdd(appLayerID);
    }

    public void remove(AppLayerID appLayerID) {
        for (int i = 0; i < configurations.size(); i++) {
            if (configurations.get(i).appLayerID == appLayerID) {
                configurations.remove(i);
                removeDrawing(appLayerID);
                for (AppLayerManagerListener l : new ArrayList<>(listeners)) l.appLayerManagerDidRemove(appLayerID);
                return;
            }
        }
    }

    public void removeAll() {
        // Iterates over a copy because remove deletes from configurations while the loop runs.
        for (AppLayerConfiguration c : new ArrayList<>(configurations)) remove(c.appLayerID);
    }

    private void removeDrawing(AppLayerID appLayerID) {
        if (mapView == null) return;
        // Taking the entry out of paths means a second call finds no path left to remove.
        RoutePath path = paths.remove(appLayerID);
        if (path != null) mapView.getPathLayer().removePath(path);
        // Markers are matched by source and by a parent ID equal to the layer's unique ID, the
        // same fields draw sets.
        mapView.getMarkerManager().removeMarkers(m -> m.getSource() == MarkerSource.APPLAYER_MANAGER
                && StringTools.equals(m.getMarkerIdentifier().parentID, appLayerID.getUniqueID()), true);
    }

    /**
     * The configurations are kept, so didChangeBaseLayer can redraw them in the new map's
     * coordinates.
     */
    public void willChangeBaseLayer() {
        for (AppLayerConfiguration c : configurations) removeDrawing(c.appLayerID);
    }

    public void didChangeBaseLayer() {
        // draw adds a new path and new markers without removing old ones, so without
        // willChangeBaseLayer first a layer would end up drawn twice.
        for (AppLayerConfiguration c : configurations) draw(c);
    }

    /** Draws the layer's line strings and points when its database is installed and the map is one it is drawn on. */
    private void draw(AppLayerConfiguration configuration) {
        FList<MapID> compatibleMapIDs = AppLayerSelector.getLayer(configuration.appLayerID).getCompatibleMapIDs();
        // A null compatible-map list means the layer may be drawn on every map; a node network, by
        // contrast, draws nothing on a map outside its list.
        if (mapView == null || (compatibleMapIDs != null && !compatibleMapIDs.contains(mapView.getMap().getMapID()))) return;
        NetworkDatabase database = openDatabase(configuration.appLayerID);
        // Without an installed database nothing is drawn and no entry is made in paths.
        if (database == null) return;
        AppLayerLayout layout = new AppLayerLayout(configuration.appLayerID, configuration.layoutSettings);
        RoutePath path = new RoutePath(mapView.getMap(), mapView.getPixelDensity(), false, false,
                FormatSystemOfMeasurement.METRIC, AngleFormat.DEGREES, configuration.appLayerID.getUniqueID(), null);
        path.setColor(layout.getMarkerIconStrokeColor());
        // Each line string becomes its own sub-path between startPath and finishPath; line strings
        // without geometry are skipped.
        for (NetworkLineString lineString : database.getNetworkLineStringDAO().getAll()) {
            if (lineString.getLineString() == null) continue;
            path.startPath(0);
            for (DBPoint wgs : lineString.getLineString().getPoints()) path.addPointToPath(wgs);
            path.finishPath();
        }
        FList<Marker> markers = new FList<>();
        for (NetworkPoint networkPoint : database.getNetworkPointDAO().getAll()) {
            MarkerIdentifier identifier = new MarkerIdentifier(MarkerSource.APPLAYER_MANAGER);
            identifier.parentID = configuration.appLayerID.getUniqueID();
            // Using the point's index as LID lets mapViewDidPressSingleTapOnIcon reload the full
            // point on a tap.
            identifier.LID = networkPoint.index;
            MarkerIcon icon = new MarkerIcon();
            icon.kind = new MarkerIconKind(MarkerIconType.NETWORK_NODE);
            icon.kind.label = networkPoint.title;
            icon.strokeColor = layout.getMarkerIconStrokeColor();
            icon.fillColor = layout.getMarkerIconFillColor();
            Marker marker = new Marker(identifier);
            marker.setIcon(icon);
            // Marker positions are map xy values converted from WGS and so depend on the current
            // map, which is why a base-layer change needs a redraw.
            marker.set_xy(mapView.getCoordinate().xyFromWGS(networkPoint.getWGS()));
            markers.add(marker);
        }
        // All the data has been read by now, so the database is closed before anything is handed
        // to the map view.
        database.close();
        paths.put(configuration.appLayerID, path);
        mapView.getPathLayer().addRoutePath(path);
        mapView.getMarkerManager().addMarkers(markers, true, MarkerStackPosition.BOTTOM);
    }

    private NetworkDatabase openDatabase(AppLayerID appLayerID) {
        try {
            return databaseManager.getNetworkDatabase(appLayerID, "applayermanager");
        } catch (FileNotFoundException exception) {
            return null;
        }
    }

    /** A tap on a marker of a loaded layer goes to the listeners; true when one of them handles it. */
    public boolean mapViewDidPressSingleTapOnIcon(DBPoint xy, double scale, int level) {
        if (mapView == null || configurations.isEmpty()) return false;
        // The tap radius in xy units grows with pixel density and shrinks with scale: density 2
        // and scale 4 give 22 × 2 / 4 = 11.
        double radius = TAP_RADIUS_IN_POINTS * mapView.getPixelDensity() / scale;
        // Only markers of this manager whose parent ID names an AppLayerID that is still loaded
        // qualify.
        MarkerIconView view = mapView.getMarkerManager().findClosestActiveIconViewNear(xy, radius,
                v -> v.getMarkerIdentifier().source == MarkerSource.APPLAYER_MANAGER
                        && AppLayerID.createWithUnqiueID(v.getMarkerIdentifier().parentID) != null
                        && isLoaded(AppLayerID.createWithUnqiueID(v.getMarkerIdentifier().parentID)));
        if (view == null) return false;
        AppLayerID appLayerID = AppLayerID.createWithUnqiueID(view.getMarkerIdentifier().parentID);
        NetworkDatabase database = openDatabase(appLayerID);
        if (database == null) return false;
        // The database is opened again because the marker keeps only the layer ID and the point
        // index.
        NetworkPoint networkPoint = database.getNetworkPointDAO().loadNetworkPointWithIndex(view.getMarkerIdentifier().LID);
        database.close();
        if (networkPoint == null) return false;
        // Listeners are asked in the order they were added; the first to return true ends the
        // search.
        for (AppLayerManagerListener l : new ArrayList<>(listeners)) {
            if (l.appLayerManagerDidPress(view, networkPoint, appLayerID)) return true;
        }
        return false;
    }

    /**
     * A tap on a drawn line of a loaded layer goes to the listeners twice over: first as a press on
     * a point (of no point type) at the tapped spot of the nearest line string, then as a press on
     * the layer's routes that follow that line string. True when one of them handles it.
     */
    public boolean mapViewDidPressSingleTapOnRoute(DBPoint xy, double scale, int level) {
        if (mapView == null) return false;
        double radius = TAP_RADIUS_IN_POINTS * mapView.getPixelDensity() / scale;
        for (AppLayerConfiguration c : configurations) {
            RoutePath path = paths.get(c.appLayerID);
            // A layer's database is opened only when the layer has a drawn path whose distanceTo
            // the tap is below the radius; other layers are skipped.
            NetworkDatabase database = path == null || path.distanceTo(xy) >= radius ? null : openDatabase(c.appLayerID);
            if (database == null) continue;
            DBPoint wgs = mapView.getCoordinate().wgsFromXY(xy);
            // The xy radius is converted for the line-string search by measuring the WGS distance
            // from the tap to the point shifted by radius along x.
            double radiusInKM = Distance.wgs(wgs, mapView.getCoordinate().wgsFromXY(new DBPoint(xy.x + radius, xy.y)));
            NetworkLineString lineString = database.getNetworkLineStringDAO().findNearestLineString(wgs, radiusInKM, radiusInKM);
            // Route indices are fetched before close, while the database is still open.
            FList<Integer> routeIndices = lineString == null ? null : database.getNetworkRouteDAO().findRouteIndicesWithLineString(lineString.index);
            database.close();
            if (lineString == null || lineString.getLineString() == null) continue;
            NetworkPoint spot = new NetworkPoint();
            spot.type = -1; // no NetworkPointType: a spot on a line, not a node
            spot.lineStringID = lineString.index;
            // The reported spot is the point on the found line string closest to the tap, not the
            // tap itself.
            DBPoint spotWGS = NetworkLineStringDAO.closestPointOnLine(lineString.getLineString().getPoints(), wgs).first;
            spot.lat = spotWGS.x;
            spot.lon = spotWGS.y;
            // No marker exists at a spot on a line, so a new MarkerIconView with an empty kind,
            // placed at the spot, is passed as the pressed view.
            MarkerIconView sender = new MarkerIconView(context, mapView.getPixelDensity());
            sender.setKind(new MarkerIconKind());
            sender.set_xy(mapView.getCoordinate().xyFromWGS(spotWGS));
            for (AppLayerManagerListener l : new ArrayList<>(listeners)) {
                if (l.appLayerManagerDidPress(sender, spot, c.appLayerID)) return true;
            }
            // The routes running along that line string are offered only when no listener takes
            // the spot; if none takes them either, the next loaded layer is tried.
            for (AppLayerManagerListener l : new ArrayList<>(listeners)) {
                if (l.appLayerManagerDidPressRoutes(routeIndices, c.appLayerID)) return true;
            }
        }
        return false;
    }

    /** The layer's data is new: a loaded layer is drawn again from it. */
    @Override
    public void appLayerInstallerDidInstall(AppLayerID appLayerID) {
        // Only a loaded layer is redrawn; removing its old drawing first keeps it from appearing
        // twice.
        for (AppLayerConfiguration c : configurations) {
            if (c.appLayerID != appLayerID) continue;
            removeDrawing(appLayerID);
            draw(c);
        }
        if (mapView != null) mapView.refresh();
    }

    public void destroy() {
        // After this, the tap handlers return false and draw does nothing, since both check for a
        // map view.
        listeners.clear();
        mapView = null;
    }
}
