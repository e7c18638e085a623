/*
 * Tests TourCreator and TourPager. The tour for a map has main-screen pages first, a pay page for
 * a tile map that is not owned, and a tour-generator page last. The pager keeps its index between
 * the first and last page when set out of range.
 */
package nl.teltevex.topogps.main.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.main.mainscreenprofile.MainScreenProfileType;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.tools.functional.FList;

@RunWith(RobolectricTestRunner.class)
public class TourCreatorTest {

    private FList<TourItem> tour(MapID mapID, MapAccess access) {
        Application app = RuntimeEnvironment.getApplication();
        // Only the map ID and map access are given; the other two arguments are null.
        return new TourCreator(app.getResources()).createTour(null, mapID, null, access);
    }

    @Test
    public void tourPagesFollowTheMapsProfilesAndThePagerStaysInside() {
        Application app = RuntimeEnvironment.getApplication();
        MapAccess access = new MapAccess(app, new Preferences(app));
        FList<TourItem> items = tour(MapID.FR_TOPO, access);

        // Main-screen pages first, in profile order, each carrying its profile.
        assertEquals(TourPreviewScreenType.MAIN, items.get(0).previewScreen.getType());
        assertEquals(MainScreenProfileType.GPS, items.get(0).previewScreen.getMainScreenProfile().getType());
        // FR_TOPO sells tiles and is not owned, so the pay-per-tile page is there.
        boolean hasPay = false;
        for (TourItem item : items) {
            if (item.previewScreen.getMainScreenProfile() != null
                    && item.previewScreen.getMainScreenProfile().getType() == MainScreenProfileType.PAY) {
                hasPay = true;
            }
        }
        assertTrue(hasPay);
        assertEquals(TourPreviewScreenType.TOUR_GENERATOR, items.getLast().previewScreen.getType());
        // The last page carries the same map the tour was built for.
        assertEquals(MapID.FR_TOPO, items.getLast().previewScreen.getMapID());

        TourPager pager = new TourPager(items);
        assertFalse(pager.hasPrevious());
        // Setting an index past the end lands on the last page, so hasNext is false.
        pager.setCurrentIndex(items.size() + 5);
        assertEquals(items.size() - 1, pager.getCurrentIndex());
        assertFalse(pager.hasNext());
        assertNotNull(pager.getCurrentItem());
        // A negative index lands on the first page.
        pager.setCurrentIndex(-1);
        assertEquals(0, pager.getCurrentIndex());
    }

    @Test
    public void ownedMapHasNoPayPage() {
        Application app = RuntimeEnvironment.getApplication();
        MapAccess access = new MapAccess(app, new Preferences(app));
        // Once access to FR_TOPO is granted, no page may have the PAY type.
        access.giveAccess(MapID.FR_TOPO);
        for (TourItem item : tour(MapID.FR_TOPO, access)) {
            if (item.previewScreen.getMainScreenProfile() != null) {
                assertTrue(item.previewScreen.getMainScreenProfile().getType() != MainScreenProfileType.PAY);
            }
        }
    }
}
