/*
 * Robolectric tests that drive the app's main screen and the screens it opens. press builds and
 * sets up a MainActivity, clicks the dashboard menu button and then an entry found by its label,
 * and returns the Intent the click recorded. Each test then builds the target activity from that
 * Intent and checks what it shows, using find and texts to walk the view tree and listTexts to let
 * background fetches finish first. Some tests save waypoints, routes, styles or filter preferences
 * before pressing, so that data is in place before the screen is built and runs its fetch.
 */
package nl.teltevex.topogps.main.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.App;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.database.newfolder.RouteMetadataCache;
import nl.teltevex.topogps.database.newfolder.WaypointCache;
import nl.teltevex.topogps.database.newfolder.WaypointStylesCache;
import nl.teltevex.topogps.folder.FilterState;
import nl.teltevex.topogps.folder.filter.base.LocationFilterType;
import nl.teltevex.topogps.folder.filter.impl.RouteFilterParameters;
import nl.teltevex.topogps.folder.filterlistactivity.FilterListController;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.TopoGPSWebsiteMapURLs;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.miscactivity.settings.SettingsActivity;
import nl.teltevex.topogps.positionsearch.PositionSearchActivity;
import nl.teltevex.topogps.purchase.store.MapSelectorActivity;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.route.list.RouteFolderPickerActivity;
import nl.teltevex.topogps.route.list.RouteListActivity;
import nl.teltevex.topogps.routeplanner.activity.RoutePlanActivity;
import nl.teltevex.topogps.userdata.UserData;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.details.WaypointDetailsActivity;
import nl.teltevex.topogps.waypoint.list.WaypointListActivity;
import nl.teltevex.topogps.waypoint.style.WaypointIcon;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;
import nl.teltevex.topogps.waypoint.style.WaypointStyleListActivity;

/** The main menu's entries, pressed on a started main screen, open their screens. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuEntriesTest {

    @Before
    public void startNewProcess() {
        // Runs before each test, ahead of any cache write or activity build the test makes.
        TestProcess.startNew();
    }

    /** Opens the menu of a started main screen, presses the entry and returns the screen it starts. */
    public static Intent press(int titleRes) {
        // setup() takes the activity through create, start, resume and visible before the menu is
        // searched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the tasks queued on the main looper during startup, so views posted there exist
        // before find walks the tree.
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        // The dashboard menu button has to be clicked first. Buttons are matched by their
        // translated label, and a missing label makes find return null, so performClick then
        // throws NullPointerException.
        find(root, Button.class, main.getString(R.string.dashboard_menu)).performClick();
        find(root, Button.class, main.getString(titleRes)).performClick();
        // The shadow only records the started Intent and does not launch it; this is null if the
        // entry started nothing.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The first view of the type (with the text, when given) in the tree. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        // Depth-first, parent before children. The TextView cast is reached only when text is
        // non-null, so type must then be a TextView subclass. contentEquals compares characters,
        // so a styled label still matches; for example find(root, Button.class, "Settings")
        // returns the first Button whose text is exactly "Settings".
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                // The first match in child order wins and the rest of the tree is not searched.
                if (found != null) return found;
            }
        }
        // Reached when neither this view nor any descendant matches.
        return null;
    }

    /**
     * Concatenates the text of every TextView in the tree, parent before children, each followed
     * by '|'. A check for "Dune walk|" therefore needs a whole label ending there; for example,
     * rows titled "Dune walk" and "Forest ride" give "Dune walk|Forest ride|".
     */
    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    /** The rows a folder list shows once its fetch is back. */
    private static String listTexts(RecyclerView list) throws InterruptedException {
        // One hundred rounds of a 10 ms sleep plus a main-looper idle give background work about a
        // second to post its results, and each posted result is handled by the idle call. Rows
        // from a slower fetch are missing from the text.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The RecyclerView creates and binds row views only during measure and layout, so it gets
        // a fixed 1000 by 2000 box before texts and getChildAt read it.
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        return texts(list);
    }

    @Test
    public void settingsEntryShowsTheSettings() {
        Intent intent = press(R.string.general_Settings);
        // The entry must target SettingsActivity before the test builds that activity from the
        // same Intent.
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListView list = settings.findViewById(android.R.id.list);
        StringBuilder rows = new StringBuilder();
        // getView builds each row on demand with no view to reuse, so rows beyond the visible area
        // are read too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(texts(list.getAdapter().getView(i, null, list)));
        // The collected row text is the failure message, so a failing run shows which rows were
        // present.
        assertTrue(rows.toString(), rows.toString().contains(settings.getString(R.string.settings_photoSize) + "|"));
        assertTrue(rows.toString().contains(settings.getString(R.string.cache_StorageLocation) + "|"));
    }

    @Test
    public void routesEntryOpensTheFullRouteList() {
        Intent intent = press(R.string.routes_title);
        RouteListActivity routes = Robolectric.buildActivity(RouteListActivity.class, intent).setup().get();
        // The action bar title and the new-folder and export-all items in the options menu are
        // what this test takes as the route list screen.
        assertEquals(routes.getString(R.string.routes_title), routes.getSupportActionBar().getTitle().toString());
        assertNotNull(shadowOf(routes).getOptionsMenu().findItem(R.id.folder_item_list_action_new_folder));
        assertNotNull(shadowOf(routes).getOptionsMenu().findItem(R.id.folder_item_list_action_export_all));
    }

    @Test
    public void waypointsEntryListsTheStoredWaypoints() throws Exception {
        // The waypoint is saved, and its cache closed, before press builds the list screen, so the
        // list's fetch runs after the save.
        try (WaypointCache cache = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication()).getUserData().createWaypointCache()) {
            cache.saveItem(new Waypoint(new DBPoint(52.0, 5.0), "Water tower"));
        }
        Intent intent = press(R.string.waypoints_title);
        WaypointListActivity waypoints = Robolectric.buildActivity(WaypointListActivity.class, intent).setup().get();
        // listTexts waits for the list's fetch before the saved title is looked up.
        assertTrue(listTexts(waypoints.findViewById(R.id.waypoint_list_recycler_view)).contains("Water tower|"));
    }

    @Test
    public void mapsEntryListsTheMapsAndPlanEntryOpensThePlanner() throws Exception {
        // Each press call builds its own MainActivity, so the maps and planner screens come from
        // separate main screens.
        MapSelectorActivity maps = Robolectric.buildActivity(MapSelectorActivity.class, press(R.string.dashboard_maps)).setup().get();
        assertTrue(listTexts(maps.findViewById(R.id.section_list_recycler_view)).contains("Netherlands topo|"));
        RoutePlanActivity plan = Robolectric.buildActivity(RoutePlanActivity.class, press(R.string.dashboard_plan)).setup().get();
        // A planner opened from the menu, with no points yet, shows the tap-to-add-points hint.
        assertTrue(texts(plan.getWindow().getDecorView()).contains(plan.getString(R.string.routePlan_tapToAddPoints) + "|"));
    }

    @Test
    public void searchEntryOffersEveryTab() {
        // The camera feature is set on the package manager before the search screen is built; the
        // test expects four tabs with it set.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Intent intent = press(R.string.dashboard_search);
        PositionSearchActivity search = Robolectric.buildActivity(PositionSearchActivity.class, intent).setup().get();
        TabLayout tabs = find(search.getWindow().getDecorView(), TabLayout.class, null);
        assertEquals(4, tabs.getTabCount());
    }

    @Test
    public void mapLinkOpensTheAppOnThatMap() {
        MapID linked = null;
        for (MapID mapID : MapID.values()) {
            // Keeps the last MapID in enum order that is not the default map and has a website
            // URL, so the check can tell an applied link from the default map.
            if (mapID != App.getDefaultMapID() && TopoGPSWebsiteMapURLs.getURL(mapID) != null) linked = mapID;
        }
        // The BROWSABLE category is added so that resolution matches the manifest's intent filters
        // the way a link tapped in a browser would.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(TopoGPSWebsiteMapURLs.getURL(linked).toString())).addCategory(Intent.CATEGORY_BROWSABLE);
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        ResolveInfo resolved = packageManager.resolveActivity(view, 0);
        assertEquals(MainActivity.class.getName(), resolved.activityInfo.name);

        // The resolved component makes the Intent explicit, and MainActivity receives it as its
        // starting Intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, view.setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name)).setup().get();
        // Work posted while the link is handled runs here, before the base layer's map is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The base layer must have switched from the default map to the linked one.
        assertEquals(linked, TopoGPSApp.getInstance(main).getMapViewManager().getBaseLayerManager().getBaseLayerMapID());
    }

    @Test
    public void cameraButtonAsksForTheDeclaredCameraPermission() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        find(main.getWindow().getDecorView(), Button.class, main.getString(R.string.dashboard_camera)).performClick();
        // The click must request CAMERA and nothing else.
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        // The manifest has to declare the same permission, because Android denies a runtime
        // request for a permission the manifest does not list.
        PackageInfo info = main.getPackageManager().getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS);
        assertTrue(Arrays.asList(info.requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    /**
     * Builds an unsaved route with a title, a folder flag and a fixed length of 12, shared by the
     * route list tests.
     */
    private static Route route(String title, boolean folder) {
        Route route = new Route(true);
        route.setTitle(title);
        route.setFolder(folder);
        route.setLength(12);
        return route;
    }

    /**
     * Saves the routes in the given order and closes the cache before the route list is opened
     * through the menu, so its fetch sees them.
     */
    private static RouteListActivity openRoutes(Route... routes) throws Exception {
        try (RouteMetadataCache cache = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication()).getUserData().createRouteMetadataCache()) {
            for (Route route : routes) cache.saveItem(route);
        }
        return Robolectric.buildActivity(RouteListActivity.class, press(R.string.routes_title)).setup().get();
    }

    @Test
    public void typedSearchFiltersTheRouteList() throws Exception {
        RouteListActivity routes = openRoutes(route("Dune walk", false), route("Forest ride", false));
        RecyclerView list = routes.findViewById(R.id.route_list_recycler_view);
        // Waits for the first fetch, so both rows are shown before the search starts.
        assertTrue(listTexts(list).contains("Forest ride|"));
        MenuItem search = shadowOf(routes).getOptionsMenu().findItem(R.id.folder_item_list_action_search);
        search.expandActionView();
        SearchView searchView = (SearchView) search.getActionView();
        assertFalse(searchView.isIconified());              // opened: the text field shows
        // Passing false means the query is not submitted, so filtering follows typed text. The
        // lowercase "dune" still keeps "Dune walk", so the match ignores case.
        searchView.setQuery("dune", false);
        // listTexts is called again so the filtered fetch can come back before the rows are
        // checked.
        String shown = listTexts(list);
        assertTrue(shown.contains("Dune walk|"));
        assertFalse(shown.contains("Forest ride|"));
        search.collapseActionView();                        // closed: the query goes, every row is back
        assertTrue(listTexts(list).contains("Forest ride|"));
    }

    @Test
    public void selectedRouteMovesToThePickedFolder() throws Exception {
        Route folder = route("Holidays", true);
        Route walk = route("Dune walk", false);
        RouteListActivity routes = openRoutes(folder, walk);
        RecyclerView list = routes.findViewById(R.id.route_list_recycler_view);
        // The result is not used; the call only waits for the rows and lays them out so getChildAt
        // can find them.
        listTexts(list);
        // Switches the list into selection mode, so a tap selects a row instead of opening it.
        shadowOf(routes).clickMenuItem(R.id.folder_item_list_action_select);
        // Aims 5 px below the top of the second laid-out row, at x 10; the final assertion needs
        // that row to be the walk.
        float y = list.getChildAt(1).getTop() + 5;
        // Down at time 0 and up 20 ms later at the same point form a tap, not a drag.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y, 0));
        // The action mode holding the move-to-folder action is reached through the activity's
        // controller field.
        FilterListController<?> controller = ReflectionHelpers.getField(routes, "controller");
        controller.getActionMode().getMenu().performIdentifierAction(R.id.folder_item_list_action_move_to_folder, 0);

        Intent pick = shadowOf(routes).getNextStartedActivity();
        // The picker is built from the Intent the move action started.
        RouteFolderPickerActivity picker = Robolectric.buildActivity(RouteFolderPickerActivity.class, pick).setup().get();
        ListView folders = picker.getListView();
        // The picker shows two rows, and row 1 is the Holidays folder that gets clicked.
        assertEquals(2, folders.getAdapter().getCount());
        assertTrue(texts(folders.getAdapter().getView(1, null, folders)).contains("Holidays|"));
        folders.performItemClick(null, 1, folders.getAdapter().getItemId(1));
        // Robolectric does not pass results between separately built activities, so the picker's
        // result code and Intent are handed back to the route list by hand.
        shadowOf(routes).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        try (RouteMetadataCache cache = TopoGPSApp.getInstance(routes).getUserData().createRouteMetadataCache()) {
            // The walk is read back from a fresh cache; its parent must now be the folder's unique
            // ID.
            assertEquals(folder.getUniqueID(), cache.fetchItemWithLID(walk.getLID()).getUniqueParentID());
        }
    }

    @Test
    public void filterBarDescribesTheWholeRouteFilter() throws Exception {
        Preferences preferences = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication()).getPreferences();
        RouteFilterParameters parameters = new RouteFilterParameters();
        // With no location filter, walking routes only and at least 5 km, the bar has three parts
        // to describe.
        parameters.locationFilterProperties.type = LocationFilterType.NONE;
        parameters.routeType = RouteType.WALKING;
        parameters.minimumLengthInKm = 5;
        // Parameters and the enabled state are stored before the list is opened, so the list reads
        // them when it starts.
        preferences.setRouteFilterParameters(parameters, Preferences.KEY_ROUTE_FILTER_PARAMETERS);
        preferences.setFilterState(FilterState.ENABLED, Preferences.KEY_ROUTE_FILTER_STATE);
        RouteListActivity routes = openRoutes(route("Dune walk", false));
        listTexts(routes.findViewById(R.id.route_list_recycler_view));
        // The expected length uses the same formatter and system of measurement as the app, so the
        // check holds in either unit system.
        String fiveKm = Formatter.createSystemOfMeasureFormatter(preferences.getSystemOfMeasurement()).formatLength(5).getDescription();
        // The bar joins its parts with ", " and puts a greater-or-equal sign before the minimum
        // length.
        assertEquals("Everywhere, Walking, \u2265 " + fiveKm + "|", texts(routes.findViewById(R.id.route_list_navigation_bar)));
    }

    @Test
    public void iconListOfAWaypointOpensAtItsStyleAndUpGoesToTheTop() throws Exception {
        UserData userData = TopoGPSApp.getInstance(RuntimeEnvironment.getApplication()).getUserData();
        WaypointStyle folder = new WaypointStyle(null, "Mine", null);
        folder.isFolder = true;
        WaypointStyle red = new WaypointStyle(null, "Red", new WaypointIcon("circle", 20, null, 0xFFFFFFFF, 0xFFFF0000, null));
        try (WaypointStylesCache cache = userData.createWaypointStylesCache()) {
            // The folder is saved first, so its LID exists when it is copied into the red style's
            // parentLID.
            cache.saveItem(folder);
            red.parentLID = folder.LID;
            cache.saveItem(red);
        }
        Waypoint tower = new Waypoint(new DBPoint(52.0, 5.0), "Water tower");
        // The waypoint refers to its style by unique ID, not by LID.
        tower.styleID = red.uniqueID;
        try (WaypointCache cache = userData.createWaypointCache()) {
            cache.saveItem(tower);
        }
        ReflectionHelpers.setStaticField(TopoGPSApp.class, "mInstance", null); // the next start reads the styles

        WaypointListActivity waypoints = Robolectric.buildActivity(WaypointListActivity.class, press(R.string.waypoints_title)).setup().get();
        RecyclerView list = waypoints.findViewById(R.id.waypoint_list_recycler_view);
        listTexts(list);
        // Tapping the info control on the first row opens the waypoint's details screen.
        list.getChildAt(0).findViewById(R.id.filter_list_row_info).performClick();
        WaypointDetailsActivity details = Robolectric.buildActivity(WaypointDetailsActivity.class, shadowOf(waypoints).getNextStartedActivity()).setup().get();
        details.optionsDialogDidSelectOption(4, 1); // "Change icon" in the edit options
        WaypointStyleListActivity styles = Robolectric.buildActivity(WaypointStyleListActivity.class, shadowOf(details).getNextStartedActivity()).setup().get();
        ListView rows = styles.getListView();
        // The list opens inside the Mine folder, with the waypoint's current style first and
        // marked with a check.
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("\u2713 Red|"));

        // Pressing up inside a folder moves to the top level and keeps the screen open.
        shadowOf(styles).clickMenuItem(android.R.id.home);
        assertFalse(styles.isFinishing());
        // At the top level the first row is the Mine folder, shown with a trailing arrow.
        assertTrue(texts(rows.getAdapter().getView(0, null, rows)).contains("Mine \u203A|"));
    }
}
