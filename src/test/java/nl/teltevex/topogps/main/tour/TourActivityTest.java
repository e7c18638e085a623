/*
 * Robolectric tests for the tour screen. The first opens a tour for two maps and clicks through
 * every page. On each route, record or plan page it checks that the map centres on the route's
 * single track, that the right number of paths is drawn and that the dashboard shows the track's
 * length. On each GPS page it checks the position marker and last known location. The other tests
 * step back and forth with the buttons and check that an unknown map ID closes the tour. Private
 * fields are read through ReflectionHelpers.
 */
package nl.teltevex.topogps.main.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import nl.teltevex.topo.gps.R;
import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfile;
import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfileType;
import nl.teltevex.topogps.main.screen.MainScreenElements;
import nl.teltevex.topogps.main.screen.addons.dashboard.DashboardPanelManager;
import nl.teltevex.topogps.mapviewmanager.MapViewManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.formatter.Formatter;
import nl.teltevex.topogps.route.RoutePath;

@RunWith(RobolectricTestRunner.class)
public class TourActivityTest {

    @Before
    public void startNewProcess() {
        // Runs before each test, ahead of any activity build.
        TestProcess.startNew();
    }

    @Test
    public void routeRecordAndPlanPagesShowTheirRouteAndThePositionPageItsMarker() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (MapID mapID : new MapID[]{MapID.NL_TOPO, MapID.UK_TOPO}) {
            // The tour is started from the main activity for each map in turn, and the activity is
            // built from the Intent that start recorded.
            TourActivity.startFromActivity(main, mapID);
            TourActivity tour = Robolectric.buildActivity(TourActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            TourPager pager = ReflectionHelpers.getField(tour, "tourPager");
            TourMainScreen mainScreen = ReflectionHelpers.getField(tour, "mainScreen");
            MapViewManager manager = mainScreen.getMapViewManager();
            DashboardPanelManager dashboard = ReflectionHelpers.<MainScreenElements>getField(mainScreen, "elements").getDashboard().getControllerView().getDashboardPanelManager();
            // The route distance is the value text, child 1 of the first cell in the route panel.
            TextView routeDistance = (TextView) ((ViewGroup) ((ViewGroup) ((ViewGroup) dashboard.getView()).getChildAt(DashboardPanelManager.ROUTE_PANEL)).getChildAt(0)).getChildAt(1);
            int shown = 0;
            while (true) {
                MainScreenProfile profile = pager.getCurrentItem().previewScreen.getMainScreenProfile();
                // A page without a profile has no type and is only stepped past.
                MainScreenProfileType type = profile == null ? null : profile.getType();
                if (type == MainScreenProfileType.ROUTE || type == MainScreenProfileType.RECORD || type == MainScreenProfileType.PLAN) {
                    // The asset's track is on the map, and the view is on it.
                    assertEquals(1, manager.getRouteManager().getRoutes().size());
                    DBPoint start = manager.getRouteManager().getRoutes().get(0).getTracks().getTracks().get(0).getTrackPoints().get(0).getPositionWGS();
                    DBPoint center = manager.getBaseLayerManager().getMapView().getWGSCenter();
                    // The tolerance is 0.02 in x and 0.03 in y between the track's first point and
                    // the map centre; the map ID and page type form the failure message.
                    assertTrue(mapID + " " + type, Math.abs(start.x - center.x) < 0.02 && Math.abs(start.y - center.y) < 0.03);
                    // Drawn paths (the route planner's empty one aside): RECORD adds the recorded part to the route.
                    int drawn = 0;
                    for (RoutePath path : ReflectionHelpers.<List<RoutePath>>getField(manager.getBaseLayerManager().getMapView().getPathLayer(), "routePaths")) {
                        // A path with no bounding box is not counted as drawn, which is how the
                        // planner's empty path is left out.
                        if (path.getBoundingBox() != null) drawn++;
                    }
                    assertEquals(mapID + " " + type, type == MainScreenProfileType.RECORD ? 2 : 1, drawn);
                    // The dashboard's Routes field shows the route's distance.
                    double length = manager.getRouteManager().getRoutes().get(0).getTracks().getTracks().get(0).computeLengthInKM();
                    assertEquals(Formatter.createSystemOfMeasureFormatter(TopoGPSApp.getInstance(tour).getPreferences().getSystemOfMeasurement())
                            .formatLength(length).getDescription(), routeDistance.getText().toString());
                    shown++;
                }
                if (type == MainScreenProfileType.GPS) {
                    assertEquals(View.VISIBLE, manager.getPositionManager().getPositionMarker().getVisibility());
                    // The position shown must be the profile's position, compared on x only.
                    assertEquals(profile.positionWGS.x, manager.getPositionManager().getLastKnownLocation().getPositionWGS().x, 1e-9);
                    assertEquals(45f, manager.getPositionManager().getLastKnownLocation().getLocation().getBearing(), 0f);
                    shown++;
                }
                // The loop ends on the last page; otherwise the next button moves one page on.
                if (!pager.hasNext()) break;
                tour.findViewById(R.id.tour_next_button).performClick();
            }
            // Route, record, plan and GPS pages together must come to four for each map.
            assertEquals(4, shown);
            // The tour is closed before the next map, so the next tour Intent is the next started
            // activity.
            tour.finish();
        }
    }

    @Test
    public void pagesStepForwardAndBackWithTheButtons() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourActivity.class);
        // The map is passed as its raw value under the "mapID" extra.
        intent.putExtra("mapID", MapID.NL_TOPO.getRawValue());
        TourActivity activity = Robolectric.buildActivity(TourActivity.class, intent).setup().get();
        String gps = RuntimeEnvironment.getApplication().getString(R.string.tour_gps_title);
        String route = RuntimeEnvironment.getApplication().getString(R.string.tour_route_title);

        TextView title = activity.findViewById(R.id.tour_title);
        assertEquals(gps, title.getText().toString());
        assertFalse(activity.findViewById(R.id.tour_previous_button).isEnabled());
        // The GPS page's description starts with a check mark followed by a space.
        assertTrue(((TextView) activity.findViewById(R.id.tour_description)).getText().toString().startsWith("\u2713 "));

        activity.findViewById(R.id.tour_next_button).performClick();
        assertEquals(route, title.getText().toString());
        assertTrue(activity.findViewById(R.id.tour_previous_button).isEnabled());
        activity.findViewById(R.id.tour_previous_button).performClick();
        assertEquals(gps, title.getText().toString());
    }

    @Test
    public void unknownMapClosesTheTour() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TourActivity.class);
        // A map ID of -777 is not recognized, so the activity finishes during setup.
        intent.putExtra("mapID", -777);
        assertTrue(Robolectric.buildActivity(TourActivity.class, intent).setup().get().isFinishing());
    }
}
