/*
 * Persists the app's user settings and last-seen screen and map state in one private
 * SharedPreferences file, through typed getters and setters over fixed string keys. Setters queue
 * values on a single shared Editor and then call saveChanges, which applies them only while
 * canSaveChanges is true. The save methods for MapViewState and MainScreenState turn that flag
 * off, write several keys, then turn it back on and apply once. Getters read the applied
 * preferences and fall back to a default, or to a fallback enum value when a stored raw int is not
 * recognised. Richer values are encoded as strings: JSON for filters, metadata, layout and icons,
 * comma-joined integers for ID lists, ISO-8859-1 text for byte arrays, and raw long bits for
 * doubles.
 */
package nl.teltevex.topogps.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.graphics.Color;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import nl.teltevex.topogps.App;
import nl.teltevex.topogps.crytpo.Crypto;
import nl.teltevex.topogps.dataimpexp.dataformats.gpx.TracksJoinMethod;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportRouteDataFormat;
import nl.teltevex.topogps.dataimpexp.exporting.FileExportWaypointDataFormat;
import nl.teltevex.topogps.dataimpexp.mapscreenshot.MapScreenshotImageType;
import nl.teltevex.topogps.dataimpexp.share.ShareMethod;
import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.folder.filter.base.FilterSortType;
import nl.teltevex.topogps.folder.filter.base.LocationFilterType;
import nl.teltevex.topogps.folder.filter.impl.RouteFilterParameters;
import nl.teltevex.topogps.folder.filter.impl.WaypointFilterParameters;
import nl.teltevex.topogps.images.PhotoSize;
import nl.teltevex.topogps.main.screen.MainScreenState;
import nl.teltevex.topogps.mapinfo.legend.LegendScrollState;
import nl.teltevex.topogps.mapviewmanager.MapStyle;
import nl.teltevex.topogps.mapviewmanager.MapViewState;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.keys.ExternalInputDevice;
import nl.teltevex.topogps.mapviewmanager.keys.MapViewManagerKeyProfile;
import nl.teltevex.topogps.mapviewmanager.keys.VolumeButtonAction;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerMetaData;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerConfiguration;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerLayoutSettings;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.marker.PositionMarkerColor;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.purchase.MapAccess.MapAccessPreferences;
import nl.teltevex.topogps.purchase.MapAccess.managedaccess.ManagedAccessProfile;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.route.edit.WaypointsIncludeMethod;
import nl.teltevex.topogps.route.edit.WaypointsIncludeType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationMethod;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;
import nl.teltevex.topogps.tools.NT;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.style.WaypointIcon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MapAccessPreferences, so the per-map and per-layer access flags, the managed access
 * profile and the saveChanges, setCanSaveChanges and canSaveChanges trio are part of that
 * interface and may be called by code that only knows the interface.
 */
@SuppressWarnings("deprecation")
public class Preferences implements MapAccessPreferences {

    // region CONSTANTS

    private final String PREFERENCES_FILE_NAME = "nl.teltevex.topogps.preferences";

    /**
     * Each key string names where a value lives on disk: changing one leaves the old value
     * unreachable and the getter returns its default. Keys must also stay distinct, because two
     * settings sharing a string overwrite each other, and reading a value with the wrong typed
     * getter throws ClassCastException.
     */
    private static final String AUTOMATIC_DISPLAY_LOCK = "displayLock";

    /**
     * Holds an ActivityInfo SCREEN_ORIENTATION_* int; isDisplayOrientationLocked interprets it.
     */
    private static final String DISPLAY_ORIENTATION_KEY = "displayOrientation";
    private static final String LAST_OPENED_MAP_ID_KEY = "lastOpenedMapID";
    private static final String LAST_OPENED_DASHBOARD_PANEL_INDEX_KEY = "lastOpenedDashboardPanelIndex";
    private static final String LAST_OPENED_DASHBOARD_COORDINATE_PANEL_INDEX_KEY = "lastOpenedDashboardCoordinatePanelIndex";

    private static final String LAST_MENU_STATE = "menuState2";

    /**
     * The grid's projection is stored as an EPSG code, not as a ProjectionID raw value, so it must
     * be written with getEPSGCode and read with ProjectionID.withEPSGCode.
     */
    private static final String LAST_USED_GRID_ID_PROJECTION_ID = "gridIDepsg";
    private static final String LAST_USED_GRID_ID_GRID_TYPE = "gridIDtype";

    /**
     * Holds the unique IDs of the loaded app layers as one comma-joined string, so an ID
     * containing a comma would be split apart on reading.
     */
    private static final String LOADED_APPLAYER_IDS = "loadedAppLayerIDs";

    /**
     * Coordinate keys hold longs, not floats: putDouble stores the raw bits of the double so no
     * precision is lost.
     */
    private static final String LAST_KNOWN_CENTER_MAP_POSITION_LAT_KEY = "lastKnownCenterMapPositionLat";
    private static final String LAST_KNOWN_CENTER_MAP_POSITION_LON_KEY = "lastKnownCenterMapPositionLon";
    /**
     * The map scale is stored as a float, unlike the coordinates, so it keeps only float
     * precision.
     */
    private static final String LAST_KNOWN_MAP_SCALE_KEY = "lastKnownMapScale";
    private static final String LAST_KNOWN_POSITION_LAT_KEY = "lastKnownPositionLat";
    private static final String LAST_KNOWN_POSITION_LON_KEY = "lastKnownPositionLon";
    private static final String LAST_COORDINATE_INPUT_LAT_KEY = "coinputlat";
    private static final String LAST_COORDINATE_INPUT_LON_KEY = "coinputlon";
    private static final String COORDINATE_INPUT_PROJECTION_ID_KEY = "coiprojid";
    /**
     * Both LID keys hold comma-joined integer strings written by setIntArray and read by
     * getIntArray.
     */
    private static final String KEY_LOADED_ROUTE_LIDs = "routeLIDs";
    private static final String KEY_LOADED_WAYPOINT_LIDs = "waypointLIDs";

    /**
     * Used as prefixes: the app layer raw value is appended and the value under each key is a JSON
     * string of AppLayerMetaData.
     */
    private static final String INSTALLED_APPLAYER_METADATA_KEY = "appLayerUpdated";
    private static final String SERVER_APPLAYER_METADATA_KEY = "serverAppLayerMetaData";

    /**
     * The legend state is split over two int keys, written together in setLegendScrollState.
     */
    private static final String LEGEND_SCROLL_STATE_MAPID_KEY = "legendSSMapID";
    private static final String LEGEND_SCROLL_STATE_SCROLL_POSITION_KEY = "legendSSScrollPosition";

    private static final String HAS_ADDED_DEFAULT_WAYPOINTS_KEY = "defaultWaypointsAdded";
    private static final String HAS_ADDED_DEFAULT_ROUTES_KEY = "defaultRoutesAdded";
    private static final String KEY_PROFILE_TAB = "profileTab2";
    private static final String KEY_PHOTO_SIZE = "photoSize";

    private static final String PLANNED_WAYPOINTS_INCLUDE_METHOD_TYPE_KEY = "waypointsIncludeMethodType";
    private static final String PLANNED_WAYPOINTS_INCLUDE_METHOD_DISTANCE_KEY = "waypointsIncludeMethodDistance";
    private static final String RECORDED_WAYPOINTS_INCLUDE_METHOD_TYPE_KEY = "recWaypointsIncludeMethodType";
    private static final String RECORDED_WAYPOINTS_INCLUDE_METHOD_DISTANCE_KEY = "recWaypointsIncludeMethodDistance";

    private static final String DEFAULT_AUTHOR_NAME_KEY = "authorName";
    private static final String DEFAULT_AUTHOR_EMAIL_KEY = "authorEmail";
    private static final String DEFAULT_AUTHOR_URL_KEY = "authorURL";
    private static final String DEFAULT_COPYRIGHT_HOLDER_KEY = "copyrightAuthor";
    private static final String DEFAULT_COPYRIGHT_LICENSE_KEY = "copyrightLicence";

    private static final String DEFAULT_RECORD_ROUTE_TYPE_KEY = "routeType";
    private static final String DEFAULT_PLAN_ROUTE_TYPE_KEY = "planRouteType";
    /**
     * Route line color and width keys act as prefixes; an index is appended, so index 3 uses
     * routeLineColor3 and routeLineWidth3.
     */
    private static final String ROUTE_LINE_COLOR_KEY = "routeLineColor";
    private static final String ROUTE_LINE_WIDTH_KEY = "routeLineWidth";
    private static final String RECORD_LINE_COLOR_KEY = "recordLineColor";
    private static final String RECORD_LINE_WIDTH_KEY = "recordLineWidth";
    private static final String PLAN_LINE_COLOR_KEY = "planLineColor";
    private static final String PLAN_LINE_WIDTH_KEY = "planLineWidth";

    private static final String SELECTED_MISC_TAB_KEY = "misctab";
    private static final String SELECTED_MAPINFO_TAB_KEY = "mapinfotab";

    /**
     * Incremented once per didStartApp call; read back by getNumberOfAppStarts.
     */
    private static final String STARTS_COUNTER_KEY = "openedCounter";
    /**
     * Both identifiers are created lazily on the first getter call and then kept for good.
     */
    private static final String DEVICE_ID = "deviceid";
    private static final String USER_ID = "userid";

    private static final String ROUTE_PLAN_TRANSPORT_TYPE_KEY = "routePlanTransportType";
    private static final String ROUTE_GENERATE_TRANSPORT_TYPE_KEY = "routeGenerateTransportType";
	
    /**
     * Prefix for one key per transportation type, joined with an underscore to the type's raw
     * value.
     */
    private static final String KEY_TRANSPORTATION_TYPE_SETTINGS = "transportationTypeSettings";
    private static final String DID_SHOW_REVIEW_POPUP = "reviewPopupShown8";
    private static final String BACKGROUND_RECORDING_CAN_SHOW_BATTERY_DIALOG = "recBatteryDialog";

    private static final String FIND_ADDRESSES_AUTOMATICALLY = "findAddressesAutomatically";
    private static final String SAVE_SEARCH_HISTORY = "saveSearchHistory";
    private static final String SAVE_SEARCH_RESULTS_AS_WAYPOINT = "saveSearchResultsAsWaypoint";

    private static final String BASE_EXTERNAL_CACHE_DIRECTORY = "baseCacheDir";
    private static final String CACHE_STORAGE_TYPE = "cacheStorageType";
    private static final String COMPASS_DIRECTION_NORTH = "compasDirectionNorth";
    private static final String POSITION_SEARCH_QUERY = "posSearchQuery";

    private static final String MAX_MAPSCREENSHOT_WIDTH = "msWidth";
    private static final String MAX_MAPSCREENSHOT_HEIGHT = "msHeight";

    private static final String SYSTEM_OF_MEASUREMENT_KEY = "systemOfMeasurement";
    private static final String DISPLAYABLE_PROJECTION_IDS_KEY = "displayableProjectionIDs";
    private static final String ANGLE_FORMAT_KEY = "angleFormat";
    private static final String DISPLAY_COORDINATES_VERSION = "displayCoordinatesVersion";

    private static final String TILE_DOWNLOAD_WIFI_ONLY_KEY = "downloadTilesViaWIFIonly";
    private static final String SHOW_ROUTE_DISTANCE_MARKERS_KEY = "showRouteDistM";
    private static final String SHOW_ROUTE_COURSE_MARKERS_KEY = "showRouteCourseM";
    private static final String SHOW_LOCATION_ACCURACY_KEY = "showLocAcc";
    private static final String SHOW_TRUE_NORTH_KEY = "showTrueNorth";
    private static final String FILE_EXPORT_COMPRESSION_KEY = "fileExportCompression";

    /**
     * Holds a string set, not a string, so it must only be read with getStringSet.
     */
    private static final String SAVED_INITIAL_TILE_PRODUCTS = "savedintileproducts";
    private static final String GERMANY_MAP_UPDATE_KEY = "germanyUpdate";
    private static final String GERMANY_250_UPDATE = "germany250";
    private static final String KEY_NL_AERIAL_HR_UPDATE = "nlHRupdate2";

    private static final String GPX_TRACKS_JOIN_METHOD = "gpxTracksJoinMethod";

    /**
     * Prefix; the map raw value is appended so each map keeps its own timestamp.
     */
    private static final String LAST_TILE_SYNC = "lastTileSync";

    private static final String DID_RECOMPUTE_ROUTE_LENGTHS = "didRecomputeRouteLengths";

    private static final String OPENSTREETMAP_HIGH_RES = "osmhighres";

    private static final String SHARE_METHOD = "shareMethod";
    private static final String FILE_EXPORT_ROUTE_FORMAT = "feRouteFormat";
    private static final String FILE_EXPORT_WAYPOINT_FORMAT = "feWaypointFormat";
    private static final String FILE_EXPORT_SRS_ID = "feSRSID";

    /**
     * These filter UIDs are stored as given and read back as null when never set.
     */
    private static final String ROUTE_FILTER_UID = "routeFilterUID";
    private static final String WAYPOINT_FILTER_UID = "waypointFilterUID";

    private static final String WAYPOINT_FILTER_PARAMETERS = "waypointFilterPars";

    /**
     * Public keys that callers pass into the keyed methods getRouteFilterParameters,
     * setRouteFilterParameters, getFilterState and setFilterState, so route and import filters
     * keep separate stored values.
     */
    public static final String KEY_ROUTE_FILTER_PARAMETERS = "routeFilterPars";
    public static final String KEY_ROUTE_FILTER_STATE = "routeFilterState";
    public static final String KEY_IMPORT_FILTER_PARAMETERS = "importFilterPars";
    public static final String KEY_ROUTE_IMPORT_FILTER_STATE = "routeImportFilterState";
    public static final String KEY_WAYPOINT_FILTER_STATE = "waypointFilterState";

    private static final String POSITION_MARKER_COLOR_KEY = "positionMarkerColor";

    private static final String DID_PAUSE_RECORDING = "didPauseRecording";

    private static final String WHATS_NEW_POPUP_VERSION = "whatsNewPopup";
    private static final String INTRO_POPUP = "introPopup"; //Was Intro Popup shown?

    private static final String KEY_ADD_WAYPOINT_LAST_ENTERED_TITLE = "addWaypointTitle";
    private static final String KEY_APPLAYER_LAYOUT_SETTINGS = "appLayerLayoutSettings";
    private static final String KEY_TOUR_GENERATOR_LENGTH = "tourGeneratorLength";
    private static final String KEY_SPOKEN_INSTRUCTIONS = "spokenInstructions";

    /**
     * Holds the managed access profile as a JSON string, or is absent when no profile is set.
     */
    private static final String MA_ACCESS_PROFILE = "maAccessProfile";
    private static final String KEY_MAP_STYLE = "mapStyle";

    private static final String KEY_ACTION_VOLUME_DOWN = "actionVolumeDown";
    private static final String KEY_ACTION_VOLUME_UP = "actionVolumeUp";
    private static final String KEY_ACTION_EXTERNAL_INPUT_DEVICE = "actionExternalInputDevice";
    private static final String KEY_MAP_SCREENSHOT_IMAGE_TYPE = "mapScreenshotImageType";

    /**
     * Holds a JSON array of style ID strings, written by setStringArray.
     */
    private final static String LAST_USED_ADD_WAYPOINT_STYLE_IDS = "lastUsedAddWaypointStyleIDs";

    private final static String KEY_ALLOW_ADDITIONAL_MAP_ZOOM = "allowAdditionalMapZoom";
    private final static String KEY_RECORD_NOTIFICATION_PERMISSION = "recPermCount";

    private static final String KEY_DEFAULT_WAYPOINT_STYLE_ICON = "defaultWaypointStyleIcon";

    private static final String KEY_CURRENT_WAYPOINT_STYLE_ID = "currentWaypointStyleID";

    /**
     * Public keys for setSelectedTabIndex and getSelectedTabIndex; each tabbed screen remembers
     * its own tab under its own key.
     */
    public final static String POSITION_SEARCH_TAB = "ps_tab";
    public final static String POSITION_SEARCH_ADD_WAYPOINT_TAB = "ps_wp_tab";
    public final static String POSITION_SEARCH_ROUTE_POINT_TAB = "ps_rp_tab";
    public final static String POSITION_SEARCH_COMPASS_DIRECTION_TAB = "ps_cd_tab";
    public final static String POSITION_SEARCH_FILTER_TAB = "ps_ft_tab";

    // endregion

    private SharedPreferences preferences;
    /**
     * One Editor, created in the constructor, is shared by every setter; puts accumulate in it and
     * reach the preferences only when saveChanges calls apply.
     */
    private Editor editor;

    /**
     * When false, saveChanges does nothing, so puts stay pending in the editor until saving is
     * re-enabled and saveChanges runs.
     */
    private boolean canSaveChanges = true;

    /**
     * Opens the preferences file and prepares the editor; the instance can be used for reads and
     * writes right away.
     */
    public Preferences(Context context) {


        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // Created once and reused, rather than calling edit() per write, so pending changes from
        // several setters can be applied together.
        editor = preferences.edit();
    }

    // region GENERAL

    public void setDisplayOrientation(int orientation) {
        // The int is stored unchecked; getDisplayOrientation returns whatever was put here.
        editor.putInt(DISPLAY_ORIENTATION_KEY, orientation);
        saveChanges();
    }

    public int getDisplayOrientation() {
        // Defaults to SCREEN_ORIENTATION_USER, which isDisplayOrientationLocked treats as
        // unlocked.
        return preferences.getInt(DISPLAY_ORIENTATION_KEY, ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    public void setAllowCellularTileDownloading(boolean doAllow) {
        // Stored inverted as a Wi-Fi-only flag: allowing cellular writes false, forbidding it
        // writes true.
        editor.putBoolean(TILE_DOWNLOAD_WIFI_ONLY_KEY, !doAllow);
        saveChanges();
    }

    public boolean getAllowCellularTileDownload() {
        // An absent key reads as not Wi-Fi-only, so cellular tile download is allowed by default.
        return !preferences.getBoolean(TILE_DOWNLOAD_WIFI_ONLY_KEY, false);
    }

    public void setLastKnownPositionWGS(DBPoint p) {
        // Points WGSPoint.isValid rejects are dropped silently, leaving the previous stored
        // position in place.
        if (WGSPoint.isValid(p) == false) {
            return;
        }
        // x is written under the LAT key and y under the LON key; the getter builds the point in
        // the same order, so x and y round-trip unchanged.
        putDouble(LAST_KNOWN_POSITION_LAT_KEY, p.x);
        putDouble(LAST_KNOWN_POSITION_LON_KEY, p.y);
        // One apply covers both coordinates, so they are applied together.
        saveChanges();
    }

    public DBPoint getLastKnownPositionWGS() {
        // Missing keys read as NaN, which then goes through the same WGSPoint.isValid check as
        // stored values.
        double x = getDouble(LAST_KNOWN_POSITION_LAT_KEY, Double.NaN);
        double y = getDouble(LAST_KNOWN_POSITION_LON_KEY, Double.NaN);
        DBPoint p = new DBPoint(x, y);
        // Only a pair that WGSPoint.isValid accepts is returned; otherwise callers get null rather
        // than an unusable point.
        if (WGSPoint.isValid(p)) {
            return p;
        }
        return null;
    }

    public void setLastKnownCenterMapPositionWGS(DBPoint p) {
        if (WGSPoint.isValid(p) == false) {
            return;
        }
        putDouble(LAST_KNOWN_CENTER_MAP_POSITION_LAT_KEY, p.x);
        putDouble(LAST_KNOWN_CENTER_MAP_POSITION_LON_KEY, p.y);
        saveChanges();
    }

    public DBPoint getLastKnownCenterMapPositionWGS() {
        // Same scheme as the last known position but under the map-center keys.
        double x = getDouble(LAST_KNOWN_CENTER_MAP_POSITION_LAT_KEY, Double.NaN);
        double y = getDouble(LAST_KNOWN_CENTER_MAP_POSITION_LON_KEY, Double.NaN);
        DBPoint p = new DBPoint(x, y);
        if (WGSPoint.isValid(p)) {
            return p;
        }
        return null;
    }

    public double getLastKnownMapScale() {
        // Defaults to a scale of 1 when nothing is stored; the float is widened back to double.
        return preferences.getFloat(LAST_KNOWN_MAP_SCALE_KEY, 1f);
    }

    public void setLastKnownMapScale(double scale) {
        // The cast to float drops precision, so 1.0 / 3 reads back as 0.3333333432674408.
        editor.putFloat(LAST_KNOWN_MAP_SCALE_KEY, (float) scale);
        saveChanges();
    }

    public void setLastOpenedMapID(MapID mapID) {
        // mapID must not be null, since its raw value is read here.
        editor.putInt(LAST_OPENED_MAP_ID_KEY, mapID.getRawValue());
        saveChanges();
    }

    public MapID getLastOpenedMapID() {
        // The default raw value is the app default map, so an absent key yields that map.
        MapID mapID = MapID.createWithInt(preferences.getInt(LAST_OPENED_MAP_ID_KEY, App.getDefaultMapID().getRawValue()));
        // createWithInt returns null for a raw value it does not recognise, for example one stored
        // for a map no longer defined, and the default map is used instead.
        if (mapID == null) {
            return App.getDefaultMapID();
        }
        return mapID;
    }

    public void setLastOpenedDashboardPanelIndex(int index) {
        editor.putInt(LAST_OPENED_DASHBOARD_PANEL_INDEX_KEY, index);
        saveChanges();
    }

    public int getLastOpenedDashboardPanelIndex() {
        // Defaults to 0, the first panel, when never stored.
        return preferences.getInt(LAST_OPENED_DASHBOARD_PANEL_INDEX_KEY, 0);
    }

    public void setLastOpenedDashboardCoordinatePanelIndex(int index) {
        editor.putInt(LAST_OPENED_DASHBOARD_COORDINATE_PANEL_INDEX_KEY, index);
        saveChanges();
    }

    public int getLastOpenedDashboardCoordinatePanelIndex() {
        return preferences.getInt(LAST_OPENED_DASHBOARD_COORDINATE_PANEL_INDEX_KEY, 0);
    }

    public void setHasAddedDefaultWaypoints(boolean hasAddedDefaultWaypoints) {
        editor.putBoolean(HAS_ADDED_DEFAULT_WAYPOINTS_KEY, hasAddedDefaultWaypoints);
        saveChanges();
    }

    public boolean getHasAddedDefaultWaypoints() {
        // Default-data flags start false so the defaults are added once, until the setter records
        // true.
        return preferences.getBoolean(HAS_ADDED_DEFAULT_WAYPOINTS_KEY, false);
    }

    public void setHasAddedDefaultRoutes(boolean hasAddedDefaultRoutes) {
        editor.putBoolean(HAS_ADDED_DEFAULT_ROUTES_KEY, hasAddedDefaultRoutes);
        saveChanges();
    }

    public boolean getHasAddedDefaultRoutes() {
        return preferences.getBoolean(HAS_ADDED_DEFAULT_ROUTES_KEY, false);
    }

    public void setCanShowBackgroundRecordingBatteryDialog(boolean canShow) {
        editor.putBoolean(BACKGROUND_RECORDING_CAN_SHOW_BATTERY_DIALOG, canShow);
        saveChanges();
    }

    public boolean getCanShowBackgroundRecordingBatteryDialog() {
        // Defaults to true, so the battery dialog may be shown until a caller stores false.
        return preferences.getBoolean(BACKGROUND_RECORDING_CAN_SHOW_BATTERY_DIALOG, true);
    }

    // endregion

    //region STRINGS

    public void setDefaultAuthorName(String s) {
        // Storing null removes the key on Android, so the getter then returns "".
        editor.putString(DEFAULT_AUTHOR_NAME_KEY, s);
        saveChanges();
    }

    public String getDefaultAuthorName() {
        return preferences.getString(DEFAULT_AUTHOR_NAME_KEY, "");
    }

    public String getDefaultAuthorEmail() {
        return preferences.getString(DEFAULT_AUTHOR_EMAIL_KEY, "");
    }

    public String getDefaultAuthorURL() {
        return preferences.getString(DEFAULT_AUTHOR_URL_KEY, "");
    }

    public String getDefaultCopyrightHolder() {
        return preferences.getString(DEFAULT_COPYRIGHT_HOLDER_KEY, "");
    }

    public String getDefaultCopyrightLicense() {
        return preferences.getString(DEFAULT_COPYRIGHT_LICENSE_KEY, "");
    }

    public void setDefaultAuthorEmail(String s) {
        editor.putString(DEFAULT_AUTHOR_EMAIL_KEY, s);
        saveChanges();
    }

    public void setDefaultAuthorURL(String s) {
        editor.putString(DEFAULT_AUTHOR_URL_KEY, s);
        saveChanges();
    }

    public void setDefaultCopyrightHolder(String s) {
        editor.putString(DEFAULT_COPYRIGHT_HOLDER_KEY, s);
        saveChanges();
    }

    public void setDefaultCopyrightLicense(String s) {
        editor.putString(DEFAULT_COPYRIGHT_LICENSE_KEY, s);
        saveChanges();
    }

    public void setDefaultRecordRouteType(RouteType type) {
        // The route type is stored by raw value; type must not be null.
        editor.putInt(DEFAULT_RECORD_ROUTE_TYPE_KEY, type.getRawValue());
        saveChanges();
    }

    public RouteType getDefaultRecordRouteType() {
        // The default raw value is WALKING's, and WALKING is also the fallback for a raw value
        // createWithRawValue does not know.
        int d = RouteType.WALKING.getRawValue();
        int i = preferences.getInt(DEFAULT_RECORD_ROUTE_TYPE_KEY, d);
        return RouteType.createWithRawValue(i, RouteType.WALKING);
    }

    public void setDefaultPlanRouteType(RouteType type) {
        editor.putInt(DEFAULT_PLAN_ROUTE_TYPE_KEY, type.getRawValue());
        saveChanges();
    }

    public RouteType getDefaulPlanRouteType() {
        // An absent key reads as raw value 0; whatever that does not map to falls back to WALKING.
        int i = preferences.getInt(DEFAULT_PLAN_ROUTE_TYPE_KEY, 0);
        return RouteType.createWithRawValue(i, RouteType.WALKING);
    }

    public void setDefaultCoordinateInputProjectionID(ProjectionID projectionID) {
        editor.putInt(COORDINATE_INPUT_PROJECTION_ID_KEY, projectionID.getRawValue());
        saveChanges();
    }

    public ProjectionID getDefaultCoordinateInputProjectionID() {
        // Reads raw value 0 when unset; unknown raw values fall back to WGS84.
        int i = preferences.getInt(COORDINATE_INPUT_PROJECTION_ID_KEY, 0);
        return ProjectionID.withRawValue(i, ProjectionID.WGS84);
    }

    //endregion

    //region MAPS

    private String accessKeyOfMap(MapID mapID) {
        // Builds a per-map key, so a map with raw value 12 uses "key12".
        return "key" + mapID.getRawValue();
    }

    @Override
    public void setAccessOfMapWithID(MapID mapID, boolean accesAllowed) {
        // Each map has its own flag; absent flags read as no access.
        editor.putBoolean(accessKeyOfMap(mapID), accesAllowed);
        saveChanges();
    }

    @Override
    public boolean getAccessOfMapWithID(MapID mapID) {
        return preferences.getBoolean(accessKeyOfMap(mapID), false);
    }

   private String subscriptionAccessKeyOfMap(MapID mapID) {
        // The "skey" prefix keeps subscription access separate from purchased access, so raw value
        // 12 uses "skey12" beside "key12".
        return "skey" + mapID.getRawValue();
    }

    @Override
    public void setSubscriptionAccessOfMapWithID(MapID mapID, boolean accesAllowed) {
        editor.putBoolean(subscriptionAccessKeyOfMap(mapID), accesAllowed);
        saveChanges();
    }

    @Override
    public boolean getSubscriptionAccessOfMapWithID(MapID mapID) {
        return preferences.getBoolean(subscriptionAccessKeyOfMap(mapID), false);
    }

    private String accessKeyOfAppLayer(AppLayerID appLayerID) {
        // The "lkey" prefix keeps app layer flags apart from map flags even when raw values
        // coincide.
        return "lkey" + appLayerID.getRawValue();
    }

    @Override
    public void setAccessOfAppLayerWithID(AppLayerID appLayerID, boolean accesAllowed) {
        editor.putBoolean(accessKeyOfAppLayer(appLayerID), accesAllowed);
        saveChanges();

    }

    @Override
    public boolean getAccessOfAppLayerWithID(AppLayerID appLayerID) {
        return preferences.getBoolean(accessKeyOfAppLayer(appLayerID), false);
    }


    //endregion

    // region IDENTIFIERS

    public String getUserID() {
        // An absent key reads as null, which triggers generating and storing a new ID.
        String id = preferences.getString(USER_ID, null);
        if (id == null) {
            // A 10-character random string from Crypto.randomStringOfLength.
            id = Crypto.randomStringOfLength(10);
            editor.putString(USER_ID, id);
            // Later calls read the stored value and return the same ID.
            saveChanges();
        }
        return id;
    }

    public String getDeviceID() {
        String id = preferences.getString(DEVICE_ID, null);
        if (id == null) {
            // A random UUID in its standard 36-character text form.
            id = UUID.randomUUID().toString();
            editor.putString(DEVICE_ID, id);
            saveChanges();
        }
        return id;
    }

    // endregion

    // region UTILITIES

    @Override
    public void saveChanges() {
        // Gated by canSaveChanges so batch writes can defer the apply.
        if (canSaveChanges) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background; reads before this call still see the old values.
            editor.apply();
        }
    }

    @Override
    public void setCanSaveChanges(boolean canSaveChanges) {
        // Callers that set false must set true and call saveChanges afterwards, or queued edits
        // stay unapplied.
        this.canSaveChanges = canSaveChanges;
    }

    @Override
    public boolean canSaveChanges() {
        return canSaveChanges;
    }

    public boolean isDisplayOrientationLocked() {
        int d = getDisplayOrientation();
        // Only the four fixed orientations count as locked; USER and sensor-based values such as
        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE return false.
        return (d == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || d == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || d == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || d == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    }

    public boolean shouldAutoLockDisplay() {
        // Defaults to true when never stored.
        return preferences.getBoolean(AUTOMATIC_DISPLAY_LOCK, true);
    }

    public void setShouldAutoLockDisplay(boolean doLock) {
        editor.putBoolean(AUTOMATIC_DISPLAY_LOCK, doLock);
        saveChanges();
    }

    public boolean shouldOpenMenuInitially() {
        // Defaults to true, so the menu opens initially until false is stored.
        return preferences.getBoolean(LAST_MENU_STATE, true);
    }

    public void setShouldOpenMenuInitially(boolean shouldOpen) {
        editor.putBoolean(LAST_MENU_STATE, shouldOpen);
        saveChanges();
    }

    private Editor putDouble(final String key, final double value) {
        // Raw bits are stored as a long so the exact double, including NaN, survives the round
        // trip.
        return editor.putLong(key, Double.doubleToRawLongBits(value));
    }

    private double getDouble(final String key, final double defaultValue) {
        // The default is turned into bits so a missing key decodes to exactly defaultValue.
        return Double.longBitsToDouble(preferences.getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    public int numberOfRouteLineProperties() {
        // Returns 10, the same count that defaultRouteColor cycles through with index % 10.
        return 10;
    }

    private String routeLineColorKey(int index) {
        // Appends the index to the prefix, e.g. index 4 becomes "routeLineColor4".
        return ROUTE_LINE_COLOR_KEY + index;
    }

    private String routeLineWidthKey(int index) {
        return ROUTE_LINE_WIDTH_KEY + index;
    }

    public void setRouteLineColor(int index, int color) {
        editor.putInt(routeLineColorKey(index), color);
        saveChanges();
    }

    public void setRouteLineWidth(int index, float width) {
        editor.putFloat(routeLineWidthKey(index), width);
        saveChanges();
    }

    public int getRouteLineColor(int index) {
        // Without a stored color the index's default from defaultRouteColor is used.
        return preferences.getInt(routeLineColorKey(index), defaultRouteColor(index));
    }

    public float getRouteLineWidth(int index) {
        // Every index defaults to a width of 10.
        return preferences.getFloat(routeLineWidthKey(index), 10f);
    }

    public int defaultRouteColor(int index) {
        // index % 10 repeats the palette, so index 13 gets case 3's color; a negative index gives
        // a negative remainder, e.g. -3, which matches no case.
        switch (index % 10) {
            case 0:
                // Every palette entry uses alpha 150 of 255, about 59 percent opacity, so lines
                // stay semi-transparent over the map.
                return Color.argb(150, 0, 0, 170);
            case 1:
                return Color.argb(150, 115, 0, 150);
            case 2:
                return Color.argb(150, 0, 85, 16);
            case 3:
                return Color.argb(150, 240, 123, 0);
            case 4:
                return Color.argb(150, 50, 100, 100);
            case 5:
                return Color.argb(150, 86, 63, 39);
            case 6:
                return Color.argb(150, 236, 104, 253);
            case 7:
                return Color.argb(150, 167, 186, 100);
            case 8:
                return Color.argb(150, 95, 70, 110);
            case 9:
                return Color.argb(150, 90, 90, 90);
        }
        // Reached only for negative indices, which get the same color as case 0.
        return Color.argb(150, 0, 0, 170);
    }

    public void setRecordLineColor(int color) {
        editor.putInt(RECORD_LINE_COLOR_KEY, color);
        saveChanges();
    }

    public void setRecordLineWidth(float width) {
        editor.putFloat(RECORD_LINE_WIDTH_KEY, width);
        saveChanges();
    }

    public int getRecordLineColor() {
        // Defaults to a red at alpha 200, more opaque than the route palette.
        return preferences.getInt(RECORD_LINE_COLOR_KEY, Color.argb(200, 200, 0, 0));
    }

    public float getRecordLineWidth() {
        return preferences.getFloat(RECORD_LINE_WIDTH_KEY, 10f);
    }

    public void setPlanLineColor(int color) {
        editor.putInt(PLAN_LINE_COLOR_KEY, color);
        saveChanges();
    }

    public void setPlanLineWidth(float width) {
        editor.putFloat(PLAN_LINE_WIDTH_KEY, width);
        saveChanges();
    }

    public int getPlanLineColor() {
        // Defaults to a blue at alpha 200.
        return preferences.getInt(PLAN_LINE_COLOR_KEY, Color.argb(200, 20, 20, 150));
    }

    public float getPlanLineWidth() {
        return preferences.getFloat(PLAN_LINE_WIDTH_KEY, 10f);
    }

    public void setSelectedMiscTabIndex(int index) {
        editor.putInt(SELECTED_MISC_TAB_KEY, index);
        saveChanges();
    }

    public int getSelectedMiscTabIndex(){
        // Tab indexes default to 0, the first tab.
        return preferences.getInt(SELECTED_MISC_TAB_KEY, 0);
    }

    public void setSelectedMapInfoTabIndex(int index) {
        editor.putInt(SELECTED_MAPINFO_TAB_KEY, index);
        saveChanges();
    }

    public int getSelectedMapInfoTabIndex(){
        return preferences.getInt(SELECTED_MAPINFO_TAB_KEY, 0);
    }

    /** The tab last shown on a screen with tabs, stored under that screen's key (e.g. POSITION_SEARCH_TAB). */
    public void setSelectedTabIndex(String key, int index) {
        // The key is used as given, so it must not collide with any other key in this file.
        editor.putInt(key, index);
        saveChanges();
    }

    public int getSelectedTabIndex(String key) {
        // Defaults to 0 for a key never stored.
        return preferences.getInt(key, 0);
    }

    public int getNumberOfAppStarts() {
        return preferences.getInt(STARTS_COUNTER_KEY, 0);
    }

    public void didStartApp() {
        // Reads the applied count and stores count + 1, so on a fresh install the first call
        // stores 1.
        int counter = getNumberOfAppStarts();
        editor.putInt(STARTS_COUNTER_KEY, counter + 1);
        saveChanges();
    }

    public TransportationType getTransportationType() {
        // Defaults to PEDESTRIAN's raw value, and PEDESTRIAN is also the fallback for unknown raw
        // values.
        int i = preferences.getInt(ROUTE_PLAN_TRANSPORT_TYPE_KEY, TransportationType.PEDESTRIAN.getRawValue());
        return TransportationType.createWithRawValue(i, TransportationType.PEDESTRIAN);
    }

    public void setTransportationType(TransportationType transportationType) {
        editor.putInt(ROUTE_PLAN_TRANSPORT_TYPE_KEY, transportationType.getRawValue());
        saveChanges();
    }

    public TransportationTypeSettings getTransportationTypeSettings(TransportationType transportationType) {
        // Per-type key, so a type with raw value 2 uses "transportationTypeSettings_2".
        String keyForType = KEY_TRANSPORTATION_TYPE_SETTINGS + "_" + transportationType.getRawValue();
        // A fresh settings object is the default when nothing is stored for this type.
        TransportationTypeSettings settings = new TransportationTypeSettings();
        byte[] b = readByteArray(keyForType);
        if (b != null) {
            // Stored bytes overwrite the defaults via setWithByteArray.
            settings.setWithByteArray(b);
        }
        return settings;
    }

    public void setTransportationTypeSettings(TransportationType transportationType, TransportationTypeSettings settings) {
        String keyForType = KEY_TRANSPORTATION_TYPE_SETTINGS + "_" + transportationType.getRawValue();
        // writeByteArray both puts and saves, so no separate saveChanges is needed.
        writeByteArray(keyForType, settings.toByteArray());
    }

    public TransportationMethod getTransportationMethod() {
        // Combines the current type with the settings stored for that same type.
        TransportationType transportationType = getTransportationType();
        TransportationTypeSettings transportationTypeSettings = getTransportationTypeSettings(transportationType);
        return new TransportationMethod(transportationType, transportationTypeSettings);
    }

    public void setTransportationMethod(TransportationMethod transportationMethod) {
        // Type and settings are written and applied separately, each through its own saveChanges.
        setTransportationType(transportationMethod.type);
        setTransportationTypeSettings(transportationMethod.type, transportationMethod.settings);
    }

    private void writeByteArray(String key, byte[] value) {
        // ISO-8859-1 maps each byte 0 to 255 to exactly one char, so any byte array survives
        // conversion to text and back; UTF-8 would not for arbitrary bytes.
        String b = new String(value, StandardCharsets.ISO_8859_1);
        editor.putString(key, b);
        saveChanges();
    }

    private byte[] readByteArray(String key) {
        String string = preferences.getString(key, null);
        if (string == null) {
            return null;
        }
        // The same charset as writeByteArray restores the original bytes.
        return string.getBytes(StandardCharsets.ISO_8859_1);
    }

    public TransportationType getTourGenerateTransportationType() {
        // The tour generator keeps its own transportation type, separate from route planning, with
        // the same PEDESTRIAN default and fallback.
        int i = preferences.getInt(ROUTE_GENERATE_TRANSPORT_TYPE_KEY, TransportationType.PEDESTRIAN.getRawValue());
        return TransportationType.createWithRawValue(i, TransportationType.PEDESTRIAN);
    }

    public void setTourGenerateTransportationType(TransportationType transportationType) {
        editor.putInt(ROUTE_GENERATE_TRANSPORT_TYPE_KEY, transportationType.getRawValue());
        saveChanges();
    }

    public boolean getHasShownReviewPoup() {
        // Defaults to false until setHasShownReviewPopup stores true.
        return preferences.getBoolean(DID_SHOW_REVIEW_POPUP, false);
    }

    public void setHasShownReviewPopup(boolean hasShown) {
        editor.putBoolean(DID_SHOW_REVIEW_POPUP, hasShown);
        saveChanges();
    }

    public void setSaveSearchResultsAsWaypoint(boolean enabled) {
        editor.putBoolean(SAVE_SEARCH_RESULTS_AS_WAYPOINT, enabled);
        saveChanges();
    }
    public boolean getSaveSearchResultsAsWaypoint() {
        // Defaults to false.
        return preferences.getBoolean(SAVE_SEARCH_RESULTS_AS_WAYPOINT, false);
    }

    public void setSaveSearchHistory(boolean enabled) {
        editor.putBoolean(SAVE_SEARCH_HISTORY, enabled);
        saveChanges();
    }
    public boolean getSaveSearchHistory() {
        // Search history and automatic address lookup both default to true.
        return preferences.getBoolean(SAVE_SEARCH_HISTORY, true);
    }
    public void setFindAddressesAutomatically(boolean enabled) {
        editor.putBoolean(FIND_ADDRESSES_AUTOMATICALLY, enabled);
        saveChanges();
    }

    public boolean getFindAddressesAutomatically() {
        return preferences.getBoolean(FIND_ADDRESSES_AUTOMATICALLY, true);
    }

    public void setPositionSearchQuery(String query) {
        editor.putString(POSITION_SEARCH_QUERY, query);
        saveChanges();
    }

    public String getPositionSearchQuery() {
        // Defaults to "" when no query is stored.
        return preferences.getString(POSITION_SEARCH_QUERY, "");
    }

    public void setBaseExternalCacheDirectory(String dir) {
        editor.putString(BASE_EXTERNAL_CACHE_DIRECTORY, dir);
        saveChanges();
    }

    public String getBaseExternalCacheDirectory() {
        // Returns null when no directory was stored; callers must handle that case.
        return preferences.getString(BASE_EXTERNAL_CACHE_DIRECTORY, null);
    }

    public void setCacheStorageType(int type) {
        editor.putInt(CACHE_STORAGE_TYPE, type);
        saveChanges();
    }

    public int getCacheStorageType() {
        // Defaults to 0.
        return preferences.getInt(CACHE_STORAGE_TYPE, 0);
    }

    public void setCompassDirectionNorth(int t) {
        // Stored unchecked; the getter accepts only 0 or 1.
        setInt(COMPASS_DIRECTION_NORTH, t);
    }

    public int getCompassDirectionNorth() {
        // Only 0 and 1 are returned as stored; any other value, e.g. 5, reads as 0.
        int t = getInt(COMPASS_DIRECTION_NORTH, 0);
        if (t == 0) {
            return t;
        }
        if (t == 1) {
            return t;
        }
        return 0;
    }

    public String getRouteFilterUID() {
        // Null when no route filter UID was stored.
        return preferences.getString(ROUTE_FILTER_UID, null);
    }

    public String getWaypointFilterUID() {
        return preferences.getString(WAYPOINT_FILTER_UID, null);
    }

    public void setWaypointFilterUID(String uid) {
        editor.putString(WAYPOINT_FILTER_UID, uid);
        saveChanges();
    }

    public void setRouteFilterUID(String uid) {
        editor.putString(ROUTE_FILTER_UID, uid);
        saveChanges();
    }

    public Set<String> getSavedInitialTileSKUs() {
       // On Android the set returned by getStringSet must not be modified; callers should copy it
       // before changing it.
       return preferences.getStringSet(SAVED_INITIAL_TILE_PRODUCTS, new HashSet<>());
    }

    public void addSavedInitialTileSKU(String sku) {
        // the set returned by getStringSet must not be modified, so work on a copy
        Set<String> skuSet = new HashSet<>(getSavedInitialTileSKUs());
        // HashSet ignores a SKU already present, so adding it again stores the same set.
        skuSet.add(sku);
        editor.putStringSet(SAVED_INITIAL_TILE_PRODUCTS, skuSet);
        saveChanges();
    }

    public void setLastTileSynchronisationTime(MapID mapID, long ts) {
        // Per-map key, e.g. "lastTileSync7" for raw value 7.
        String key = LAST_TILE_SYNC + mapID.getRawValue();
        editor.putLong(key, ts);
        saveChanges();
    }

    public long getLastTileSynchronisationTime(MapID mapID) {
        String key = LAST_TILE_SYNC + mapID.getRawValue();
        // Returns 0 when this map was never synchronised.
        return preferences.getLong(key, 0);
    }

    public int getMaxMapScreenshotWidth() {
        // The width and height default to 1024 and 768 when unset.
        return getInt(MAX_MAPSCREENSHOT_WIDTH, 1024);
    }

    public int getMaxMapScreenshotHeight() {
        return getInt(MAX_MAPSCREENSHOT_HEIGHT, 768);
    }

    public void setMaxMapscreenshotWidth(int width) {
        // Goes through setInt, which also saves.
        setInt(MAX_MAPSCREENSHOT_WIDTH, width);
    }

    public void setMaxMapscreenshotHeight(int height) {
        setInt(MAX_MAPSCREENSHOT_HEIGHT, height);
    }

    public boolean getShowRouteDistanceMarkers() {
        // Distance markers default to on; course markers, accuracy and true north default to off.
        return preferences.getBoolean(SHOW_ROUTE_DISTANCE_MARKERS_KEY, true);
    }

    public void setShowRouteDistanceMarkers(boolean showMarkers) {
        editor.putBoolean(SHOW_ROUTE_DISTANCE_MARKERS_KEY, showMarkers);
        saveChanges();
    }

    public boolean getShowRouteCourseMarkers() {
        return preferences.getBoolean(SHOW_ROUTE_COURSE_MARKERS_KEY, false);
    }

    public void setShowRouteCourseMarkers(boolean showMarkers) {
        editor.putBoolean(SHOW_ROUTE_COURSE_MARKERS_KEY, showMarkers);
        saveChanges();
    }

    public boolean getShowLocationAccuracy() {
        return preferences.getBoolean(SHOW_LOCATION_ACCURACY_KEY, false);
    }

    public void setShowLocationAccuracy(boolean showMarkers) {
        editor.putBoolean(SHOW_LOCATION_ACCURACY_KEY, showMarkers);
        saveChanges();
    }

    public boolean getShowTrueNorthArrow() {
        return preferences.getBoolean(SHOW_TRUE_NORTH_KEY, false);
    }

    public void setShowTrueNorthArrow(boolean showMarkers) {
        editor.putBoolean(SHOW_TRUE_NORTH_KEY, showMarkers);
        saveChanges();
    }

    public boolean getShouldCompressExportedData() {
        // Export compression defaults to on.
        return preferences.getBoolean(FILE_EXPORT_COMPRESSION_KEY, true);
    }

    public void setShouldCompressExportedData(boolean c) {
        editor.putBoolean(FILE_EXPORT_COMPRESSION_KEY, c);
        saveChanges();
    }

    public boolean getDidUpdateGermanMap() {
        // One-time update flags default to false and are set to true once the work is done.
        return preferences.getBoolean(GERMANY_MAP_UPDATE_KEY, false);
    }

    public void setDidUpdateGermanMap(boolean didUpdate) {
        editor.putBoolean(GERMANY_MAP_UPDATE_KEY, didUpdate);
        saveChanges();
    }

    public boolean getDidUpdateGerman250Map() {
        return preferences.getBoolean(GERMANY_250_UPDATE, false);
    }


    public void setDidUpdateGerman250Map(boolean didUpdate) {
        editor.putBoolean(GERMANY_250_UPDATE, didUpdate);
        saveChanges();
    }

    public boolean getDidPerformOpenStreetMapHighResMigration() {
        return preferences.getBoolean(OPENSTREETMAP_HIGH_RES, false);
    }

    public void setDidPerformOpenStreetMapHighResMigration(boolean didMigrate) {
        editor.putBoolean(OPENSTREETMAP_HIGH_RES, didMigrate);
        saveChanges();
    }

    public FormatSystemOfMeasurement getSystemOfMeasurement() {
        // -1 serves as the unset default; createWithRawValue returns null for it or for any
        // unknown value.
        FormatSystemOfMeasurement systemOfMeasurement = FormatSystemOfMeasurement.createWithRawValue(preferences.getInt(SYSTEM_OF_MEASUREMENT_KEY, -1));
        if (systemOfMeasurement != null) {
            return systemOfMeasurement;
        }
        // The locale suggestion is computed on each call and not stored, so it follows the device
        // locale until a value is set.
        return FormatSystemOfMeasurement.getSuggestedSystemOfMeasurement(Locale.getDefault());
    }

    public void setFormatSystemOfMeasurement(FormatSystemOfMeasurement systemOfMeasurement) {
        editor.putInt(SYSTEM_OF_MEASUREMENT_KEY, systemOfMeasurement.getRawValue());
        saveChanges();
    }

    public AngleFormat getAngleFormat() {
        // Defaults to DEGREES, which is also the fallback for unknown raw values.
        return AngleFormat.createWithRawValue(preferences.getInt(ANGLE_FORMAT_KEY, AngleFormat.DEGREES.getRawValue()), AngleFormat.DEGREES);
    }

    public void setAngleFormat(AngleFormat angleFormat) {
        editor.putInt(ANGLE_FORMAT_KEY, angleFormat.getRawValue());
        saveChanges();
    }

    public void setDisplayableProjectionIDs(FList<ProjectionID> projectionIDs) {
        // Stored as the projections' raw values through setIntArray.
        FList<Integer> integers = projectionIDs.compactMap(ProjectionID::getRawValue);
        setIntArray(DISPLAYABLE_PROJECTION_IDS_KEY, integers);
    }

    public FList<ProjectionID> getDisplayableProjectionIDs() {
        // Null when nothing is stored or the stored text fails to parse.
        FList<Integer> projectionIDInts = getIntArray(DISPLAYABLE_PROJECTION_IDS_KEY);
        if (projectionIDInts != null) {
            FList<ProjectionID> projectionIDs = projectionIDInts.compactMap(ProjectionID::withRawValue);
            // WGS84 is added when no stored value maps to a projection, so the returned list is
            // never empty.
            if (projectionIDs.size() == 0) {
                projectionIDs.add(ProjectionID.WGS84);
            }
            return projectionIDs;
        }
        // With nothing stored the default is a list holding only WGS84.
        FList<ProjectionID> a = new FList<>();
        a.add(ProjectionID.WGS84);
        return a;
    }

    public int getDisplayCoordinatesVersion() {
        // Defaults to 0.
        return preferences.getInt(DISPLAY_COORDINATES_VERSION, 0);
    }

    public void setDisplayCoordinatesVersion(int version) {
        editor.putInt(DISPLAY_COORDINATES_VERSION, version);
        saveChanges();
    }

    public WaypointsIncludeMethod getPlannedWaypointsIncludeMethod() {
        // Built from two separate keys: the type and the distance.
        WaypointsIncludeMethod m = new WaypointsIncludeMethod();
        m.type = getPlannedWaypointsIncludeType();
        m.setDistanceInKM(getPlannedWaypointsIncludeDistanceInKM());
        return m;
    }

    public void setPlannedWaypointsIncludeMethod(WaypointsIncludeMethod m) {
        // Writes both parts, each with its own apply.
        setPlannedWaypointsIncludeType(m.type);
        setPlannedWaypointsIncludeDistanceInKM(m.getDistanceInKM());
    }

    private void setPlannedWaypointsIncludeType(WaypointsIncludeType type) {
        editor.putInt(PLANNED_WAYPOINTS_INCLUDE_METHOD_TYPE_KEY, type.getRawValue());
        saveChanges();
    }

    private WaypointsIncludeType getPlannedWaypointsIncludeType() {
        int d = WaypointsIncludeType.LOADED_WITHIN_DISTANCE.getRawValue();
        // LOADED_WITHIN_DISTANCE is both the absent-key default and the fallback for unknown raw
        // values.
        return WaypointsIncludeType.createWithRawValue(preferences.getInt(PLANNED_WAYPOINTS_INCLUDE_METHOD_TYPE_KEY, d), WaypointsIncludeType.LOADED_WITHIN_DISTANCE);
    }

    private double getPlannedWaypointsIncludeDistanceInKM() {
        // Stored as a float in km; defaults to 1 km.
        return preferences.getFloat(PLANNED_WAYPOINTS_INCLUDE_METHOD_DISTANCE_KEY, 1f);
    }

    private void setPlannedWaypointsIncludeDistanceInKM(double distanceInKM) {
        editor.putFloat(PLANNED_WAYPOINTS_INCLUDE_METHOD_DISTANCE_KEY, (float) distanceInKM);
        saveChanges();
    }

    public WaypointsIncludeMethod getRecordedWaypointsIncludeMethod() {
        WaypointsIncludeMethod m = new WaypointsIncludeMethod();
        m.type = getRecordedWaypointsIncludeType();
        m.setDistanceInKM(getRecordedWaypointsIncludeDistanceInKM());
        return m;
    }

    public void setRecordedWaypointsIncludeMethod(WaypointsIncludeMethod m) {
        setRecordedWaypointsIncludeType(m.type);
        setRecordedWaypointsIncludeDistanceInKM(m.getDistanceInKM());
    }

    private void setRecordedWaypointsIncludeType(WaypointsIncludeType type) {
        editor.putInt(RECORDED_WAYPOINTS_INCLUDE_METHOD_TYPE_KEY, type.getRawValue());
        saveChanges();
    }

    private WaypointsIncludeType getRecordedWaypointsIncludeType() {
        int d = WaypointsIncludeType.CREATED_DURING_RECORDING.getRawValue();
        // Recorded routes default to CREATED_DURING_RECORDING, unlike planned ones.
        return WaypointsIncludeType.createWithRawValue(preferences.getInt(RECORDED_WAYPOINTS_INCLUDE_METHOD_TYPE_KEY, d), WaypointsIncludeType.CREATED_DURING_RECORDING);
    }

    private double getRecordedWaypointsIncludeDistanceInKM() {
        // Also a float in km, defaulting to 1 km.
        return preferences.getFloat(RECORDED_WAYPOINTS_INCLUDE_METHOD_DISTANCE_KEY, 1f);
    }

    private void setRecordedWaypointsIncludeDistanceInKM(double distanceInKM) {
        editor.putFloat(RECORDED_WAYPOINTS_INCLUDE_METHOD_DISTANCE_KEY, (float) distanceInKM);
        saveChanges();
    }

    public LegendScrollState getLegendScrollState() {
        // Both parts default to 0.
        int mapIDint = preferences.getInt(LEGEND_SCROLL_STATE_MAPID_KEY, 0);
        int mapScrollPositon = preferences.getInt(LEGEND_SCROLL_STATE_SCROLL_POSITION_KEY, 0);
        // A raw value createWithInt does not recognise falls back to NL_TOPO.
        MapID mapID = MapID.createWithInt(mapIDint, MapID.NL_TOPO);
        return new LegendScrollState(mapID, mapScrollPositon);
    }

    public void setLegendScrollState(LegendScrollState legendScrollState) {
        editor.putInt(LEGEND_SCROLL_STATE_MAPID_KEY, legendScrollState.getMapID().getRawValue());
        // The map ID and scroll position are written together and applied by the single
        // saveChanges below.
        editor.putInt(LEGEND_SCROLL_STATE_SCROLL_POSITION_KEY, legendScrollState.getScrollPosition());
        saveChanges();
    }

    public GridID getLastUsedGridID() {
        // Presence is checked first, because getInt would otherwise yield 0 for a missing key and
        // could be decoded as a real value.
        if (preferences.contains(LAST_USED_GRID_ID_PROJECTION_ID) == false) {
            return null;
        }
        if (preferences.contains(LAST_USED_GRID_ID_GRID_TYPE) == false) {
            return null;
        }
        int epsgCode = preferences.getInt(LAST_USED_GRID_ID_PROJECTION_ID, 0);
        // Decodes an EPSG code, matching how setLastUsedGridID stores it; an unknown code gives
        // null.
        ProjectionID projectionID = ProjectionID.withEPSGCode(epsgCode);
        if (projectionID == null) {
            return null;
        }
        int gridTypeRaw = preferences.getInt(LAST_USED_GRID_ID_GRID_TYPE, 0);
        // An unknown grid type raw value also yields null, so only a fully decodable grid is
        // returned.
        GridType gridType = GridType.createWithRawValue(gridTypeRaw);
        if (gridType == null) {
            return null;
        }
        return new GridID(projectionID, gridType);
    }

    public void setLastUsedGridID(GridID gridID) {
        if (gridID == null) {
            // Removing both keys makes getLastUsedGridID return null, the same as never having
            // stored a grid.
            editor.remove(LAST_USED_GRID_ID_PROJECTION_ID);
            editor.remove(LAST_USED_GRID_ID_GRID_TYPE);
        } else {
            // The EPSG code is stored here, not the ProjectionID raw value.
            editor.putInt(LAST_USED_GRID_ID_PROJECTION_ID, gridID.getProjectionID().getEPSGCode());
            editor.putInt(LAST_USED_GRID_ID_GRID_TYPE, gridID.getType().getRawValue());
        }
        // One apply covers either the two removals or the two puts.
        saveChanges();
    }

    public void setDidPauseRecording(boolean pauseRecording) {
        editor.putBoolean(DID_PAUSE_RECORDING, pauseRecording);
        saveChanges();
    }

    public boolean getDidPauseRecording() {
        return preferences.getBoolean(DID_PAUSE_RECORDING, false);
    }

    public void setWhatsNewPopupVersion(int version) {
        editor.putInt(WHATS_NEW_POPUP_VERSION, version);
        saveChanges();
    }

    public int getWhatsNewPopupVersion() {
        return preferences.getInt(WHATS_NEW_POPUP_VERSION, 0);
    }

    public void setDidShowIntroPopup(boolean shown) {
        editor.putBoolean(INTRO_POPUP, shown);
        saveChanges();
    }

    public boolean getDidShowIntroPopup() {
        return preferences.getBoolean(INTRO_POPUP, false);
    }

    public void setLoadedAppLayerIDs(FList<AppLayerID> loadedAppLayerIDs) {
        // Stores the unique IDs joined with commas, which getLoadedAppLayerConfigurations splits
        // on.
        String appLayerIDs = loadedAppLayerIDs.map(AppLayerID::getUniqueID).collapse(",");
        editor.putString(LOADED_APPLAYER_IDS, appLayerIDs);
        saveChanges();
    }

    public FList<AppLayerConfiguration> getLoadedAppLayerConfigurations() {

        // Defaults to "" when no layers were stored.
        String appLayerIDList = preferences.getString(LOADED_APPLAYER_IDS, "");
        FList<AppLayerConfiguration> loadedAppLayerConfigurations = new FList<>();
        // The try covers the whole loop, so an exception stops parsing and returns the
        // configurations collected so far.
        try {
            String[] appLayerIDStrings = appLayerIDList.split(",");
            for (String s : appLayerIDStrings) {
                // Entries createWithUnqiueID cannot decode come back null and are skipped.
                AppLayerID appLayerID = AppLayerID.createWithUnqiueID(s);
                if (appLayerID != null) {
                    // Each layer's layout settings are read from their own key, not from the ID
                    // list.
                    loadedAppLayerConfigurations.add(new AppLayerConfiguration(appLayerID, getAppLayerLayoutSettings(appLayerID)));
                }
            }
        } catch (Exception e) {
            // do nothing
        }
        return loadedAppLayerConfigurations;
    }

    public MapViewState getMapViewState() {
        // Assembles the state from keys written by separate setters; the grid ID and both
        // positions can be null.
        MapViewState mapViewState = new MapViewState();
        mapViewState.setMapID(getLastOpenedMapID());
        mapViewState.setScale(getLastKnownMapScale());
        mapViewState.setGridID(getLastUsedGridID());
        mapViewState.setLastKnownMapCenterWGS(getLastKnownCenterMapPositionWGS());
        mapViewState.setLastKnownPositionWGS(getLastKnownPositionWGS());
        mapViewState.setLoadedAppLayerConfigurations(getLoadedAppLayerConfigurations());
        mapViewState.setLoadedRouteLIDs(getLoadedRouteLIDs());
        mapViewState.setLoadedWaypointLIDs(getLoadedWaypointLIDs());
        return mapViewState;
    }

    public void save(MapViewState mapViewState) {
        // Saving is suspended so all the following setters queue into the editor and are applied
        // once at the end.
        setCanSaveChanges(false);
        // An invalid position or center is ignored by its setter, so the previously stored one
        // stays.
        setLastKnownPositionWGS(mapViewState.getLastKnownPositionWGS());
        setLastKnownCenterMapPositionWGS(mapViewState.getLastKnownMapCenterWGS());
        setLastKnownMapScale(mapViewState.getScale());
        // The map ID must not be null here.
        setLastOpenedMapID(mapViewState.getMapID());
        setLastUsedGridID(mapViewState.getGridID());

        FList<AppLayerConfiguration> loadedAppLayerConfigurations = mapViewState.getLoadedAppLayerConfigurations();
        // Only the layer IDs are saved; layout settings are kept by setAppLayerLayoutSettings
        // under separate keys.
        FList<AppLayerID> loadedAppLayerIDs = loadedAppLayerConfigurations.map(appLayerConfiguration -> appLayerConfiguration.appLayerID);

        setLoadedAppLayerIDs(loadedAppLayerIDs);
        setLoadedRouteLIDs(mapViewState.getLoadedRouteLIDs());
        setLoadedWaypointLIDs(mapViewState.getLoadedWaypointLIDs());
        // Re-enabled before saveChanges, otherwise the final call would not apply the queued
        // edits.
        setCanSaveChanges(true);
        saveChanges();
    }

    public FList<Integer> getLoadedRouteLIDs() {
        // Both LID getters return the stored IDs, or an empty FList when none are stored.
        return NT.nonNull(getIntArray(KEY_LOADED_ROUTE_LIDs), new FList<>());
    }

    public void setLoadedRouteLIDs(FList<Integer> ids) {
        setIntArray(KEY_LOADED_ROUTE_LIDs, ids);
    }

    public FList<Integer> getLoadedWaypointLIDs() {
        return NT.nonNull(getIntArray(KEY_LOADED_WAYPOINT_LIDs), new FList<>());
    }

    public void setLoadedWaypointLIDs(FList<Integer> ids) {
        setIntArray(KEY_LOADED_WAYPOINT_LIDs, ids);
    }

    public MainScreenState getMainScreenState() {
        // Read from three separate keys with their own defaults: menu open, and panel indexes 0.
        MainScreenState mainScreenState = new MainScreenState();
        mainScreenState.isMenuOpen = shouldOpenMenuInitially();
        mainScreenState.coordinatePanelIndex = getLastOpenedDashboardCoordinatePanelIndex();
        mainScreenState.dashboardPanelIndex = getLastOpenedDashboardPanelIndex();
        return mainScreenState;
    }

    public void save(MainScreenState mainScreenState) {
        // Same batching as the MapViewState save: three puts, one apply.
        setCanSaveChanges(false);
        setLastOpenedDashboardCoordinatePanelIndex(mainScreenState.coordinatePanelIndex);
        setLastOpenedDashboardPanelIndex(mainScreenState.dashboardPanelIndex);
        setShouldOpenMenuInitially(mainScreenState.isMenuOpen);
        setCanSaveChanges(true);
        saveChanges();
    }

    public AppLayerMetaData getServerAppLayerMetaData(AppLayerID appLayerID) {
        // Per-layer key, the metadata prefix followed by the layer raw value.
        String key = SERVER_APPLAYER_METADATA_KEY + appLayerID.getRawValue();
        String s = preferences.getString(key, null);
        if (s == null) {
            return null;
        }
        try {
            // Any parse or construction failure is caught, and callers get null as if nothing were
            // stored.
            JSONObject o = new JSONObject(s);
            return new AppLayerMetaData(o);
        } catch (Exception e) {
            return null;
        }
    }

    public void setServerAppLayerMetaData(AppLayerMetaData metaData, AppLayerID appLayerID) {
        String key = SERVER_APPLAYER_METADATA_KEY + appLayerID.getRawValue();
        try {
            // If createJSON throws, nothing is put and nothing is applied.
            editor.putString(key, metaData.createJSON().toString());
            saveChanges();
        } catch (Exception e) {
            // do nothing
        }
    }

    public AppLayerMetaData getInstalledAppLayerMetaData(AppLayerID appLayerID) {
        // Installed metadata uses its own prefix, so server and installed versions of the same
        // layer are kept apart.
        String key = INSTALLED_APPLAYER_METADATA_KEY + appLayerID.getRawValue();
        String s = preferences.getString(key, null);
        if (s == null) {
            return null;
        }
        try {
            JSONObject o = new JSONObject(s);
            return new AppLayerMetaData(o);
        } catch (Exception e) {
            return null;
        }
    }

    public void setInstalledAppLayerMetaData(AppLayerMetaData metaData, AppLayerID appLayerID) {
        String key = INSTALLED_APPLAYER_METADATA_KEY + appLayerID.getRawValue();
        try {
            JSONObject o = metaData.createJSON();
            editor.putString(key, o.toString());
            saveChanges();
        } catch (Exception e) {
            // do nothing
        }
    }

    private String getAppLayerLayoutSettingsKey(AppLayerID appLayerID) {
        return KEY_APPLAYER_LAYOUT_SETTINGS + "_" + appLayerID.getRawValue();
    }

    public AppLayerLayoutSettings getAppLayerLayoutSettings(AppLayerID appLayerID) {
        try {
            String key = getAppLayerLayoutSettingsKey(appLayerID);
            // A missing key reads as "", which JSONObject rejects, so the catch returns default
            // settings.
            String s = preferences.getString(key, "");
            JSONObject jsonObject = new JSONObject(s);
            return AppLayerLayoutSettings.createFromJSON(jsonObject);
        } catch (Exception e) {
            // Any failure yields fresh default settings, never null.
            return new AppLayerLayoutSettings();
        }
    }

    public void setAppLayerLayoutSettings(AppLayerID appLayerID, AppLayerLayoutSettings appLayerLayoutSettings) {
        try {
            String key = getAppLayerLayoutSettingsKey(appLayerID);
            // If toJSON throws, nothing is stored and nothing applied.
            JSONObject o = appLayerLayoutSettings.toJSON();
            editor.putString(key, o.toString());
            saveChanges();
        } catch (Exception e) {

        }
    }

    public void setGPXTracksJoinMethod(TracksJoinMethod method) {
        editor.putInt(GPX_TRACKS_JOIN_METHOD, method.getRawValue());
        saveChanges();
    }

    public TracksJoinMethod getGPXTracksJoinMethod() {
        // Unset or unknown raw values give NONE.
        return TracksJoinMethod.createWithRawValue(preferences.getInt(GPX_TRACKS_JOIN_METHOD, 0), TracksJoinMethod.NONE);
    }

    public void setDidRecomputeRouteLengths(boolean didRecompute) {
        editor.putBoolean(DID_RECOMPUTE_ROUTE_LENGTHS, didRecompute);
        saveChanges();
    }

    public boolean getDidRecomputeRouteLengths() {
        return preferences.getBoolean(DID_RECOMPUTE_ROUTE_LENGTHS, false);
    }

    public ShareMethod getShareMethod() {
        // Defaults to raw value 5; the int goes straight to the ShareMethod constructor without a
        // fallback check.
        return new ShareMethod(preferences.getInt(SHARE_METHOD, 5));
    }

    public void setShareMethod(ShareMethod shareMethod) {
        editor.putInt(SHARE_METHOD, shareMethod.getRawValue());
        saveChanges();
    }

    public FileExportRouteDataFormat getFileExportRouteDataFormat() {
        int d = FileExportRouteDataFormat.GPX.getRawValue();
        int r = preferences.getInt(FILE_EXPORT_ROUTE_FORMAT, d);
        // Both export formats default to GPX, also their fallback for unknown raw values.
        return FileExportRouteDataFormat.createWithRawValue(r, FileExportRouteDataFormat.GPX);
    }

    public void setFileExportRouteDataFormat(FileExportRouteDataFormat fileExportRouteDataFormat) {
        editor.putInt(FILE_EXPORT_ROUTE_FORMAT, fileExportRouteDataFormat.getRawValue());
        saveChanges();
    }

    public FileExportWaypointDataFormat getFileExportWaypointDataFormat() {
        int d = FileExportWaypointDataFormat.GPX.getRawValue();
        int r = preferences.getInt(FILE_EXPORT_WAYPOINT_FORMAT, d);
        return FileExportWaypointDataFormat.createWithRawValue(r, FileExportWaypointDataFormat.GPX);
    }

    public void setFileExportWaypointDataFormat(FileExportWaypointDataFormat fileExportWaypointDataFormat) {
        editor.putInt(FILE_EXPORT_WAYPOINT_FORMAT, fileExportWaypointDataFormat.getRawValue());
        saveChanges();
    }

    public ProjectionID getPreferredSRSIDForExportedData() {
        int d = ProjectionID.WGS84.getRawValue();
        int r = preferences.getInt(FILE_EXPORT_SRS_ID, d);
        // Defaults to WGS84, also the fallback for unknown raw values.
        return ProjectionID.withRawValue(r, ProjectionID.WGS84);
    }

    public void setPreferredSRSIDForExportedData(ProjectionID projectionID) {
        editor.putInt(FILE_EXPORT_SRS_ID, projectionID.getRawValue());
        saveChanges();
    }

    public RouteFilterParameters getRouteFilterParameters(String key) {

        try {
            // The key is chosen by the caller, such as KEY_ROUTE_FILTER_PARAMETERS or
            // KEY_IMPORT_FILTER_PARAMETERS.
            String s = preferences.getString(key, null);
            if (s != null) {
                JSONObject jsonObject = new JSONObject(s);
                return RouteFilterParameters.createFromJSON(jsonObject);
            }
        } catch (Exception e) {
            // do nothing
        }

        //default:
        RouteFilterParameters parameters = new RouteFilterParameters();
        // Without stored parameters, or when parsing fails, the default filters within 10 km of
        // the current position, nearest first.
        parameters.locationFilterProperties.type = LocationFilterType.CURRENT_POSITION;
        parameters.locationFilterProperties.radiusInKM = 10;
        parameters.sortType = FilterSortType.LOCATION_NEAREST;
        // No route type restriction and NaN for both length bounds.
        parameters.routeType = null;
        parameters.minimumLengthInKm = Double.NaN;
        parameters.maximumLengthInKm = Double.NaN;
        return parameters;
    }

    public void setRouteFilterParameters(RouteFilterParameters routeFilterParameters, String key) {

        try {
            // A getJSONObject failure is swallowed, leaving the old stored value.
            JSONObject j = routeFilterParameters.getJSONObject();
            editor.putString(key, j.toString());
            saveChanges();
        } catch (Exception e) {
            //do nothing
        }
    }

    public WaypointFilterParameters getWaypointFilterParameters() {

        try {
            // Waypoint parameters use one fixed key, unlike route parameters.
            String s = preferences.getString(WAYPOINT_FILTER_PARAMETERS, null);
            if (s != null) {
                JSONObject jsonObject = new JSONObject(s);
                return WaypointFilterParameters.createFromJSON(jsonObject);
            }
        } catch (Exception e) {
            // do nothing
        }

        //default:
        WaypointFilterParameters parameters = new WaypointFilterParameters();
        // Same default location filter and sort as for routes: current position, 10 km, nearest
        // first.
        parameters.locationFilterProperties.type = LocationFilterType.CURRENT_POSITION;
        parameters.locationFilterProperties.radiusInKM = 10;
        parameters.sortType = FilterSortType.LOCATION_NEAREST;
        return parameters;
    }

    public void setWaypointFilterParameters(WaypointFilterParameters waypointFilterParameters) {

        try {
            JSONObject j = waypointFilterParameters.getJSONObject();
            editor.putString(WAYPOINT_FILTER_PARAMETERS, j.toString());
            saveChanges();
        } catch (Exception e) {
            //do nothing
        }
    }

    public FilterState getFilterState(String key) {
        // Per-key filter state, defaulting to DISABLED, which is also the fallback for unknown raw
        // values.
        int r = preferences.getInt(key, FilterState.DISABLED.getRawValue());
        return FilterState.createWithRawValue(r, FilterState.DISABLED);
    }

    public void setFilterState(FilterState filterState, String key) {
        // The key is chosen by the caller, e.g. KEY_ROUTE_FILTER_STATE or
        // KEY_WAYPOINT_FILTER_STATE.
        editor.putInt(key, filterState.getRawValue());
        saveChanges();
    }

    public PositionMarkerColor getPositionMarkerColor() {
        int d = PositionMarkerColor.NORMAL.getRawValue();
        // Defaults to NORMAL, also the fallback for unknown raw values.
        int r = preferences.getInt(POSITION_MARKER_COLOR_KEY, d);
        return PositionMarkerColor.createWithRawValue(r, PositionMarkerColor.NORMAL);
    }

    public void setPositionMarkerColor(PositionMarkerColor positionMarkerColor) {
        editor.putInt(POSITION_MARKER_COLOR_KEY, positionMarkerColor.getRawValue());
        saveChanges();
    }

    public void setProfileTabIndex(int index) {
        editor.putInt(KEY_PROFILE_TAB, index);
        saveChanges();
    }

    public int getProfileTabIndex() {
        // Defaults to index 1, not 0.
        return preferences.getInt(KEY_PROFILE_TAB, 1);
    }

    public PhotoSize getPhotoSize() {
        int r = preferences.getInt(KEY_PHOTO_SIZE, 0);
        // Reads raw value 0 when unset; unknown raw values fall back to NORMAL.
        return PhotoSize.createWithRawValue(r, PhotoSize.NORMAL);
    }

    public void setPhotoSize(PhotoSize photoSize) {
        editor.putInt(KEY_PHOTO_SIZE, photoSize.getRawValue());
        saveChanges();
    }

    public String getAddWaypointLastEnteredTitle() {
        // Null when no title was stored.
        return preferences.getString(KEY_ADD_WAYPOINT_LAST_ENTERED_TITLE, null);
    }

    public void setAddWaypointLastEnteredTitle(String addWaypointLastEnteredTitle) {
        editor.putString(KEY_ADD_WAYPOINT_LAST_ENTERED_TITLE, addWaypointLastEnteredTitle);
        saveChanges();
    }

    public double getTourGeneratorLengthInKM() {
        // Stored as a float in km; defaults to 25 km.
        return preferences.getFloat(KEY_TOUR_GENERATOR_LENGTH, 25f);
    }

    public void setTourGeneratorLengthInKM(double tourGeneratorLengthInKM) {
        editor.putFloat(KEY_TOUR_GENERATOR_LENGTH, (float) tourGeneratorLengthInKM);
        saveChanges();
    }

    public void setSpokenInstructions(boolean enabled) {
        editor.putBoolean(KEY_SPOKEN_INSTRUCTIONS, enabled);
        saveChanges();
    }

    public boolean getSpokenInstructions() {
        // Spoken instructions default to on.
        return preferences.getBoolean(KEY_SPOKEN_INSTRUCTIONS, true);
    }

    @Override
    public ManagedAccessProfile getManagedAccessProfile() {
        // Null when no profile is stored.
        String s = preferences.getString(MA_ACCESS_PROFILE, null);
        if (s == null){
            return null;
        }
        try {
            // A stored string that fails to parse also gives null.
            ManagedAccessProfile m = new ManagedAccessProfile(new JSONObject(s));
            return m;
        } catch (Exception e) {
            return null;
        }

    }

    @Override
    public void setManagedAccessProfile(ManagedAccessProfile managedAccessProfile) {
        if (managedAccessProfile == null) {
            // Putting null removes the key on Android, so the getter then returns null.
            editor.putString(MA_ACCESS_PROFILE, null);
        } else {
            try {
                // If serialising fails nothing is put and the previous profile stays.
                editor.putString(MA_ACCESS_PROFILE, managedAccessProfile.getJSONObject().toString());
            } catch (Exception e) {
                // do nothing
            }

        }
        // Applies in both branches, flushing any other queued edits too.
        saveChanges();
    }

    public void setMapStyle(MapStyle mapStyle) {
        editor.putInt(KEY_MAP_STYLE, mapStyle.getRawValue());
        saveChanges();
    }

    public MapStyle getMapStyle() {
        // Reads raw value 0 when unset; unknown raw values fall back to NORMAL.
        int r = preferences.getInt(KEY_MAP_STYLE, 0);
        return MapStyle.createWithRawValue(r, MapStyle.NORMAL);
    }

    public boolean didPerformNLAerialHRUpdate() {
        // Defaults to false until the update is recorded as done.
        return preferences.getBoolean(KEY_NL_AERIAL_HR_UPDATE, false);
    }

    public void setDidPerformNLAerialHRUpdate(boolean didPerformNLAerialHRUpdate) {
        editor.putBoolean(KEY_NL_AERIAL_HR_UPDATE, didPerformNLAerialHRUpdate);
        saveChanges();
    }

    public int getNumberOfRecordNotificationPermissionRequests() {
        // Defaults to 0 requests.
        return preferences.getInt(KEY_RECORD_NOTIFICATION_PERMISSION, 0);
    }

    public void setNumberOfRecordNotificationPermissionsRequests(int n) {
        editor.putInt(KEY_RECORD_NOTIFICATION_PERMISSION, n);
        saveChanges();
    }

    public MapViewManagerKeyProfile getMapViewManagerKeyProfile() {
        MapViewManagerKeyProfile mapViewManagerKeyProfile = new MapViewManagerKeyProfile();
        // Unset keys read as -1, so createWithRawValue decides and falls back to NORMAL, or NONE
        // for the input device, when it does not recognise the value.
        mapViewManagerKeyProfile.upVolumeButtonAction = VolumeButtonAction.createWithRawValue(preferences.getInt(KEY_ACTION_VOLUME_UP, -1), VolumeButtonAction.NORMAL);
        mapViewManagerKeyProfile.downVolumeButtonAction = VolumeButtonAction.createWithRawValue(preferences.getInt(KEY_ACTION_VOLUME_DOWN, -1), VolumeButtonAction.NORMAL);
        mapViewManagerKeyProfile.externalInputDevice = ExternalInputDevice.createWithRawValue(preferences.getInt(KEY_ACTION_EXTERNAL_INPUT_DEVICE, -1), ExternalInputDevice.NONE);
        return mapViewManagerKeyProfile;
    }

    public void setMapViewManagerKeyProfile(MapViewManagerKeyProfile mapViewManagerKeyProfile) {
        // All three actions are put before the single apply, so they are applied together.
        editor.putInt(KEY_ACTION_VOLUME_DOWN, mapViewManagerKeyProfile.downVolumeButtonAction.getRawValue());
        editor.putInt(KEY_ACTION_VOLUME_UP, mapViewManagerKeyProfile.upVolumeButtonAction.getRawValue());
        editor.putInt(KEY_ACTION_EXTERNAL_INPUT_DEVICE, mapViewManagerKeyProfile.externalInputDevice.getRawValue());
        saveChanges();
    }

    public MapScreenshotImageType getMapScreenshotImageType() {
        // Unset or unknown raw values give JPG.
        return MapScreenshotImageType.createWithRawValue(preferences.getInt(KEY_MAP_SCREENSHOT_IMAGE_TYPE, -1), MapScreenshotImageType.JPG);
    }

    public void setMapScreenshotImageType(MapScreenshotImageType mapScreenshotImageType) {
        editor.putInt(KEY_MAP_SCREENSHOT_IMAGE_TYPE, mapScreenshotImageType.getRawValue());
        saveChanges();
    }

    public void setLastUsedAddWaypointStyleIDs(FList<String> lastUsedAddWaypointStyleIDs) {
        // Stored as a JSON array string through setStringArray.
        setStringArray(LAST_USED_ADD_WAYPOINT_STYLE_IDS, lastUsedAddWaypointStyleIDs);
    }

    public FList<String> getLastUsedAddWaypointStyleIDs() {
        return getStringArray(LAST_USED_ADD_WAYPOINT_STYLE_IDS);
    }

    private FList<Integer> getIntArray(String key) {

        // Null when the key was never written.
        String string = preferences.getString(key, null);
        if (string == null) {
            return null;
        }
        // The stored format is comma-separated, so "3,17" splits into "3" and "17".
        String[] s = string.split(",");
        try {
            // Each part is parsed to an int; if parsing throws, the whole list is dropped and null
            // is returned.
            return new FList<>(s).compactMap(Integer::parseInt);
        } catch (Exception e) {
            return null;
        }
    }

    private void setIntArray(String key, FList<Integer> a) {
        // Stored as one string joined with commas, the format getIntArray splits on.
        String s = a.collapse(",");
        editor.putString(key, s);
        saveChanges();
    }

    private FList<String> getStringArray(String key) {
        // A missing key reads as "", which JSONArray rejects, so the catch returns an empty list.
        String string = preferences.getString(key, "");
        try {
            JSONArray jsonArray = new JSONArray(string);
            // Sized to the array length up front.
            FList<String> x = new FList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                String s = jsonArray.getString(i);
                // Elements are added through addIfNotNull.
                x.addIfNotNull(s);
            }
            return x;
        } catch (Exception e) {
            // Any parse failure yields an empty list, never null.
            return new FList<>();
        }
    }

    private void setStringArray(String key, FList<String> a) {
        try {
            JSONArray jsonArray = new JSONArray();
            // Strings are put in list order, so reading back keeps the order.
            for (String s : a) {
                jsonArray.put(s);
            }
            editor.putString(key, jsonArray.toString());
            saveChanges();
        } catch (Exception e) {
            //do nothing
        }
    }

    public int getInt(String key, int defaultValue) {
        // Generic access to any int key, used by the setters and getters that go through setInt
        // and getInt.
        return preferences.getInt(key, defaultValue);
    }

    public int getInt(String key) {
        // Same as getInt(key, 0).
        return getInt(key, 0);
    }

    public void setInt(String key, int value) {
        // A null key is ignored and nothing is saved.
        if (key == null) {
            return;
        }
        editor.putInt(key, value);
        saveChanges();
    }

    public void setAllowAdditionalMapZoomingIn(boolean allow) {
        editor.putBoolean(KEY_ALLOW_ADDITIONAL_MAP_ZOOM, allow);
        saveChanges();
    }

    public boolean getAllowAdditionalMapZooingIn() {
        // Extra zooming defaults to off.
        return preferences.getBoolean(KEY_ALLOW_ADDITIONAL_MAP_ZOOM, false);
    }

    public String getCurrentWaypointStyleID() {
        // Null when no style ID was stored.
        return preferences.getString(KEY_CURRENT_WAYPOINT_STYLE_ID, null);
    }

    public void setCurrentWaypointStyleID(String currentWaypointStyle) {
        editor.putString(KEY_CURRENT_WAYPOINT_STYLE_ID, currentWaypointStyle);
        saveChanges();
    }

    public WaypointIcon getDefaultWaypointStyleIcon() {
        // Null when no icon was stored.
        String string = preferences.getString(KEY_DEFAULT_WAYPOINT_STYLE_ICON, null);
        if (string == null) {
            return null;
        }
        try {
           // A string that fails to parse as JSON is caught and the method returns null.
           return WaypointIcon.createFromJSON(new JSONObject(string));
        } catch (JSONException jsonException) {
         //do nothing
        }
        return null;
    }


    public void setDefaultWaypointStyleIcon(WaypointIcon defaultWaypointStyleIcon) {
        if (defaultWaypointStyleIcon == null) {
            // Putting null removes the key, so getDefaultWaypointStyleIcon returns null
            // afterwards.
            editor.putString(KEY_DEFAULT_WAYPOINT_STYLE_ICON, null);
            saveChanges();
            return;
        }
        try {
            // If toJSON throws, the previous icon stays stored and nothing is applied.
            editor.putString(KEY_DEFAULT_WAYPOINT_STYLE_ICON, defaultWaypointStyleIcon.toJSON().toString());
            saveChanges();
        } catch (JSONException jsonException) {
            //do nothing
        }
    }
    // endregion

}
