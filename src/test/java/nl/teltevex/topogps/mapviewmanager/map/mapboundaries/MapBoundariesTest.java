package nl.teltevex.topogps.mapviewmanager.map.mapboundaries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;

@RunWith(RobolectricTestRunner.class)
public class MapBoundariesTest {

    private static MapBoundaries appBoundaries() {
        return new MapBoundaries(new MapBoundariesImporter().importMapBoundariesFile(
                RuntimeEnvironment.getApplication().getAssets(), "boundaries/mapboundaries.plist"));
    }

    @Test
    public void edgesAndCornersBelongToTheBoundary() {
        MapBoundaries boundaries = appBoundaries();
        // Luxembourg is one box: 49.44 to 50.19 N, 5.73 to 6.53 E.
        MapID lu = MapID.LU_TOPO;
        assertTrue(boundaries.contains(lu, new DBPoint(49.44, 6.0), MapBoundaryType.TRUE_BOUNDARY));
        assertTrue(boundaries.contains(lu, new DBPoint(50.19, 6.53), MapBoundaryType.TRUE_BOUNDARY));
        // The Isle of Man map has no outline, so its box (54.0 to 54.45 N, 4.85 to 4.3 W) stands in for it.
        assertTrue(boundaries.contains(MapID.IM_TOPO, new DBPoint(54.2, -4.85), MapBoundaryType.AUTHORIATIVE_BOUNDARY));
        assertFalse(boundaries.contains(lu, new DBPoint(49.4399, 6.0), MapBoundaryType.TRUE_BOUNDARY));
        assertFalse(boundaries.contains(lu, new DBPoint(49.8, 6.5301), MapBoundaryType.TRUE_BOUNDARY));
        assertFalse(boundaries.contains(lu, null, MapBoundaryType.TRUE_BOUNDARY));
    }

    @Test
    public void distanceIsZeroInsideAndGrowsOutside() {
        MapBoundaries boundaries = appBoundaries();
        assertEquals(0, boundaries.minDistance(MapID.LU_TOPO, new DBPoint(49.6, 6.1)), 0);
        // One degree of latitude south of the box is about 111 km.
        assertEquals(111195, boundaries.minDistance(MapID.LU_TOPO, new DBPoint(48.44, 6.1)), 100);
        // A map without boundary is infinitely far.
        assertEquals(Double.MAX_VALUE, new MapBoundaries(new java.util.HashMap<>()).minDistance(MapID.LU_TOPO, new DBPoint(49.6, 6.1)), 0);
    }
}
