/*
 * Hosts the app's main map screen and ties it to app-wide managers reached through TopoGPSApp.
 * onCreate builds a FixedLayout container and a MainScreen, and wires a LocationServiceConnector
 * so that the map's position manager and the main screen receive locations and compass updates.
 * The later lifecycle callbacks come in pairs. onStart reactivates location, registers this
 * activity as a recording listener and resumes the map view; onStop undoes these and saves map and
 * screen state; onDestroy drops the references that singletons hold to this activity. Incoming
 * intents are handled once per delivery in onResume, tried first as website links, then as geo
 * URIs, then as data imports.
 */
package nl.teltevex.topogps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.List;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.cache.Cache;
import nl.teltevex.topogps.database.DefaultRouteCreator;
import nl.teltevex.topogps.database.DefaultWaypointCreator;
import nl.teltevex.topogps.dataimpexp.importing.DataImportManager;
import nl.teltevex.topogps.dataimpexp.importing.importservice.DataImportServiceCore;
import nl.teltevex.topogps.dataimpexp.share.ShareFileManager;
import nl.teltevex.topogps.layouts.FixedLayout;
import nl.teltevex.topogps.location.provider.GooglePlayServicesChecker;
import nl.teltevex.topogps.location.record.BackgroundBatteryDialogLoader;
import nl.teltevex.topogps.location.record.RecordManagerListener;
import nl.teltevex.topogps.location.record.RecordingState;
import nl.teltevex.topogps.location.service.LocationServiceConnector;
import nl.teltevex.topogps.main.MainPopupManager;
import nl.teltevex.topogps.main.StatusBarManager;
import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfile;
import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfileType;
import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfiles;
import nl.teltevex.topogps.main.screen.MainScreen;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanel;
import nl.teltevex.topogps.mapviewmanager.MapViewState;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapusage.MapUsageRegisterer;
import nl.teltevex.topogps.mapviewmanager.map.mapusage.MapUsageSubmitter;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.misc.MyLicenseChecker;
import nl.teltevex.topogps.misc.TL;
import nl.teltevex.topogps.misc.WebsiteIntentProcessor;
import nl.teltevex.topogps.purchase.boughttable.BoughtTable;
import nl.teltevex.topogps.tools.StringTools;
import nl.teltevex.topogps.tools.geouri.GeoUriIntentProcessor;
import nl.teltevex.topogps.tools.network.NetworkConnection;

/**
 * Registered as a recording listener in onStart and removed in onStop and onDestroy, so record
 * manager callbacks reach this activity only while it is started.
 */
public class MainActivity extends AppCompatActivity implements RecordManagerListener {

    /**
     * Created at construction because onCreate uses it before any view exists; below API 29 its
     * top offset is the only inset given to MainScreen.
     */
    private StatusBarManager                statusBarManager            = new StatusBarManager();
    /**
     * Root view for the whole screen; onDestroy detaches its insets listener and removes its
     * children.
     */
    private FixedLayout                     container;
    private LocationServiceConnector        locationServiceConnector;
    private MainScreen                   mainScreen;
    private MainPopupManager                     popupManager;
    /**
     * Cleared in onNewIntent and set in processIntent, so repeated onResume calls handle a
     * delivered intent only once.
     */
    private boolean                         didProcessIntent            = false;      /* A flag to process opened intents (URI) only once */
    private GeoUriIntentProcessor           geoUriIntentProcessor;
    private boolean                         isFirstStart                = true;
    private MyLicenseChecker  licenseChecker;

    /**
     * Bundle key that carries the popup manager's last review attempt time across activity
     * recreation; written in onSaveInstanceState and read in onCreate.
     */
    private static final String             KEY_LAST_REVIEW_SAVED_TIME  = "lrvst";
    /**
     * Request code handed to the in-app update flow when it is started.
     */
    private static final int                APP_UPDATE_REQUEST_CODE     = 135256;

    private AppUpdateManager                appUpdateManager;


    /* LIFECYCLE */
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Used both for the pixel density given to MainScreen and for choosing the dashboard
        // layout mode.
        DisplayProperties displayProperties = new DisplayProperties(this);

        TopoGPSApp app = TopoGPSApp.getInstance(this);

        app.getMapViewManager().getMapViewContainer().addOnGlobalLayoutListener();

        // Done before the content view is set, so the content can draw under the status bar; the
        // offsets set below keep controls clear of it.
        statusBarManager.setTransparentStatusBar(this);        /* this method makes the status bar transparent */

        // The connector is activated here and again in onStart; onStop deactivates it and
        // onDestroy destroys it. The map's position manager listens to both location and compass
        // so the position marker follows the device.
        locationServiceConnector = new LocationServiceConnector(this);
        locationServiceConnector.setActivateCompass(true);
        locationServiceConnector.activate(this);
        locationServiceConnector.addLocationListener(app.getMapViewManager().getPositionManager(), false);
        locationServiceConnector.getCompass().addCompassListener(app.getMapViewManager().getPositionManager());

        container = new FixedLayout(this, true);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // MainScreen builds its UI inside the container and gets the shared app managers it needs
        // for recording, purchases, camera and map display.
        mainScreen = new MainScreen(container, displayProperties.getPixelDensity(), getDashboardPanelModus(displayProperties), app.getUserData(), app.getPreferences(),
                locationServiceConnector, app.getMapViewManager(), app.getPurchaseManager(), app.getRecordManager(), app.getCameraManager(), app.getNodeNetworkTrackCache(),
                DisplayCoordinates.getInstance());
        mainScreen.setParentActivity(this);
        // Restores the state that onStop saves through preferences.save(mainScreen.getState()).
        mainScreen.setState(app.getPreferences().getMainScreenState());
        locationServiceConnector.addLocationListener(mainScreen, false);

        // From API 29 the layout draws edge to edge under the navigation bar, whose colour starts
        // as black with an alpha of 1 out of 255, so it is almost fully transparent.
        if ( Build.VERSION.SDK_INT >= 29 ) {
            getWindow().setNavigationBarColor(Color.argb(1,0,0,0));
            container.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            // Runs on every insets change and passes the system window insets to MainScreen as
            // offsets.
            container.setOnApplyWindowInsetsListener((v, insets) -> {
                mainScreen.setOffsets( insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetRight(),
                        insets.getSystemWindowInsetTop(), insets.getSystemWindowInsetBottom());
                // The bar is darkened when it sits on a side. For example, in landscape with the
                // bar on the right, the stable bottom is 0 and the right inset is 126; max(0, 10)
                // = 10 is less than 126, so the colour becomes 0xBF323232. In portrait with a
                // bottom inset of 126 and side insets of 0, the colour is left as it is.
                int minInset = 10;
                int bottomInset = insets.getStableInsetBottom();
                if ( Math.max( bottomInset, minInset ) < insets.getSystemWindowInsetRight() || Math.max( bottomInset, minInset ) < insets.getSystemWindowInsetLeft()) {
                    getWindow().setNavigationBarColor(0xBF323232);
                }
                // Returns the insets with the stable part consumed; the system window insets stay
                // in the returned object.
                return insets.consumeStableInsets();
            });
        } else {
            // Before API 29 only the status bar height is applied, as a top offset.
            mainScreen.setOffsets(0,0, statusBarManager.getTopOffset(), 0);
        }
        // Set after the insets handling is in place, so the first insets dispatch reaches the
        // listener.
        setContentView(container);

        // The import singleton gets this activity's progress bar, map and fragment manager;
        // onDestroy sets the UI references back to null so the singleton does not keep them.
        DataImportManager.getInstance().setProgressBarManager(mainScreen.getProgressBarManager());
        DataImportManager.getInstance().setMapViewManager(app.getMapViewManager());
        DataImportManager.getInstance().setFragmentManager(getSupportFragmentManager());

        // Destroyed and set to null in onDestroy.
        licenseChecker = new MyLicenseChecker(this, NetworkConnection.getInstance(this));
        licenseChecker.setup();

        // Stays 0 on a fresh start; on recreation the value saved in onSaveInstanceState is
        // restored.
        long lastReviewTryTime = 0;
        if (savedInstanceState != null) {
            lastReviewTryTime = savedInstanceState.getLong(KEY_LAST_REVIEW_SAVED_TIME, 0);
        }
        popupManager = new MainPopupManager(app.getPreferences(), NetworkConnection.getInstance(this),
                app.getStartUpTimeInMS(), lastReviewTryTime, app.getMapAccess());
        popupManager.setParentActivity(this);

        // After recreation (bundle present) the map keeps its last centre; on a fresh start it
        // centres on the last known position.
        MapViewState.MapCenterPreference mapCenterPreference = savedInstanceState != null ? MapViewState.MapCenterPreference.LAST_KNOWN_MAP_CENTER : MapViewState.MapCenterPreference.LAST_KNOWN_POSITION;
        app.getMapViewManager().setState(app.getPreferences().getMapViewState(), mapCenterPreference);

        // Created last in onCreate; processIntent and onDestroy check it for null before using it.
        geoUriIntentProcessor = new GeoUriIntentProcessor(this, app.getUserData(), app.getMapViewManager());
    }

    /**
     * Keeps system gestures out of a band across the full display width that starts at the top
     * offset and is 80 points tall. For example, with a top offset of 72 px and pointsToPixels(80)
     * returning 220, the rect spans y from 72 to 292.
     */
    private void setSystemGestureNavigationExclusionRects(){
        // setSystemGestureExclusionRects exists only from API 29, and the mainScreen check covers
        // any call before onCreate has built it.
        if ( Build.VERSION.SDK_INT < 29 ) return;
        if ( mainScreen == null ) return;

        DisplayProperties displayProperties = new DisplayProperties(this);

        List<Rect> exclusionRects = new ArrayList<>();
        int topOffset = mainScreen.getTopOffset();

        // top status bar swipe down gesture (@ 80pt)
        float gestureHeightInPoints = 80.0F;
        exclusionRects.add( new Rect(0, topOffset, displayProperties.getDisplayWidth(), displayProperties.pointsToPixels(gestureHeightInPoints) + mainScreen.getTopOffset()));

        // Replaces any exclusion rects the container had before.
        mainScreen.getContainer().setSystemGestureExclusionRects(exclusionRects);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Pairs with deactivate in onStop; on the first start onCreate has already activated the
        // connector.
        if (locationServiceConnector != null) {
            locationServiceConnector.activate(this);
        }

        TopoGPSApp app = TopoGPSApp.getInstance(this);

        // The purchase handler holds this activity only while it is started; onStop and onDestroy
        // set it back to null.
        app.getPurchaseManager().getPurchasedPurchaseHandler().setParentActivity(this);
        // Pairs with getMapView().clear() in onStop.
        app.getMapViewManager().getBaseLayerManager().getMapView().resume();
        // Pairs with removeListener and applicationDidBecomeInActive in onStop.
        app.getRecordManager().addListener(this);
        app.getRecordManager().applicationDidBecomeActive();
        app.getMapViewManager().updateMapCopyrightTitle();
        app.getMapViewManager().updateMapScale();
        (new GooglePlayServicesChecker(this)).checkAvailablity();

        // If the current cache folder can't be written, tiles move to internal storage. The
        // storage type 0 is saved in preferences and the new directories are handed to the base
        // layer manager so it writes to the new place.
        if(!app.getCacheDirectoriesManager().getCacheDirectories().checkIfCurrentCacheDirectoryIsWriteable()){
            /* cache directory not writeable: SWITCH TO INTERNAL */
            TL.v(this, "Current cache directory not writable... - Changing to internal storage.");
            app.getCacheDirectoriesManager().getCacheDirectories().setBaseCacheDirectoryInternal();
            app.getPreferences().setCacheStorageType(0);
            app.getMapViewManager().getBaseLayerManager().setCacheDirectories(app.getCacheDirectoriesManager().getCacheDirectories());
        }

        // Lock / unlock screen (keeps display on, meaning no auto lock)
        if (app.getPreferences().shouldAutoLockDisplay()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Create the default routes and waypoints if necessary.
        DefaultRouteCreator.createDefaultRoutesIfNecessary(this, app.getPreferences(), app.getUserData());
        DefaultWaypointCreator.createDefaultWaypointsIfNecessary(app.getPreferences(), app.getUserData());

        // Applies the orientation stored in preferences on every start.
        setRequestedOrientation(app.getPreferences().getDisplayOrientation());
        app.getAppLayerDataManager().fetchUpdateInformationAndDownloadNecessaryUpdates();
        // Also called from onStop, so pending UK map usage is checked both when the screen becomes
        // visible and when it is hidden.
        registerUKUsageIfNecessary();

        app.loadInitialWaypointsAndRoutesIfNecessary(this);

        // Refreshed on each start because the display orientation may have changed while the
        // activity was stopped.
        updateCompassInterfaceOrientation();

        // Show introduction activity if necessary.
        if (App.canShowIntroductionScreen() && !app.didShowIntroductionScreen()) {
            if (!app.getMapAccess().hasPurchasedAMap()) {
                IntroductionActivity.startFromActivity(this);
                app.setDidShowIntroductionScreen(true);
            }
        }

        // Run here, after the offsets from onCreate are in place, because the band starts at
        // mainScreen.getTopOffset().
        setSystemGestureNavigationExclusionRects();

        app.startMapUpdateServiceIfNecessary(this);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mainScreen != null) {
            // Checked for null because onResume can run for an activity whose onCreate state is
            // incomplete only if construction failed; the screen is told it becomes visible before
            // intents are handled.
            mainScreen.screenWillAppear();
        }

        // Handles the current intent unless it has already been processed; onNewIntent clears the
        // flag for each new delivery.
        if (!didProcessIntent) {
            processIntent(getIntent());
        }

        // Purchases and store details are requested on every resume, so a purchase made elsewhere
        // is picked up when the screen comes back.
        TopoGPSApp.getInstance(this).getPurchaseManager().getPurchasesRetriever().retrieve();
        TopoGPSApp.getInstance(this).getPurchaseManager().getStoreDetailsManager().requestDetailsIfNecessary();

        if (popupManager != null) {
            popupManager.showPopupsIfNecessary();
        }

         TopoGPSApp.getInstance(this).getManagedAccessProfileFetcher().fetchManagedAccessProfileIfNecessary();
    }

    private void updateCompassInterfaceOrientation() {
        if (locationServiceConnector != null) {

            locationServiceConnector.getCompass().updateInterfaceOrientation(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Location updates stop while the screen is hidden; onStart activates them again.
        if (locationServiceConnector != null) {
            locationServiceConnector.deactivate(this);
        }

        TopoGPSApp app = TopoGPSApp.getInstance(this);

        // Map state is saved here and again in onDestroy.
        app.saveMapState();

        Cache baseLayerCache = app.getMapViewManager().getBaseLayerManager().getBaseLayerCache();
        // Writes out the tiles queued for update before the app may be killed in the background.
        if (baseLayerCache != null) {
            baseLayerCache.flushToBeUpdatedTiles();
        }
        if (mainScreen != null) {
            // Stored so that onCreate can restore it through getMainScreenState.
            app.getPreferences().save(mainScreen.getState());
        }

        TopoGPSApp.getInstance(this).getPurchaseManager().getPurchasedPurchaseHandler().setParentActivity(null);
        app.getMapViewManager().getBaseLayerManager().getMapView().clear();
        app.getRecordManager().removeListener(this);
        app.getRecordManager().applicationDidBecomeInActive();

        registerUKUsageIfNecessary();

        // super.onStop is called last, after the app-level cleanup above.
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate and passed to the new MainPopupManager.
        if (popupManager != null) {
            outState.putLong(KEY_LAST_REVIEW_SAVED_TIME, popupManager.getLastReviewTryTime());
        }
    }

    @Override
    protected void onDestroy() {
        // The import singleton outlives this activity, so its UI references are cleared first.
        DataImportManager.getInstance().setProgressBarManager(null);
        DataImportManager.getInstance().setFragmentManager(null);

        TopoGPSApp app = TopoGPSApp.getInstance(this);
        app.saveMapState();

        app.getPurchaseManager().getPurchasedPurchaseHandler().setParentActivity(null);

        app.getRecordManager().removeListener(this);
        if (popupManager != null) {
            popupManager.setParentActivity(null);
        }
        // MainScreen loses its parent and is destroyed, and it is removed as a location listener
        // before the connector itself is destroyed.
        if (mainScreen != null) {
            mainScreen.setParentActivity(null);
            mainScreen.destroy();
            if (locationServiceConnector != null) {
                locationServiceConnector.removeLocationListener(mainScreen);
            }
        }
        if (licenseChecker != null) {
            licenseChecker.destroy();
            licenseChecker = null;
        }
        if (geoUriIntentProcessor != null) {
            geoUriIntentProcessor.destroy();
        }
        if (locationServiceConnector != null) {
            locationServiceConnector.destroy(this);
        }


        // Removes temporary share files and temporary import files when the activity is destroyed.
        ShareFileManager.cleanShareDirectory(this);

        // Ends the billing client connection.
        TopoGPSApp.getInstance(MainActivity.this).getPurchaseManager().getBillingClientManager().endServiceConnection();

        // DataImportServiceCore stuff:
        DataImportServiceCore.cleanBaseTemporaryDirectory(this);

        // The insets listener is removed because its lambda refers to mainScreen and getWindow();
        // then the children are removed and an empty View replaces the content, so the window no
        // longer holds the container.
        if (container != null) {
            if (Build.VERSION.SDK_INT >= 29) {
                container.setOnApplyWindowInsetsListener(null);
            }
            container.removeAllViews();
        }
        setContentView(new View(this));

        super.onDestroy();
    }

    /**
     * Returns LONG for landscape or for a display wider than 600 points, and TALL otherwise. For
     * example, a 411-point portrait phone gets TALL, an 800-point portrait tablet gets LONG, and
     * any landscape display gets LONG.
     */
    private DashboardPanel.Modus getDashboardPanelModus(DisplayProperties displayProperties) {

        if (displayProperties.getDisplayWidth() > displayProperties.getDisplayHeight()) {
            return DashboardPanel.Modus.LONG;
        }
        if (displayProperties.getDisplayWidthInPoints() > 600) {
            return DashboardPanel.Modus.LONG;
        }
        return DashboardPanel.Modus.TALL;
    }

    /**
     * setIntent makes getIntent return the new intent, so the onResume that follows processes it;
     * nothing is handled here directly.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        didProcessIntent = false;           /* allow new URI to be opened */

        setIntent(intent);
    }

    /**
     * Tries three handlers in order and stops at the first that reports success: website links,
     * then geo URIs, then data import, which takes anything left. A null intent returns without
     * setting the flag.
     */
    private void processIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        TopoGPSApp app = TopoGPSApp.getInstance(this);
        // Set before any handler runs, so an intent that fails to import is not tried again on the
        // next resume.
        didProcessIntent = true;           /* mark the current intent as processed */

        TL.v(this, "PROCESS INTENT" + intent.toString());

        if (WebsiteIntentProcessor.canHandleIntent(intent)) {
            WebsiteIntentProcessor websiteIntentProcessor = new WebsiteIntentProcessor(app.getMapViewManager(), app.getUserData());
            boolean didHandle = websiteIntentProcessor.processIntent(intent, this);
            if (didHandle) {
                return;
            }
        }

        if (GeoUriIntentProcessor.canHandleIntent(intent)) {
            if (geoUriIntentProcessor != null) {
                boolean didHandle = geoUriIntentProcessor.processIntent(intent, this);
                if (didHandle) {
                    return;
                }
            }
        }

        DataImportManager.getInstance().procesIntent(intent);
    }

    /**
     * The camera manager sees every result first and may consume it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (TopoGPSApp.getInstance(this).getCameraManager().onActivityResult(this, requestCode, resultCode, intent)) {
            return;
        }

        // The request code is compared with RequestID.IMPORT_FILE.ordinal(), so the file picker
        // must have been launched with that ordinal; a result without data or without a URI is
        // ignored.
        if (requestCode == RequestID.IMPORT_FILE.ordinal()) {
            if (intent != null) {
                Uri uri = intent.getData();
                if (uri != null) {
                    DataImportManager.getInstance().importUri(uri);
                }
            }
        }
    }

    /**
     * On API 33+, if the result covers POST_NOTIFICATIONS and it is now granted while recording,
     * recording is paused and restarted so its notification is posted. This check runs before the
     * camera manager and location permissions manager, in that order.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TL.v(this, "MAIN ACTIVITY ON PERMISSIONS RESULT");
        TopoGPSApp app = TopoGPSApp.getInstance(this);

        // On Android 13+, the user must grant the POST_NOTIFICATION permission to show the (necessary) recording notification.
        if (Build.VERSION.SDK_INT >= 33) {
            if (StringTools.containsInArray(permissions, "android.permission.POST_NOTIFICATIONS")) {
                if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED) {
                    // Very special case: recording can be activated before permission is granted. In that case, we need to reactivate recording to get the new notification shown.
                    if (app.getRecordManager().getState() == RecordingState.RECORDING) {
                        app.getRecordManager().pause();
                        app.getRecordManager().restart();
                    }
                }
            }
        }

        if (app.getCameraManager().onRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            return;
        }
        if (mainScreen != null && locationServiceConnector != null) {
            mainScreen.getLocationPermissionsManager().onRequestPermissionsResult(this, locationServiceConnector, requestCode, permissions, grantResults);
        }
    }

    /**
     * SINGLE_TOP with CLEAR_TOP closes the activities above an existing MainActivity in the task
     * and delivers the intent to that instance through onNewIntent instead of creating a new one.
     */
    public static void startFromSourceActivity(Activity sourceActivity) {
        Intent intent = new Intent(sourceActivity, MainActivity.class);
        // flags to clear/recycle existing MainActivity
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sourceActivity.startActivity(intent);
    }

    /**
     * Skipped if the activity is already destroyed. Otherwise the battery dialog is shown and the
     * preference that allows it is set to true.
     */
    @Override
    public void didDetectBackgroundRecordingProblem() {
        if (isDestroyed()) return;
        BackgroundBatteryDialogLoader dialogLoader = new BackgroundBatteryDialogLoader(this);
        dialogLoader.showDialog(this,null, false);
        TopoGPSApp.getInstance(this).getPreferences().setCanShowBackgroundRecordingBatteryDialog(true);
    }

    /**
     * Acts only when the base layer is UK_TOPO and a registerer exists for it. The registerer is
     * saved first. Once more than 10 tiles are switched on in the pending table and a subscription
     * purchase exists, the pending and downloaded tables are submitted. For example, 11 pending
     * tiles trigger a submit, while 10 wait; without a subscription nothing is sent.
     */
    private void registerUKUsageIfNecessary() {
        MapID baseLayerMapID = MapID.UK_TOPO;
        TopoGPSApp app = TopoGPSApp.getInstance(this);
        if (app.getMapViewManager().getBaseLayerManager().getBaseLayerMapID() != baseLayerMapID) {
            return;
        }
        MapUsageRegisterer registerer = app.getMapUsageRegisterers().getMapUsageRegisterer(baseLayerMapID);
        if (registerer == null) {
            return;
        }
        registerer.saveIfNecessary();
        if (registerer.getToBeRegisteredDownloadTable().numberOfSwitchedOnTiles() > 10) {
            BoughtTable boughtTable = new BoughtTable(baseLayerMapID, registerer.getToBeRegisteredDownloadTable().getBaseLevel());
            boughtTable.joinTable(registerer.getToBeRegisteredDownloadTable());
            Purchase subscriptionInfo = app.getPurchaseManager().getPurchasesRetriever().getSubscriptionPurchaseInfo(baseLayerMapID);
            if (subscriptionInfo == null) {
                return;
            }
            MapUsageSubmitter submitter = new MapUsageSubmitter();
            // The pending table is reset and saved only when the asynchronous result is true; on
            // failure the tiles stay pending for a later call.
            submitter.submit(this, registerer.getToBeRegisteredDownloadTable(), registerer.getDownloadedTable(), subscriptionInfo, result -> {
                TL.v(MainActivity.this, "Registration result: " + result);
                if (result) {
                    registerer.getToBeRegisteredDownloadTable().resetTable();
                    registerer.save();
                }
            });
        }
    }

    /* sets the region and profile based on intent - for the creation of screenshots. */
    private void setScreenshotProfile() {

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }

        // Without the PROFILE_TYPE extra the method returns before touching the map.
        String profileRawValue = intent.getStringExtra("PROFILE_TYPE");
        if (profileRawValue == null) {
            return;
        }

        MapID mapID = AppScreenshotMaker.getMapIDForRegion(intent);
        // The base layer is switched before the profile type is validated, so an unknown profile
        // value still changes the map.
        TopoGPSApp.getInstance(this).getMapViewManager().getBaseLayerManager().setBaseLayer(mapID);

        MainScreenProfileType profileType = MainScreenProfileType.createWithRawValue(profileRawValue);
        if (profileType == null) {
            return;
        }

        MainScreenProfile profile = MainScreenProfiles.getProfile(mapID, profileType);
        if (profile == null) {
            return;
        }

        if (mainScreen != null) {
            mainScreen.applyProfile(profile);
        }
    }

    /**
     * Each key handler below gives mainScreen the first chance; only when it returns false, or
     * when there is no mainScreen, does the default Activity handling run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mainScreen != null) {
            if (mainScreen.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (mainScreen != null) {
            if (mainScreen.onKeyLongPress(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        if (mainScreen != null) {
            if (mainScreen.onKeyMultiple(keyCode, repeatCount, event)) {
                return true;
            }
        }
        return super.onKeyMultiple(keyCode, repeatCount, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mainScreen != null) {
            if (mainScreen.onKeyUp(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * The update info arrives asynchronously. An update that is already downloaded gets the
     * restart snackbar; otherwise an available update that allows the flexible type starts the
     * flexible flow with APP_UPDATE_REQUEST_CODE, and any exception from starting it is ignored.
     */
    private void checkForAppUpdate() {

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(result -> {
         TL.v(this, result.toString());
            if (result.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteAppUpdate(appUpdateManager);
            } else if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.FLEXIBLE, this, APP_UPDATE_REQUEST_CODE);
                } catch (Exception ignored) { }
            }
        });
    }

    /**
     * Runs from an asynchronous callback, so a destroyed activity or missing container is checked
     * first. The snackbar stays until its Restart action calls completeUpdate.
     */
    private void popupSnackbarForCompleteAppUpdate(AppUpdateManager appUpdateManager) {

        if (isDestroyed()) {
            return;
        }
        if (container == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make( container, "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.general_Restart, view -> appUpdateManager.completeUpdate());
        snackbar.show();
    }
}
