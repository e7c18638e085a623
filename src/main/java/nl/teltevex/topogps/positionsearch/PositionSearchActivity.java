/*
 * Opens a position search screen whose tabs are chosen by a list of tab IDs passed in the
 * launching intent. createTabs builds the tab objects for the base activity, always in the fixed
 * order address, coordinates, compass direction, scanner, whatever order the IDs arrive in. The
 * two startFromActivity methods are the way in, and the single-ID form just wraps its ID in a
 * list.
 */
package nl.teltevex.topogps.positionsearch;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;

import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.misc.DisplayProperties;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchAddressTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchCompassDirectionTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchCoordinatesScannerTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchCoordinatesTab;
import nl.teltevex.topogps.positionsearch.tab.PositionSearchTab;
import nl.teltevex.topogps.tools.functional.FList;

public class PositionSearchActivity extends BasePositionSearchActivity{

    /**
     * Tab IDs accepted in the intent list. They select which tabs appear, not where, since
     * createTabs appends tabs in its own fixed order.
     */
    public static final int TAB_ADDRESS           = 0;
    public static final int TAB_ENTER_COORDINATES = 1;
    public static final int TAB_COMPASS_DIRECTION = 2;
    public static final int TAB_SCAN_COORDINATES  = 3;

    private final static String INTENT_KEY_TAB_IDS = "tabIDs";

    @Override
    protected String getPreferencesTabKey() {
        // Preference key handed to the base class for this activity's tab setting.
        return "ps_tab";
    }

    @Override
    protected FList<PositionSearchTab> createTabs(Bundle savedInstanceState, DisplayProperties displayProperties, TopoGPSApp topoGPSApp) {

        FList<PositionSearchTab> tabs = new FList<>();
        // Without the extra the list is null and no tabs are created. Each ID is checked with
        // contains, so duplicate IDs still give only one tab of each kind.
        ArrayList<Integer> tabIDs = getIntent().getIntegerArrayListExtra(INTENT_KEY_TAB_IDS);

        if(tabIDs != null){



            if(tabIDs.contains(TAB_ADDRESS)) {

                // The address tab starts with the last search query stored in preferences, allows
                // several results to be picked, and takes its save-as-waypoint setting from
                // preferences.
                PositionSearchAddressTab addressTab = new PositionSearchAddressTab(this,
                                                                                   displayProperties,
                                                                                   savedInstanceState,
                                                                                   topoGPSApp.getPreferences().getPositionSearchQuery());



                addressTab.setAllowMultipleSelection(true);
                addressTab.setSaveAsWaypoint(topoGPSApp.getPreferences().getSaveSearchResultsAsWaypoint());
                tabs.add(addressTab);
            }
            if(tabIDs.contains(TAB_ENTER_COORDINATES)) {
                tabs.add(new PositionSearchCoordinatesTab(this, displayProperties, savedInstanceState, true));
            }
            if(tabIDs.contains(TAB_COMPASS_DIRECTION)){
                tabs.add(new PositionSearchCompassDirectionTab(this, displayProperties, savedInstanceState));
            }
            // The scanner tab is only added if the device reports any camera, so a request for
            // TAB_SCAN_COORDINATES alone can give an empty tab list on a device without one.
            if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) && tabIDs.contains(TAB_SCAN_COORDINATES)) { // Add only if the device has a camera
                PositionSearchCoordinatesScannerTab coordinatesScannerTab = new PositionSearchCoordinatesScannerTab(this, displayProperties, savedInstanceState);
                coordinatesScannerTab.setParentActivity(this);
                tabs.add(coordinatesScannerTab);
            }
        }

        return tabs;
    }

    public static void startFromActivity(Activity activity, int displayTabWithID){

        ArrayList<Integer> tabsIDs = new ArrayList<>();
        tabsIDs.add(displayTabWithID);
        startFromActivity(activity, tabsIDs);
    }

    public static void startFromActivity(Activity activity, ArrayList<Integer> displayTabsWithID){
        Intent intent = new Intent(activity, PositionSearchActivity.class);
        intent.putIntegerArrayListExtra(INTENT_KEY_TAB_IDS, displayTabsWithID);
        activity.startActivity(intent);
    }

}
