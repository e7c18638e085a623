package nl.teltevex.topogps.main.mainscreenprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import nl.teltevex.topogps.mapviewmanager.map.MapID;

@RunWith(RobolectricTestRunner.class)
public class MainScreenProfilesTest {

    @Test
    public void recordProfileStagesRouteTrackAndRotation() {
        MainScreenProfile p = MainScreenProfiles.getProfile(MapID.NL_TOPO, MainScreenProfileType.RECORD);
        assertNotNull(p);
        assertEquals(MapID.NL_TOPO, p.getMapID());
        assertEquals(53.45525, p.positionWGS.x, 1e-9);
        assertEquals(5.759646, p.positionWGS.y, 1e-9);
        assertTrue(p.rotateMap && p.centerMapOnPosition);
        assertEquals("gpx/nl/Hogebultenbos.gpx", p.routeName);
        assertEquals("gpx/nl/HogebultenbosDeels.gpx", p.recordedRouteName);
        // Each call builds a new profile, so a caller's change does not leak into the next one.
        p.routeName = null;
        MainScreenProfile again = MainScreenProfiles.getProfile(MapID.NL_TOPO, MainScreenProfileType.RECORD);
        assertNotSame(p, again);
        assertEquals("gpx/nl/Hogebultenbos.gpx", again.routeName);
    }

    @Test
    public void missingCombinationsGiveNullAndEveryDefinedProfileBuilds() {
        assertNull(MainScreenProfiles.getProfile(MapID.NL_TOPO, MainScreenProfileType.PAY));
        int defined = 0;
        for (MapID mapID : MapID.values()) {
            for (MainScreenProfileType type : MainScreenProfileType.values()) {
                MainScreenProfile p = MainScreenProfiles.getProfile(mapID, type);
                if (p != null) {
                    defined++;
                    assertEquals(type, p.getType());
                    if (p.waypoint != null) {
                        assertNotNull(p.waypoint.getTitle());
                    }
                }
            }
        }
        assertTrue(defined > 100);
    }
}
