/*
 * Builds and holds the ordered table rows for a route's details screen: title, waypoint images,
 * description, node network, profile plots, a map-cache button row and a tile shopping-cart button
 * row. The constructor builds most rows once from the route, the map view manager and the
 * resources. The title row is refreshed on every getRows call. The node-network row exists only
 * after createNodeNetworkRow has been called. Callers attach an activity and a button listener
 * through setParentActivity and setButtonRowListener, which touch only rows that were actually
 * created.
 */
package nl.teltevex.topogps.route.details;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerSelector;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrack;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.formatter.SystemOfMeasurementFormatter;
import nl.teltevex.topogps.plot.data.PlotData;
import nl.teltevex.topogps.plot.data.PlotDataFactory;
import nl.teltevex.topogps.plot.data.PlotHorizontalData;
import nl.teltevex.topogps.plot.data.PlotVerticalData;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.routeimport.RouteSubtitleCreator;
import nl.teltevex.topogps.route.track.RouteTracks;
import nl.teltevex.topogps.table.old.ButtonRowListener;
import nl.teltevex.topogps.table.old.ImagesScrollViewRow;
import nl.teltevex.topogps.table.old.TableRow;
import nl.teltevex.topogps.table.old.TitleButtonRow;
import nl.teltevex.topogps.table.old.TitleDescriptionRow;
import nl.teltevex.topogps.table.old.TitlePlotRow;
import nl.teltevex.topogps.table.old.TitleSubTitleButtonRow;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Class to create the set of rows to show in the 'Route Details'
 */

public class RouteDetailsRows {

    //region CONSTANTS
    public static final int CACHE_BUTTON_ROW_ID        =  3;
    /**
     * Given to the shopping-cart TitleButtonRow, while the cache row takes CACHE_BUTTON_ROW_ID, so
     * the two button rows carry different IDs.
     */
    public static final int SHOPPING_CART_BUTTON_ROW_ID = 8;

    /**
     * IDs for the plot rows built in createPlotRows. A route gets at most one of ELEVATION_ROW_ID
     * and ALTITUDE_ROW_ID, because elevation is only tried when the altitude plot is not
     * presentable.
     */
    public static final int ELEVATION_ROW_ID           = 10;
    public static final int ALTITUDE_ROW_ID            = 11;
    public static final int SPEED_ROW_ID               = 12;
    public static final int DISTANCE_ROW_ID            = 13;
    public static final int GRADE_ROW_ID               = 14;
    //endregion CONSTANTS

    //region FIELDS
    private TitleDescriptionRow     titleRow            = new TitleDescriptionRow("","",0L);
    /**
     * A null value here means the row is absent; getRows skips null rows with addIfNotNull.
     */
    private TitleDescriptionRow     descriptionRow      = null;
    private TitleSubTitleButtonRow  cacheButtonRow      = null;
    private TitleButtonRow          shoppingCartRow     = null;
    private ImagesScrollViewRow     imagesScrollViewRow = null;
    /**
     * Stays null until createNodeNetworkRow is called, so getRows leaves it out before then.
     */
    private TitleDescriptionRow     nodeNetworkRow      = null;
    /**
     * Set in the constructor and never null afterwards, though it can be empty when no plot is
     * presentable.
     */
    private FList<TableRow> plotRows;

    private final Route route;
    private final SystemOfMeasurementFormatter formatter;
    private final RouteSubtitleCreator subtitleCreator;
    //endregion FIELDS

    //region INIT
    public RouteDetailsRows(Route route, MapViewManager mapViewManager, Context parentContext, RouteSubtitleCreator subtitleCreator, SystemOfMeasurementFormatter formatter){
        this.route = route;
        this.formatter = formatter;
        this.subtitleCreator = subtitleCreator;

        // Every row made here is built once from the route as it is now. Only the title row is
        // recomputed later, in getRows.
        final Resources resources = parentContext.getResources();
        imagesScrollViewRow = createImagesRow(resources, route);
        descriptionRow = createDescriptionRow(resources, route);
        // createCacheRow never returns null, so this row is always present. The shopping-cart row
        // on the next line may be null.
        cacheButtonRow = createCacheRow(resources, mapViewManager);
        shoppingCartRow =  createShoppingCartRow(resources, mapViewManager);
        plotRows = createPlotRows(resources, route, formatter);
    }

    public void destroy(){
        /* dummy */
    }
    //endregion INIT

    //region RESOURCES
    public FList<TableRow> getRows() {
        // return a list containing the rows.
        // If the title/distance info has changed, the titleRow will be redrawn
        updateTitleRow();

        // build a list of all rows, but exclude the rows with null (e.g. when no images etc)
        final FList<TableRow> rows = new FList<>(6);
        rows.add(titleRow);
        rows.addIfNotNull(imagesScrollViewRow);
        rows.addIfNotNull(descriptionRow);

        // A folder route shows only the title, images and description. Its node-network, plot and
        // button rows are still built but not listed.
        if (!route.isFolder()) {
            rows.addIfNotNull(nodeNetworkRow);
            // The plots keep the order from createPlotRows: altitude or elevation, then slope,
            // speed and distance.
            rows.addAll(plotRows);
            rows.addIfNotNull(cacheButtonRow);
            rows.addIfNotNull(shoppingCartRow);
        }

        return rows;
    }


    public TitleSubTitleButtonRow getCacheButtonRow(){
        return cacheButtonRow;
    }
    public TitleButtonRow getShoppingCartRow(){
        return shoppingCartRow;
    }

    /**
     * Only the images row receives the activity, so this does nothing when the route has no
     * waypoint images.
     */
    public void setParentActivity(Activity parentActivity){
        if (imagesScrollViewRow != null){
            imagesScrollViewRow.setParentActivity(parentActivity);
        }
    }

    /**
     * The listener goes to each button row that exists. The shopping-cart row is missing when the
     * base map has no tile purchase layer.
     */
    public void setButtonRowListener(ButtonRowListener buttonRowListener){
        if (cacheButtonRow != null){
            cacheButtonRow.setButtonRowListener(buttonRowListener);
        }
        if (shoppingCartRow != null){
            shoppingCartRow.setButtonRowListener(buttonRowListener);
        }
    }

    public Route getRoute(){
        return route;
    }
    //endregion RESOURCES

    //region PRIVATE (CREATE) METHODS
    private void updateTitleRow() {

        String titleStr;
        // A null or empty title both fall back to the fixed "Route" text.
        if (route.getTitle() != null && ! route.getTitle().isEmpty()){
            titleStr = route.getTitle();
        } else {
            titleStr = "Route"; // TODO: use string resource
        }
        // The subtitle is rebuilt on every getRows call, so later changes to the route show up
        // without rebuilding the other rows.
        final String subTitleStr =  subtitleCreator.makeSubtitleForRouteDetails(route, formatter);
        titleRow.setTitle(titleStr);
        titleRow.setDescription(subTitleStr);
    }


    /**
     * Collects the image paths from every waypoint, skipping waypoints with a null image list and
     * items with a null path. For example, one waypoint with no list plus one with three items,
     * one of them lacking a path, gives a row with two images. With no paths at all it returns
     * null, and getRows omits the row.
     */
    private static ImagesScrollViewRow createImagesRow(final Resources resources, final Route route){
        final ArrayList<String> imagePaths = new ArrayList<>();

        // collect all images used by the route (waypoints)
        for (Waypoint waypoint : route.getWaypoints()){
            if (waypoint.getImageItems() == null) continue;
            for (ImageItem imageItem : waypoint.getImageItems()){
                if (imageItem.getPath() != null){
                    imagePaths.add(imageItem.getPath());
                }
            }
        }

        if (imagePaths.size()==0) return null;

        final DisplayProperties displayProperties = new DisplayProperties(resources);
        final ImagesScrollViewRow row = new ImagesScrollViewRow(displayProperties);
        for (String imagePath : imagePaths){
            row.addImageWithPath(imagePath);
        }

        return row;
    }

    protected static TitleDescriptionRow createDescriptionRow(final Resources resources, Route route) {

        // A null or empty description yields no row at all rather than an empty one.
        if (route.getDescription() == null || route.getDescription().isEmpty()) return null;

        final String cellTitle = resources.getString(R.string.general_Description);
        return new TitleDescriptionRow(cellTitle, route.getDescription(), 15, 1L);
    }


    /**
     * The row starts with a "..%" placeholder, a calculating message and a disabled button.
     * getCacheButtonRow exposes the row so it can be changed later.
     */
    protected static TitleSubTitleButtonRow createCacheRow(final Resources resources, final MapViewManager mapViewManager) {

        final String cellTitle = getCacheRowTitle(resources, mapViewManager);
        final String desc1 = resources.getString(R.string.routeDetails_Cached) + ": ..%";
        final String desc2 = resources.getString(R.string.cache_calculating);

        final TitleSubTitleButtonRow row = new TitleSubTitleButtonRow(
                cellTitle, desc1,
                desc2,
                null,
                CACHE_BUTTON_ROW_ID);

        row.setButtonEnabled(false);

        return row;
    }

    /**
     * Builds the cell title from the current base map's title, preferring the short title and
     * falling back to the full one. If the short title is null and the full title is "X", the
     * result is the base text followed by " (X)". If both are null, only the base text is used.
     */
    private static String getCacheRowTitle(final Resources resources, final MapViewManager mapViewManager) {
        String cellTitle = resources.getString(R.string.routeDetails_mapTilesMap);
        final BaseMap baseMap = mapViewManager.getBaseLayerManager().getMap();

        String mapTitle = baseMap.getShortTitle(resources);
        if (mapTitle == null){
            mapTitle = baseMap.getTitle(resources);
        }

        if (mapTitle != null){
            cellTitle += " ("+ mapTitle +")";
        }
        return cellTitle;
    }

    protected static TitleButtonRow createShoppingCartRow(final Resources resources, final MapViewManager mapViewManager) {

        // No purchasable tile layer on the base map means no shopping-cart row, and
        // setButtonRowListener and getRows then skip it.
        if (mapViewManager.getBaseLayerManager().getTilePurchaseLayerManager().getTilePurchaseLayer() == null){
            return null;
        }

        final String cellTitle = resources.getString(R.string.routeDetails_forSaleTiles);
        final String desc      = resources.getString(R.string.routeDetails_putIntoShoppingCart);
        final TitleButtonRow row = new TitleButtonRow(
                cellTitle,
                desc,
                SHOPPING_CART_BUTTON_ROW_ID,
                null);

        // The button starts disabled. getShoppingCartRow exposes the row so it can be enabled
        // later.
        row.setButtonEnabled(false);

        return row;
    }

    /**
     * The bicycle and hiking node networks use their own strings. Every other layer ID takes its
     * title from the layer returned by AppLayerSelector.
     */
    private String getNodeNetworkCellTitle(Resources resources, AppLayerID appLayerID){
        switch (appLayerID){
            case BICYCLE_NODE_NETWORK:
                return resources.getString(R.string.layers_BicycleNodes);
            case HIKING_NODE_NETWORK:
                return resources.getString(R.string.layers_HikingNodes);
            default:
                return AppLayerSelector.getLayer(appLayerID).getTitle(resources);
        }
    }

    /**
     * Called after construction. It replaces any earlier node-network row, and the new row appears
     * from the next getRows call on, but only for non-folder routes.
     */
    public void createNodeNetworkRow(Resources resources, AppLayerID appLayerID, NodeNetworkTrack track){
        final String description = track.getDescription(false, formatter);
        nodeNetworkRow = new TitleDescriptionRow(getNodeNetworkCellTitle(resources, appLayerID), description, 0L);
    }

    private static FList<TableRow> createPlotRows(final Resources resources, final Route route, SystemOfMeasurementFormatter formatter){

        // With reversed direction the plots use the reversed tracks, and the speed and
        // duration-based distance plots are left out entirely.
        final boolean reverse = route.getSettings().getReverseDirection();

        final FList<TableRow> retval = new FList<>();
        // One factory serves all the plots, so every plot is built from the same tracks and
        // formatter.
        final RouteTracks tracks = reverse ? route.getTracks().getReversed() : route.getTracks();

        final PlotDataFactory plotDataFactory = new PlotDataFactory(tracks, formatter);

        final PlotData altitudeData = plotDataFactory.create(PlotHorizontalData.DISTANCE, PlotVerticalData.ALTITUDE);
        // Altitude is preferred, and elevation is the fallback only when altitude is not
        // presentable. Each plot is added only if isPresentable holds. For example, a reversed
        // route with presentable altitude and slope data gets exactly two rows: the altitude
        // profile and the slope.
        if (altitudeData.isPresentable()){
            retval.add(new TitlePlotRow(resources.getString(R.string.route_altitudeProfile), altitudeData, ALTITUDE_ROW_ID));
        } else {
            final PlotData elevationData = plotDataFactory.create(PlotHorizontalData.DISTANCE, PlotVerticalData.ELEVATION);
            if (elevationData.isPresentable()){
                retval.add(new TitlePlotRow(resources.getString(R.string.route_elevationProfile), elevationData, ELEVATION_ROW_ID));
            }
        }

        final PlotData gradeData = plotDataFactory.create(PlotHorizontalData.DISTANCE, PlotVerticalData.GRADE);
        if (gradeData.isPresentable()){
            retval.add(new TitlePlotRow(resources.getString(R.string.L_slope), gradeData, GRADE_ROW_ID));
        }

        if (! reverse) {
            final PlotData computedSpeedData = plotDataFactory.create(PlotHorizontalData.DISTANCE, PlotVerticalData.COMPUTED_SPEED);
            if (computedSpeedData.isPresentable()) {
                retval.add(new TitlePlotRow(resources.getString(R.string.positionMarkerInfo_speed), computedSpeedData, SPEED_ROW_ID));
            }

            // This plot swaps the axes: distance is plotted against duration, unlike the other
            // plots, which use distance as the horizontal axis.
            final PlotData distanceData = plotDataFactory.create(PlotHorizontalData.DURATION, PlotVerticalData.DISTANCE);
            if (distanceData.isPresentable()) {
                retval.add(new TitlePlotRow(resources.getString(R.string.general_Distance), distanceData, DISTANCE_ROW_ID));
            }
        }

        return retval;
    }
    //endregion PRIVATE (CREATE) METHODs
}
