/*
 * Builds a MapViewManager for one map, set up as a small embedded preview, and wraps its container
 * in a fixed-height ViewRow for the buy screen's table. setMapID switches that same manager to
 * another base layer, and isRestricted checks access for whichever base layer is current. destroy
 * must be called when the screen ends to release the location connector and the manager.
 */
package nl.teltevex.topogps.purchase.store;

import android.app.Activity;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManagerParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.table.old.ViewRow;

/**
 * The live preview map at the top of the buy screen, shown as one table row. It has its own
 * MapViewManager with the user's own access: a map not owned shows its low-detail levels only.
 */
public class MapBuyMapView {

    /**
     * Converted to pixels through DisplayProperties. The same pixel height sets the row and the
     * estimated container height.
     */
    private static final float HEIGHT_IN_POINTS = 250;

    private final MapAccess mapAccess;
    private final MapViewManager mapViewManager;
    private final LocationServiceConnector locationServiceConnector;
    private final ViewRow tableRow;

    public MapBuyMapView(Activity activity, MapID mapID) {
        TopoGPSApp app = TopoGPSApp.getInstance(activity);
        DisplayProperties dp = new DisplayProperties(activity.getResources());
        int height = dp.pointsToPixels(HEIGHT_IN_POINTS);

        BaseLayerManagerParameters parameters = new BaseLayerManagerParameters(mapID);
        parameters.pixelDensity = dp.getPixelDensity();
        // Cache management and the purchase layer are off for this preview, though tiles may still
        // be downloaded.
        parameters.manageCache = false;
        parameters.allowDownloading = true;
        parameters.addPurchaseLayer = false;
        parameters.allowLowDetailAccessToInAccessibleMaps = true;
        parameters.estimatedContainerHeightInPixels = height;
        // The width is estimated as the full display width.
        parameters.estimatedContainerWidthInPixels = dp.getDisplayWidth();

        mapAccess = app.getMapAccess();
        mapViewManager = app.createMapViewManager(activity, parameters, mapAccess);
        locationServiceConnector = new LocationServiceConnector(activity);

        tableRow = new ViewRow(0);
        tableRow.setHeight(height);
        tableRow.setMyView(mapViewManager.getMapViewContainer());
    }

    public TableRow getTableRow() {
        return tableRow;
    }

    public MapViewManager getMapViewManager() {
        return mapViewManager;
    }

    public LocationServiceConnector getLocationServiceConnector() {
        return locationServiceConnector;
    }

    public void setMapID(MapID mapID) {
        // Changes the base layer of the existing manager instead of building a new one.
        mapViewManager.getBaseLayerManager().setBaseLayer(mapID);
    }

    /** Whether the shown map is one the user has no full access to. */
    public boolean isRestricted() {
        // Reads the current base layer, not the map given to the constructor, so it follows
        // setMapID.
        return !mapAccess.hasAccess(mapViewManager.getBaseLayerManager().getBaseLayerMapID());
    }

    public void destroy(Activity activity) {
        locationServiceConnector.destroy(activity);
        mapViewManager.destroy();
    }
}
