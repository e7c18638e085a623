/*
 * Keeps exactly one base map on screen at a time and rebuilds everything tied to it when the map
 * changes. The constructor and setBaseLayer both end in installMap, which creates the MapView,
 * inserts it under the container's other children, applies access, builds the cache and tile
 * downloading through createCache, and adds the purchase layer when enabled. setBaseLayer reads
 * the old view's centre and scale before tearing it down, so the new view can show the same place
 * at the same metres per screen pixel even though the two maps use different pixel sizes. The
 * cache, cellular and purchase-layer settings live in fields here so each newly installed map
 * picks them up again.
 */
package nl.teltevex.topogps.mapviewmanager;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;

import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.cache.CacheDirectories;
import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.layers.purchase.TilePurchaseLayerManager;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapLayerParameters;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaries;
import nl.teltevex.topogps.mapviewmanager.map.mapsuggestor.MapSuggestor;
import nl.teltevex.topogps.mapviewmanager.map.mapusage.MapUsageRegisterer;
import nl.teltevex.topogps.mapviewmanager.map.mapusage.MapUsageRegisterers;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.network.NetworkConnectionInterface;
import nl.teltevex.topogps.tools.network.NetworkConnectionListener;

/**
 * Owns the base layer: the current map from the map catalogue (MapSelector), its MapView in the
 * container, its tile cache and its tile-purchase layer. Changing the base layer builds a new
 * MapView for the new map, keeping the WGS centre and the ground resolution (metres per screen
 * pixel) of the old one, and tells the listener before and after.
 */
public class BaseLayerManager implements NetworkConnectionListener {

    private final Context context;
    private final BaseLayerManagerParameters parameters;
    private final BaseMapAccess mapAccess;
    private final FixedLayout container;
    private final MapUsageRegisterers mapUsageRegisterers;
    private final NetworkConnectionInterface networkConnection;
    private final MapSuggestor mapSuggestor;
    private final TilePurchaseLayerManager tilePurchaseLayerManager;
    /**
     * Not final: setCacheDirectories replaces it and rebuilds the cache with the new directories.
     */
    private CacheDirectories cacheDirectories;
    private BaseLayerManagerListener listener;
    private BaseMap map;
    private MapView mapView;
    private Cache cache;
    /**
     * Kept here as well as in the cache and tile layer so each cache and map view made later
     * starts with the same setting.
     */
    private boolean allowCellularDownloads = false;
    /**
     * Starts from the parameters but changes at runtime; installMap reads it so a purchase layer
     * switched on survives a map change.
     */
    private boolean addPurchaseLayer;

    public BaseLayerManager(Context context, BaseLayerManagerParameters parameters, BaseMapAccess mapAccess,
                            MapBoundaries mapBoundaries, FixedLayout container, CacheDirectories cacheDirectories,
                            NetworkConnectionInterface networkConnection, MapUsageRegisterers mapUsageRegisterers) {
        this.context = context;
        this.parameters = parameters;
        this.mapAccess = mapAccess;
        this.container = container;
        this.cacheDirectories = cacheDirectories;
        this.mapUsageRegisterers = mapUsageRegisterers;
        this.networkConnection = networkConnection;
        this.addPurchaseLayer = parameters.addPurchaseLayer;
        this.tilePurchaseLayerManager = new TilePurchaseLayerManager(context, mapAccess);
        this.mapSuggestor = new MapSuggestor(mapAccess, parameters.mapID, mapBoundaries);
        // A null centre leaves the new MapView at the map's own default position and scale.
        installMap(MapSelector.getMapWithID(parameters.mapID), null, Double.NaN);
    }

    public void setListener(BaseLayerManagerListener listener) {
        this.listener = listener;
    }

    // ----- getters

    public BaseMap getMap() { return map; }
    public MapID getBaseLayerMapID() { return map.getMapID(); }
    public MapView getMapView() { return mapView; }
    public BaseMapAccess getMapAccess() { return mapAccess; }
    public MapSuggestor getMapSuggestor() { return mapSuggestor; }
    public TilePurchaseLayerManager getTilePurchaseLayerManager() { return tilePurchaseLayerManager; }
    /** The tile cache of the base map; null when the parameters do not manage a cache. */
    public Cache getBaseLayerCache() { return cache; }
    public boolean isAllowedLowDetailAccessToInAccessibleMaps() { return parameters.allowLowDetailAccessToInAccessibleMaps; }

    /** The accessible tiles of each sub-map of the base map (for copyright per region). */
    public HashMap<MapID, BoughtTable> getSubMapRegionTables() {
        // Sub-maps whose access table is null are left out, so the map can hold fewer entries than
        // getSubMapIDs returns.
        HashMap<MapID, BoughtTable> tables = new HashMap<>();
        for (MapID subMapID : map.getSubMapIDs()) {
            TileAccessTable table = mapAccess.tileAccessTable(subMapID);
            if (table != null) tables.put(subMapID, table.getMergedAccessTable());
        }
        return tables;
    }

    // ----- changing the base layer

    public void setBaseLayer(MapID mapID) {
        setBaseLayer(mapID, true);
    }

    /**
     * Shows the map with this ID. With keepCenterAndScale the new view shows the same place at the
     * same ground resolution; otherwise it starts at the map's own default view.
     */
    public void setBaseLayer(MapID mapID, boolean keepCenterAndScale) {
        // Choosing the current map again does nothing and tells the listener nothing; IDs are
        // compared with == here.
        if (mapID == null || mapID == map.getMapID()) return;
        // Sent before any teardown, so the listener can still reach the old map view.
        if (listener != null) listener.baseLayerManagerWillChangeBaseLayer();
        // Both values are read from the old view here, because it is destroyed a few lines below.
        DBPoint wgsCenter = keepCenterAndScale ? mapView.getWGSCenter() : null;
        // Ground resolution = metres per map pixel / screen pixels per map pixel; with
        // pixelInMeter 2 and scale 0.5 it is 4 m per screen pixel. A scale of zero or less gives
        // NaN, and installMap then keeps the new view's own scale.
        double metersPerScreenPixel = mapView.getScale() > 0 ? map.getProjectionParameters().pixelInMeter / mapView.getScale() : Double.NaN;
        // The purchase layer is detached before its map view is removed and destroyed.
        tilePurchaseLayerManager.removeTilePurchaseLayer();
        container.removeView(mapView);
        mapView.destroy();
        if (cache != null) cache.destroy();
        // When the centre is not kept, NaN is passed as well, so the new view's default scale is
        // never overridden.
        installMap(MapSelector.getMapWithID(mapID), wgsCenter, keepCenterAndScale ? metersPerScreenPixel : Double.NaN);
        // The suggester must know the current map so later suggestions start from it.
        mapSuggestor.setCurrentMapID(mapID);
        if (listener != null) listener.baseLayerManagerDidChangeBaseLayer();
    }

    /**
     * Assumes the previous view and cache were already removed and destroyed; the constructor
     * calls it with no previous map.
     */
    private void installMap(BaseMap newMap, DBPoint wgsCenter, double metersPerScreenPixel) {
        map = newMap;
        mapView = new MapView(context, map, cacheDirectories, parameters.pixelDensity,
                parameters.estimatedContainerWidthInPixels, parameters.estimatedContainerHeightInPixels);
        // Index 0 puts the map view behind children added to the container earlier, such as the
        // overlay views, so they stay visible.
        container.addView(mapView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (wgsCenter != null) {
            // Turns the kept ground resolution back into a scale for the new projection: 4 m per
            // screen pixel on a map with pixelInMeter 1 gives scale 0.25.
            double scale = Double.isNaN(metersPerScreenPixel) ? mapView.getScale() : map.getProjectionParameters().pixelInMeter / metersPerScreenPixel;
            mapView.setWGSCenter(wgsCenter, scale);
        }
        // Access is set per map, because each map has its own rights.
        mapView.getTileImageLayer().setHasFullAccess(mapAccess.hasAccess(map.getMapID()));
        createCache();
        // Uses the field, not the parameters, so the purchase layer follows what was last set at
        // runtime.
        if (addPurchaseLayer) tilePurchaseLayerManager.addTilePurchaseLayerIfNecessary(mapView);
    }

    /** Also lets the map view download the tiles it shows into the cache. */
    private void createCache() {
        // Cleared first so that, when no cache is managed, no destroyed cache of the previous map
        // is left behind.
        cache = null;
        MapUsageRegisterer mapUsageRegisterer = mapUsageRegisterers == null ? null : mapUsageRegisterers.getMapUsageRegisterer(map.getMapID());
        // A cache exists only when the parameters ask for one and directories are known; otherwise
        // it stays null.
        if (parameters.manageCache && cacheDirectories != null) {
            cache = new Cache(context, map.getMapID(), mapAccess, cacheDirectories, mapUsageRegisterer);
            cache.setAllowCellularDownload(allowCellularDownloads);
        }
        // Called with or without a cache; with a null cache the view still downloads tiles, it
        // just does not store them.
        mapView.getTileImageLayer().setTileDownloading(mapAccess, networkConnection, cache, mapUsageRegisterer, allowCellularDownloads);
    }

    /** Opens the map suggested for a place if the user may see it. */
    public BestMapResult changeToBestMap(DBPoint wgs) {
        // Access counts only with an actual suggestion; a null suggestion always gives
        // COULD_NOT_OPEN_BEST_MAP.
        MapID suggested = mapSuggestor.suggestedMapID(wgs);
        if (suggested != null && (mapAccess.hasAccess(suggested) || parameters.allowLowDetailAccessToInAccessibleMaps)) {
            // When the suggestion is already the current map, setBaseLayer leaves it unchanged,
            // yet COULD_OPEN_BEST_MAP is still returned.
            setBaseLayer(suggested);
            return new BestMapResult(BestMapResult.Type.COULD_OPEN_BEST_MAP, suggested);
        }
        // The suggested ID, possibly null, is returned anyway so the caller can name the map that
        // could not be opened.
        return new BestMapResult(BestMapResult.Type.COULD_NOT_OPEN_BEST_MAP, suggested);
    }

    /**
     * Same rules as changeToBestMap, but the suggestion is based on the whole route instead of one
     * point.
     */
    public BestMapResult changeToBestMapForRoute(Route route) {
        MapID suggested = mapSuggestor.suggestedMapIDForRoute(route);
        if (suggested != null && (mapAccess.hasAccess(suggested) || parameters.allowLowDetailAccessToInAccessibleMaps)) {
            setBaseLayer(suggested);
            return new BestMapResult(BestMapResult.Type.COULD_OPEN_BEST_MAP, suggested);
        }
        return new BestMapResult(BestMapResult.Type.COULD_NOT_OPEN_BEST_MAP, suggested);
    }

    /** Shows the whole map. */
    public void zoomToBounds() {
        MapLayerParameters layer = map.getLayerParameters();
        // The bounds span the map's tile grid at the base level in map pixels; the casts to double
        // keep a large product, such as 100 columns of 256-pixel tiles giving 25600, from
        // overflowing int.
        mapView.setXYBounds(new nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect(0, 0,
                (double) layer.numberOfBaseLevelCols * layer.tileWidth, (double) layer.numberOfBaseLevelRows * layer.tileHeight), 1.0);
    }

    // ----- cache, access and downloads

    public void setCacheDirectories(CacheDirectories cacheDirectories) {
        // Replacing the directories makes the old cache invalid, so it is rebuilt right away.
        this.cacheDirectories = cacheDirectories;
        reloadBaseLayerCache();
    }

    /**
     * Destroys the old cache, builds the new one through createCache, then refreshes so visible
     * tiles are fetched through it.
     */
    public void reloadBaseLayerCache() {
        if (cache != null) cache.destroy();
        createCache();
        mapView.refresh();
    }

    /**
     * The registerer is looked up only in createCache, so rebuilding the cache is what makes a new
     * one take effect.
     */
    public void reloadMapUsageRegisterer() {
        reloadBaseLayerCache();
    }

    public void reloadTileAccessTable() {
        mapSuggestor.reloadTileAccessTable(map.getMapID());
        if (tilePurchaseLayerManager.getTilePurchaseLayer() != null) tilePurchaseLayerManager.getTilePurchaseLayer().reloadTileAccessTable();
        mapView.refresh();
    }

    /**
     * Applied to the current cache and tile layer now, and kept in the field for maps installed
     * later.
     */
    public void setAllowCellularDownloads(boolean allowCellularDownloads) {
        this.allowCellularDownloads = allowCellularDownloads;
        if (cache != null) cache.setAllowCellularDownload(allowCellularDownloads);
        mapView.getTileImageLayer().setAllowCellularDownload(allowCellularDownloads);
    }

    public void addTilePurchaseLayerIfNecessary() {
        // Set before adding so maps installed later also get a purchase layer.
        addPurchaseLayer = true;
        tilePurchaseLayerManager.addTilePurchaseLayerIfNecessary(mapView);
    }

    public void removeTilePurchaseLayerIfAllowed() {
        tilePurchaseLayerManager.removeTilePurchaseLayerIfAllowed();
        // The flag is cleared only when the layer was really removed; if removal was not allowed,
        // later maps keep getting the layer.
        if (tilePurchaseLayerManager.getTilePurchaseLayer() == null) addPurchaseLayer = false;
    }

    /** Marker views are drawn again so that their labels take the colours of the current map style. */
    public void updateMarkerLabelColors() {
        mapView.getMarkerManager().getLayout().invalidate();
    }

    @Override
    public void networkConnectionDidChange(boolean hasInternetConnection) {
        // Refreshes on every change, whether the connection came or went.
        mapView.refresh();
    }
}
