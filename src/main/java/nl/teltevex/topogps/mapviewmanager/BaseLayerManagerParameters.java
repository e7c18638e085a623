package nl.teltevex.topogps.mapviewmanager;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

/** How a BaseLayerManager is set up: the first map and the options of its base layers. */
public class BaseLayerManagerParameters {
    public final MapID mapID;
    /** Adds the tile-purchase layer over maps that sell tiles. */
    public boolean addPurchaseLayer = false;
    /** Tiles missing from the cache may be downloaded. */
    public boolean allowDownloading = true;
    /** Maps without access are still shown at low detail instead of being refused. */
    public boolean allowLowDetailAccessToInAccessibleMaps = false;
    public boolean blockTouchInterceptionByParents = false;
    public boolean checkAndRepairTileCacheIfNecessary = false;
    /** Paths, app layers and the planner do their work off the UI thread. */
    public boolean computeAsynchronously = true;
    /** The container size before the first layout. */
    public int estimatedContainerHeightInPixels = 0;
    public int estimatedContainerWidthInPixels = 0;
    /** The tile cache of the base map is kept (cache label, cache screen). */
    public boolean manageCache = false;
    public float pixelDensity = 1;
    public boolean useScreenshotMapBoundaries = false;

    public BaseLayerManagerParameters(MapID mapID) {
        this.mapID = mapID;
    }
}
