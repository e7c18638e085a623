/*
 * Turns one map into the ordered list of tour pages. Each main-screen page is looked up through
 * MainScreenProfiles by map and profile type, and is dropped when no profile exists, so the tour
 * holds only what the map supports. All text is resolved from string resources while the list is
 * built. For example, a map the user has access to, with profiles for GPS and ROUTE only and no
 * legend, gives four pages: GPS, ROUTE, maps, tour generator.
 */
package nl.teltevex.topogps.main.tour;

import android.app.Activity;
import android.content.res.Resources;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfile;
import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfileType;
import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfiles;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.purchase.inapp.PurchaseManager;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Builds the tour of one map. Main-screen pages come in a fixed order and only for the profiles
 * MainScreenProfiles defines for the map; the pay-per-tile page only when the user has no access
 * to the map. Then come the legend (when the map has one), the other maps and the tour generator.
 */
public class TourCreator {

    /**
     * Used to resolve the title and description string resources when each page is built.
     */
    private final Resources res;

    public TourCreator(Resources res) {
        this.res = res;
    }

    public FList<TourItem> createTour(Activity activity, MapID mapID, PurchaseManager purchaseManager, MapAccess mapAccess) {
        FList<TourItem> items = new FList<>();
        addMain(items, mapID, MainScreenProfileType.GPS, R.string.tour_gps_title, R.string.tour_gps_description1, R.string.tour_gps_description2);
        addMain(items, mapID, MainScreenProfileType.ROUTE, R.string.tour_route_title, R.string.tour_route_description1, R.string.tour_route_description2);
        addMain(items, mapID, MainScreenProfileType.RECORD, R.string.tour_record_title, R.string.tour_record_description1, R.string.tour_record_description2);
        addMain(items, mapID, MainScreenProfileType.PLAN, R.string.tour_plan_title, R.string.tour_plan_description1, R.string.tour_plan_description2);
        addMain(items, mapID, MainScreenProfileType.WAYPOINT, R.string.tour_waypoint_title, R.string.tour_waypoint_description1, R.string.tour_waypoint_description2);
        // The pay page is added only when the map is not accessible, and then comes right after
        // the waypoint page.
        if (!mapAccess.hasAccess(mapID)) {
            addMain(items, mapID, MainScreenProfileType.PAY, R.string.tour_pay_title, R.string.tour_pay_description1, R.string.tour_pay_description2);
        }
        // All five layer pages share the same title and description strings; each appears only if
        // the map has a profile for that layer.
        for (MainScreenProfileType layer : new MainScreenProfileType[]{MainScreenProfileType.LAYER_BNN, MainScreenProfileType.LAYER_HNN,
                MainScreenProfileType.LAYER_MTB, MainScreenProfileType.LAYER_LDC, MainScreenProfileType.LAYER_COG}) {
            addMain(items, mapID, layer, R.string.tour_layer_title, R.string.tour_layer_description1, R.string.tour_layer_description2);
        }
        BaseMap map = MapSelector.getMapWithID(mapID);
        // A legend page needs both a map known to MapSelector and a legend for it.
        if (map != null && map.hasLegend()) {
            items.add(item(R.string.tour_legend_title, new TourPreviewScreen(TourPreviewScreenType.LEGEND, null, mapID), R.string.tour_legend_description1));
        }
        // The maps and tour-generator pages always come last, in this order.
        items.add(item(R.string.tour_maps_title, new TourPreviewScreen(TourPreviewScreenType.MAPS, null, mapID), R.string.tour_maps_description1));
        items.add(item(R.string.tour_generator_title, new TourPreviewScreen(TourPreviewScreenType.TOUR_GENERATOR, null, mapID), R.string.tour_generator_description1));
        return items;
    }

    /**
     * Adds a MAIN preview page for the given profile type, or nothing when the map has no such
     * profile.
     */
    private void addMain(FList<TourItem> items, MapID mapID, MainScreenProfileType type, int titleRes, int... descriptionRes) {
        MainScreenProfile profile = MainScreenProfiles.getProfile(mapID, type);
        if (profile != null) {
            items.add(item(titleRes, new TourPreviewScreen(TourPreviewScreenType.MAIN, profile, mapID), descriptionRes));
        }
    }

    /**
     * Each description resource becomes one Description line, in the order given.
     */
    private TourItem item(int titleRes, TourPreviewScreen previewScreen, int... descriptionRes) {
        FList<TourItem.Description> descriptions = new FList<>();
        for (int res : descriptionRes) {
            descriptions.add(new TourItem.Description(this.res.getString(res)));
        }
        return new TourItem(this.res.getString(titleRes), descriptions, previewScreen);
    }
}
