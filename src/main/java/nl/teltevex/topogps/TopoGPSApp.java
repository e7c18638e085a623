/*
 * Holds the process-wide app state as a lazily created singleton. The constructor reads stored
 * preferences, builds the map access, purchase, user data, cache, camera and recording objects,
 * and wires them into one main MapViewManager that screens reach through the getters. Stored
 * waypoint styles are loaded before the map view manager is styled. A Ukrainian language or
 * country locale can switch the stored map to OSM before the base layer is chosen. Later calls
 * restore previously shown waypoints and routes on a single background thread, start the map
 * update service at most once an hour, and write map state and the current waypoint style back to
 * preferences.
 */
package nl.teltevex.topogps;

import android.content.Context;
import android.os.Handler;
import android.view.ContextThemeWrapper;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.cache.CacheDirectoriesManager;
import nl.teltevex.topogps.cache.PurchasedTileDownloader;
import nl.teltevex.topogps.database.newfolder.RouteCache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.database.newfolder.WaypointStylesCache;
import nl.teltevex.topogps.dataimpexp.importing.DataImportManager;
import nl.teltevex.topogps.folder.filter.impl.LayersFilter;
import nl.teltevex.topogps.images.CameraManager;
import nl.teltevex.topogps.location.record.RecordManager;
import nl.teltevex.topogps.mapinfo.mapfeedback.activity.MapFeedbackPhotoPickerActivity;
import nl.teltevex.topogps.mapviewmanager.BaseLayerManagerParameters;
import nl.teltevex.topogps.mapviewmanager.InitialMapViewManagerStyle;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.MapViewState;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.downloader.AppLayerDataManager;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.nodenetwork.NodeNetworkTrackCache;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaries;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundariesImporter;
import nl.teltevex.topogps.mapviewmanager.map.mapupdates.CompleteMapUpdateServiceStarter;
import nl.teltevex.topogps.mapviewmanager.map.mapupdates.MapUpdateServiceStarter;
import nl.teltevex.topogps.mapviewmanager.map.mapusage.MapUsageRegisterers;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.positionsearch.PositionSearchResultItem;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.MapAccess.managedaccess.ManagedAccessProfileFetcher;
import nl.teltevex.topogps.purchase.inapp.PurchaseManager;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.network.NetworkConnection;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.userdata.UserDataFilenames;
import nl.teltevex.topogps.waypoint.style.WaypointIcon;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolver;

public class TopoGPSApp {

    /**
     * Single shared instance, created on the first getInstance call; it is assigned nowhere else,
     * so it lives as long as the class stays loaded.
     */
    private static TopoGPSApp mInstance;

    private PositionSearchResultItem compasDirectionFromItem = null;
    private final NodeNetworkTrackCache nodeNetworkTrackCache = new NodeNetworkTrackCache();
    /**
     * Only stored here for callers; nothing in this class acts on it.
     */
    private boolean didCheckForAppUpdate = false;
    /**
     * One worker thread, so background loads run one at a time in the order they were submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by loadInitialWaypointsAndRoutesIfNecessary so the stored waypoints and routes are added
     * at most once per instance.
     */
    private boolean                didLoadInitialRoutesAndWaypoints = false;
    private boolean                didShowIntroductionScreen = false;

    /**
     * Epoch milliseconds of the last general map update service start; 0 means none yet, so the
     * first check with internet always starts it.
     */
    private long lastMapUpdate = 0;

    private final Preferences  preferences;
    private final WaypointStyleResolver waypointStyleResolver;
    private final MapAccess                mapAccess;
    private final ManagedAccessProfileFetcher managedAccessProfileFetcher;
    private final CacheDirectoriesManager  cacheDirectoriesManager;
    private final UserData     userData;
    private final PurchaseManager purchaseManager;
    private final MapBoundaries mapBoundaries;
    private final MapUsageRegisterers mapUsageRegisterers;

    private final MapViewManager      mapViewManager;
    private final RecordManager       recordManager;
    private final CameraManager       cameraManager;
    private final long                startUpTimeInMS;
    private final LayersFilter        layersFilter;
    private final AppLayerDataManager appLayerDataManager;
    private final PurchasedTileDownloader purchasedTileDownloader;

    /**
     * Builds from the application context so the singleton never keeps an activity alive; once the
     * instance exists, the context passed on later calls is ignored.
     */
    public static TopoGPSApp getInstance(Context context){
        if (mInstance == null){
            mInstance = new TopoGPSApp(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Returns a new UserData on every call; the constructor calls it once for its field, so any
     * other caller gets a separate instance.
     */
    public static UserData createUserData(Context context){
        return new UserData(context.getApplicationContext(), new UserDataFilenames());
    }

    private TopoGPSApp(Context context){

        // Created first because almost every object built below reads or writes settings through
        // it.
        this.preferences = new Preferences(context);

        this.waypointStyleResolver = new WaypointStyleResolver(context.getResources());

        TL.v(this, "TopoGPSApplication: create");

        DisplayCoordinates.getInstance().setResources(context.getResources());
        DisplayCoordinates.getInstance().updateUserAllowedProjectionIDs(preferences);

        mapAccess = new MapAccess(context, preferences);
        // Read once here; only the locale check further down uses it.
        Locale  locale = Locale.getDefault();

        // Needs the managed access manager, so it must come after mapAccess.
        this.managedAccessProfileFetcher = new ManagedAccessProfileFetcher(context, mapAccess.getManagedAccessManager());

        cacheDirectoriesManager = new CacheDirectoriesManager(context, preferences);

        userData = createUserData(context);
        purchaseManager = new PurchaseManager(context, mapAccess);


        // To map view manager

        MapViewState mapViewState = preferences.getMapViewState();

        // A stored default icon replaces the resolver's default style before the stored styles are
        // applied on top.
        WaypointIcon defaultStyleIcon = preferences.getDefaultWaypointStyleIcon();
        if (defaultStyleIcon != null){
            waypointStyleResolver.updateDefaultStyle(defaultStyleIcon);
        }
        // Try-with-resources closes the styles cache even when loading fails; on an exception the
        // remaining style steps are skipped and construction continues.
        try( WaypointStylesCache cache = userData.createWaypointStylesCache() ) {

            FList<WaypointStyle> allStyles = cache.fetchAllItems();

            waypointStyleResolver.getData().updateAllStyles(allStyles);
            // Set after all styles are loaded, so the stored ID can match one of the loaded
            // styles.
            waypointStyleResolver.setCurrentStyle(preferences.getCurrentWaypointStyleID());
        } catch (Exception e){

        }

        DataImportManager.getInstance().setContext(context);
        DataImportManager.getInstance().setUserData(userData);

        // For a Ukrainian language ("uk") or Ukraine country ("UA") locale, OSM access is granted
        // and the stored map switches to OSM unless it was purchased; a missing last center gets a
        // fixed point and scale 0.0001. This must run before the base layer parameters below read
        // the map ID.
        if ( StringTools.equals(locale.getLanguage(), "uk") || StringTools.equals(locale.getCountry(), "UA") ) {
            mapAccess.giveAccess(MapID.OSM);
            if (!mapAccess.hasPurchased(mapViewState.getMapID())) {
                mapViewState.setMapID( MapID.OSM );
            }
            if ( mapViewState.getLastKnownMapCenterWGS() == null ) {
                mapViewState.setLastKnownMapCenterWGS(new DBPoint(48.75804, 30.69712));
                mapViewState.setScale(0.0001);
            }
            preferences.save(mapViewState); // MainActivity applies the stored state
        }

        // Uses the map ID as possibly changed by the locale check above.
        BaseLayerManagerParameters baseLayerMapParameters = new BaseLayerManagerParameters(mapViewState.getMapID());

        baseLayerMapParameters.addPurchaseLayer             = true;
        baseLayerMapParameters.checkAndRepairTileCacheIfNecessary = true;
        baseLayerMapParameters.manageCache                  = true;
        baseLayerMapParameters.useScreenshotMapBoundaries   = false;
        baseLayerMapParameters.blockTouchInterceptionByParents = false;

        DisplayProperties displayProperties = new DisplayProperties( context.getResources() );

        // Screen size stands in for the estimated map container size.
        baseLayerMapParameters.pixelDensity                      = displayProperties.getPixelDensity();
        baseLayerMapParameters.estimatedContainerHeightInPixels  = displayProperties.getScreenHeight();
        baseLayerMapParameters.estimatedContainerWidthInPixels   = displayProperties.getScreenWidth();

        baseLayerMapParameters.allowLowDetailAccessToInAccessibleMaps = true;

        // Loaded from a bundled asset plist; the same boundaries go to the main map view manager,
        // its map suggestor and the createMapViewManager overload without a boundaries argument.
        this.mapBoundaries = new MapBoundaries( new MapBoundariesImporter().importMapBoundariesFile(context.getAssets(), "boundaries/mapboundaries.plist") );

        this.mapUsageRegisterers = new MapUsageRegisterers(mapAccess, context.getFilesDir());

        InitialMapViewManagerStyle        mapViewManagerStyle     = new InitialMapViewManagerStyle( waypointStyleResolver );

        mapViewManagerStyle.positionMarkerColor = preferences.getPositionMarkerColor();
        mapViewManagerStyle.mapStyle            = preferences.getMapStyle();

        // Wraps the application context in the main theme so views created by the map view manager
        // resolve themed attributes.
        ContextThemeWrapper mainThemeContext = new ContextThemeWrapper(context, R.style.Theme_TopoGPSMain);

        mapViewManager  = new MapViewManager(mainThemeContext,
                baseLayerMapParameters, mapViewManagerStyle,
                mapAccess, mapBoundaries, cacheDirectoriesManager.getCacheDirectories(),
                NetworkConnection.getInstance(context),
                mapUsageRegisterers,
                preferences
        );
        // All display and behaviour options are applied before setState, so the restored state is
        // shown with them.
        mapViewManager.getBaseLayerManager().setAllowCellularDownloads(preferences.getAllowCellularTileDownload());
        mapViewManager.setAllowWaypointCreation(true);
        mapViewManager.setAllowSingleTapZoom(true);
        mapViewManager.setComputeToGoDistances(true);
        mapViewManager.setShowNorthAngleIfMapIsNotRotated(preferences.getShowTrueNorthArrow());
        mapViewManager.getRouteManager().setShowCourseMarkers(preferences.getShowRouteCourseMarkers());
        mapViewManager.getRouteManager().setShowDistanceMarkers(preferences.getShowRouteDistanceMarkers());
        mapViewManager.getPositionManager().setShowAccuracyView(preferences.getShowLocationAccuracy());
        mapViewManager.getBaseLayerManager().getMapSuggestor().setMapBoundaries(mapBoundaries);
        mapViewManager.getBaseLayerManager().getMapSuggestor().setDoNotChangeFromWorldMapToTopographicMap(true);
        mapViewManager.getBaseLayerManager().getMapView().getMapRuler().setIsEnabled(true);
        // The stored state is applied last, with the last known position as the centering
        // preference.
        mapViewManager.setState(mapViewState, MapViewState.MapCenterPreference.LAST_KNOWN_POSITION);

        recordManager = new RecordManager(context, preferences);
        // The record manager is created after the map view manager exists and is then attached to
        // it.
        mapViewManager.setRecordManager(recordManager);

        // Needs the waypoint manager, so it can only be built after the map view manager.
        cameraManager = new CameraManager( context, userData, mapViewManager.getWaypointManager());
        cameraManager.setPhotoSize( preferences.getPhotoSize());

        // The tile purchase layer is registered as a listener before details are requested, so it
        // receives the requested store details.
        this.purchaseManager.getStoreDetailsManager().addListener(getMapViewManager().getBaseLayerManager().getTilePurchaseLayerManager());
        NetworkConnection.getInstance(context).addNetworkConnectionListener(purchaseManager);
        NetworkConnection.getInstance(context).addNetworkConnectionListener(mapViewManager.getBaseLayerManager());

        // Load in-app purchase details.
        purchaseManager.getStoreDetailsManager().requestDetails();

        // Epoch milliseconds taken after most setup; returned by getStartUpTimeInMS.
        startUpTimeInMS = new java.util.Date().getTime();

        preferences.didStartApp();
        this.layersFilter = new LayersFilter();
        appLayerDataManager = new AppLayerDataManager(context, mapAccess, preferences, NetworkConnection.getInstance(context));
        appLayerDataManager.getAppLayerInstaller().addListener(mapViewManager.getAppLayerManager());
        // Clears the feedback photo picker's base temporary directory each time the singleton is
        // created.
        MapFeedbackPhotoPickerActivity.cleanBaseTemporaryDirectory(context);

        purchasedTileDownloader = new PurchasedTileDownloader(context, mapAccess, cacheDirectoriesManager );
    }

    /**
     * Destroys the app layer data manager and stores the current waypoint style ID, which the
     * constructor restores on the next creation.
     */
    public void onTerminate(){
        getAppLayerDataManager().destroy();
        preferences.setCurrentWaypointStyleID( waypointStyleResolver.getCurrentStyle().getUniqueID());
    }

    /**
     * The constructor and loadInitialWaypointsAndRoutesIfNecessary read this stored state back
     * through getMapViewState.
     */
    public void saveMapState() {
        preferences.save( mapViewManager.getState() );
    }
    /**
     * Updates both the stored preference and the live base layer manager, so the change takes
     * effect now and after restart.
     */
    public void setAllowCellularTileDownloading(boolean allowCellularTileDownloading) {
        preferences.setAllowCellularTileDownloading(allowCellularTileDownloading);
        mapViewManager.getBaseLayerManager().setAllowCellularDownloads(allowCellularTileDownloading);
    }
    // GETTERS

    public WaypointStyleResolver getWaypointStyleResolver(){return waypointStyleResolver;}

    public MapAccess getMapAccess(){
        return mapAccess;
    }
    public RecordManager getRecordManager(){return recordManager;}
    public UserData getUserData() {
        return this.userData;
    }
    public CameraManager getCameraManager(){ return this.cameraManager; }
    public CacheDirectoriesManager getCacheDirectoriesManager(){ return this.cacheDirectoriesManager;}
    public Preferences getPreferences(){return this.preferences;}
    public PurchaseManager getPurchaseManager(){
        return purchaseManager;
    }


    /**
     * Context used to give the user the option to come back to the compass page with this item.
     * Value null means there is no context item.
     */
    public PositionSearchResultItem getCompasDirectionFromItem() {
        return compasDirectionFromItem;
    }
    public void setCompasDirectionFromItem(PositionSearchResultItem compasDirectionFromItem) {
        this.compasDirectionFromItem = compasDirectionFromItem;
    }
    public LayersFilter getLayersFilter(){ return layersFilter;}

    public MapViewManager getMapViewManager(){ return this.mapViewManager;}
    public long getStartUpTimeInMS(){return startUpTimeInMS;}
    public NodeNetworkTrackCache getNodeNetworkTrackCache(){return nodeNetworkTrackCache;}
    public AppLayerDataManager getAppLayerDataManager(){return appLayerDataManager;}
    public MapBoundaries getMapBoundaries(){return mapBoundaries;}
    public MapUsageRegisterers getMapUsageRegisterers(){return mapUsageRegisterers;}

    public void setDidCheckForAppUpdate(boolean didCheckForAppUpdate){
        this.didCheckForAppUpdate = didCheckForAppUpdate;
    }
    public boolean didCheckForAppUpdate(){
        return this.didCheckForAppUpdate;
    }

    public PurchasedTileDownloader getPurchasedTileDownloader(){ return purchasedTileDownloader;}

    /**
     * Runs once per instance: the flag is set before the empty check, so a later call does not
     * retry even when nothing was stored. Waypoints and routes whose IDs are in the stored map
     * state are loaded on the executor thread, and each result is posted to the calling thread to
     * be added to the map view manager.
     */
    public void loadInitialWaypointsAndRoutesIfNecessary(Context context){
        if ( didLoadInitialRoutesAndWaypoints ){
            return;
        }
        didLoadInitialRoutesAndWaypoints = true;

        MapViewState mapViewState = preferences.getMapViewState();

        if ( mapViewState.getLoadedWaypointLIDs().size() == 0 && mapViewState.getLoadedRouteLIDs().size() == 0 ){
            return;
        }

        //
        // Load waypoints and routes in the background, and add them when done
        //
        Handler handler = new Handler();

        // The Handler is bound to the calling thread's Looper, so the caller must be on a thread
        // that has one, and all add calls run there instead of on the executor.
        executor.submit(()-> {
            try {

                // Waypoints

                WaypointCache waypointCache = userData.createWaypointCache();

                // addIfNotNull drops IDs for which loadItemWithLID returns null, so the list can
                // be shorter than the stored ID list.
                FList loadedWaypoints = new FList<>(mapViewState.getLoadedWaypointLIDs().size());
                for (Integer lid : mapViewState.getLoadedWaypointLIDs()) {
                    loadedWaypoints.addIfNotNull(waypointCache.loadItemWithLID(lid));
                }
                waypointCache.close();
                // All waypoints go to the calling thread in one batch, after their cache is
                // closed.
                handler.post( ()-> mapViewManager.getWaypointManager().addWaypoints(loadedWaypoints, true) );

                // Routes

                RouteCache routeCache = userData.createRouteCache();

                // Unlike waypoints, routes are posted one by one as each loads, and null results
                // are skipped.
                for ( Integer lid : mapViewState.getLoadedRouteLIDs() ){
                    Route route = routeCache.loadItemWithLID(lid);
                    if ( route != null ){
                        handler.post( ()-> mapViewManager.getRouteManager().addRoute(route) );
                    }
                }
                routeCache.close();

            } catch (Exception e){

            }

        });


    }

    public boolean didShowIntroductionScreen() {
        return didShowIntroductionScreen;
    }

    public void setDidShowIntroductionScreen(boolean didShowIntroductionScreen) {
        this.didShowIntroductionScreen = didShowIntroductionScreen;
    }

    public ManagedAccessProfileFetcher getManagedAccessProfileFetcher(){
        return managedAccessProfileFetcher;
    }

    /**
     * Overload that passes this app's shared map boundaries.
     */
    public MapViewManager createMapViewManager(Context context, BaseLayerManagerParameters mapParameters, BaseMapAccess mapAccess){
        return createMapViewManager(context, mapParameters, mapAccess, mapBoundaries);
    }

    /**
     * Builds an extra, independent MapViewManager from caller-given parameters and access, sharing
     * this app's waypoint styles, cache directories, usage registerers and preferences; none of
     * the display settings or listeners the constructor applies to the main manager are set on it.
     */
    public MapViewManager createMapViewManager(Context context, BaseLayerManagerParameters mapParameters, BaseMapAccess mapAccess, MapBoundaries mapBoundaries){

        InitialMapViewManagerStyle        mapViewManagerStyle     = new InitialMapViewManagerStyle( waypointStyleResolver );

        mapViewManagerStyle.positionMarkerColor = preferences.getPositionMarkerColor();
        mapViewManagerStyle.mapStyle            = preferences.getMapStyle();

        return new MapViewManager(context,
                mapParameters, mapViewManagerStyle,
                mapAccess, mapBoundaries, getCacheDirectoriesManager().getCacheDirectories(),
                NetworkConnection.getInstance(context),
                getMapUsageRegisterers(),
                preferences
        );

    }

    /**
     * The NL aerial check runs before the internet check, so it is tried even offline. Otherwise a
     * general update starts at most once an hour: with lastMapUpdate 0 the first online call
     * starts it, and a call 30 minutes later does nothing, since 1,800,000 ms is not above
     * 3,600,000.
     */
    public void startMapUpdateServiceIfNecessary(Context context){

        startUpdateServiceOfNLAerialIfNecessary(context);

        if ( !NetworkConnection.getInstance(context).hasInternetConnection() ){
            return;
        }
        long now = new Date().getTime();

        // Every hour
        if ( now - lastMapUpdate > 1000 * 3600){
            MapUpdateServiceStarter.startService(context, cacheDirectoriesManager);
            // Recorded only when a start happens, so skipped calls do not push the hour window
            // back.
            lastMapUpdate = now;
        }
    }
    /**
     * Starts a complete NL_AERIAL update on every call until the preference flag is set;
     * TopoGPSApplication's update receiver sets it when a broadcast for that map arrives.
     */
    public void startUpdateServiceOfNLAerialIfNecessary(Context context){
        if (!preferences.didPerformNLAerialHRUpdate()){
            CompleteMapUpdateServiceStarter.startService(context, getCacheDirectoriesManager(), MapID.NL_AERIAL);
        }
    }
}
