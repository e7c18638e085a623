/*
 * Round-trips app settings through Preferences on the Robolectric application context. One
 * instance writes the map view state, unit and angle formats, a route filter and routing settings
 * for one transportation type, and a second instance on the same context must read them all back.
 * A second test pins the values read on a fresh install, including a unit system that follows the
 * default locale at each call. A third test checks how MapViewState picks a map centre against
 * hand-built MapBoundaries. Tests change the default locale, so it is captured per instance and
 * put back after each test.
 */
package nl.teltevex.topogps.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;

import nl.teltevex.topogps.App;
import nl.teltevex.topogps.folder.filter.base.FilterSortType;
import nl.teltevex.topogps.folder.filter.base.LocationFilterProperties;
import nl.teltevex.topogps.folder.filter.base.LocationFilterType;
import nl.teltevex.topogps.folder.filter.impl.RouteFilterParameters;
import nl.teltevex.topogps.mapviewmanager.MapViewState;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridID;
import nl.teltevex.topogps.mapviewmanager.layers.GridLayer.GridType;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.AppLayerID;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerConfiguration;
import nl.teltevex.topogps.mapviewmanager.layers.applayer.manager.AppLayerLayoutSettings;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaries;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaryType;
import nl.teltevex.topogps.misc.formatter.AngleFormat;
import nl.teltevex.topogps.misc.formatter.FormatSystemOfMeasurement;
import nl.teltevex.topogps.route.RouteType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationType;
import nl.teltevex.topogps.routeplanner.transportation.TransportationTypeSettings;
import nl.teltevex.topogps.tools.functional.FList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before any test body changes it; JUnit builds a
     * new instance for each test method.
     */
    private final Locale originalLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(originalLocale);
    }

    @Test
    public void settingsReadBackUnchangedFromASecondPreferences() {
        Preferences preferences = new Preferences(context);

        MapViewState state = new MapViewState();
        state.setMapID(MapID.NL_TOPO);
        state.setScale(0.25);
        state.setGridID(new GridID(ProjectionID.RD, GridType.SQUARES_1KM));
        state.setLastKnownMapCenterWGS(new DBPoint(52.0907, 5.1214));
        state.setLastKnownPositionWGS(new DBPoint(51.9225, 4.4792));
        state.setLoadedAppLayerConfigurations(new FList<>(Arrays.asList(
                new AppLayerConfiguration(AppLayerID.BICYCLE_NODE_NETWORK, new AppLayerLayoutSettings()),
                new AppLayerConfiguration(AppLayerID.LONG_DISTANCE_BICYCLE_ROUTES, new AppLayerLayoutSettings()))));
        state.setLoadedRouteLIDs(new FList<>(Arrays.asList(3, 17)));
        state.setLoadedWaypointLIDs(new FList<>(Arrays.asList(5)));
        // save writes the whole MapViewState at once; the other settings go through their own
        // setters.
        preferences.save(state);

        preferences.setFormatSystemOfMeasurement(FormatSystemOfMeasurement.NAUTICAL);
        preferences.setAngleFormat(AngleFormat.MILS);

        RouteFilterParameters filter = new RouteFilterParameters();
        filter.locationFilterProperties = new LocationFilterProperties(LocationFilterType.FIXED_POSITION, 25, new DBPoint(52.37, 4.89), "Amsterdam");
        filter.sortType = FilterSortType.LENGTH_DESCENDING;
        filter.routeType = RouteType.CYCLING;
        filter.minimumLengthInKm = 2.5;
        // An unset bound is held as NaN, as the defaults test shows; here it must come back as
        // NaN.
        filter.maximumLengthInKm = Double.NaN;
        preferences.setRouteFilterParameters(filter, Preferences.KEY_ROUTE_FILTER_PARAMETERS);

        TransportationTypeSettings settings = new TransportationTypeSettings();
        settings.preferNicerRoads = false;
        settings.preferPavedRoads = true;
        settings.avoidHills = true;
        preferences.setTransportationTypeSettings(TransportationType.BICYCLE, settings);

        // A second instance, so the checks cannot pass on values held only by the instance that
        // wrote them.
        Preferences reread = new Preferences(context);

        MapViewState readState = reread.getMapViewState();
        assertSame(MapID.NL_TOPO, readState.getMapID());
        assertEquals(0.25, readState.getScale(), 0);
        assertEquals(new GridID(ProjectionID.RD, GridType.SQUARES_1KM), readState.getGridID());
        // The first DBPoint constructor argument comes back as x and the second as y; delta 0
        // demands the exact stored double.
        assertEquals(52.0907, readState.getLastKnownMapCenterWGS().x, 0);
        assertEquals(5.1214, readState.getLastKnownMapCenterWGS().y, 0);
        assertEquals(51.9225, readState.getLastKnownPositionWGS().x, 0);
        assertEquals(4.4792, readState.getLastKnownPositionWGS().y, 0);
        // Only the layer IDs and their order are compared, not the layout settings.
        assertEquals(Arrays.asList(AppLayerID.BICYCLE_NODE_NETWORK, AppLayerID.LONG_DISTANCE_BICYCLE_ROUTES),
                readState.getLoadedAppLayerConfigurations().map(c -> c.appLayerID));
        assertEquals(Arrays.asList(3, 17), readState.getLoadedRouteLIDs());
        assertEquals(Arrays.asList(5), readState.getLoadedWaypointLIDs());

        assertSame(FormatSystemOfMeasurement.NAUTICAL, reread.getSystemOfMeasurement());
        assertSame(AngleFormat.MILS, reread.getAngleFormat());

        RouteFilterParameters readFilter = reread.getRouteFilterParameters(Preferences.KEY_ROUTE_FILTER_PARAMETERS);
        assertSame(LocationFilterType.FIXED_POSITION, readFilter.locationFilterProperties.type);
        assertEquals(25, readFilter.locationFilterProperties.radiusInKM, 0);
        assertEquals(52.37, readFilter.locationFilterProperties.positionWGS.x, 0);
        assertEquals(4.89, readFilter.locationFilterProperties.positionWGS.y, 0);
        assertEquals("Amsterdam", readFilter.locationFilterProperties.fixedPositionName);
        assertSame(FilterSortType.LENGTH_DESCENDING, readFilter.sortType);
        assertSame(RouteType.CYCLING, readFilter.routeType);
        assertEquals(2.5, readFilter.minimumLengthInKm, 0);
        assertTrue(Double.isNaN(readFilter.maximumLengthInKm));

        // assertEquals on two distinct objects passes only if TransportationTypeSettings compares
        // by value.
        assertEquals(settings, reread.getTransportationTypeSettings(TransportationType.BICYCLE));
        // Settings are kept per type: another type still has its defaults.
        assertEquals(new TransportationTypeSettings(), reread.getTransportationTypeSettings(TransportationType.PEDESTRIAN));
    }

    @Test
    public void aFreshInstallReadsTheDefaults() {
        // Pinned to US so the imperial result does not depend on the machine's locale;
        // restoreLocale undoes it.
        Locale.setDefault(Locale.US);
        Preferences preferences = new Preferences(context);

        MapViewState state = preferences.getMapViewState();
        // Scale defaults to 1, and every optional field to null or an empty list.
        assertSame(App.getDefaultMapID(), state.getMapID());
        assertEquals(1, state.getScale(), 0);
        assertNull(state.getGridID());
        assertNull(state.getLastKnownMapCenterWGS());
        assertNull(state.getLastKnownPositionWGS());
        assertTrue(state.getLoadedAppLayerConfigurations().isEmpty());
        assertTrue(state.getLoadedRouteLIDs().isEmpty());
        assertTrue(state.getLoadedWaypointLIDs().isEmpty());

        // An unset unit system follows the device locale.
        assertSame(FormatSystemOfMeasurement.IMPERIAL, preferences.getSystemOfMeasurement());
        // Changed after Preferences was built and the answer follows, so the locale is consulted
        // on each call, not at construction.
        Locale.setDefault(new Locale("nl", "NL"));
        assertSame(FormatSystemOfMeasurement.METRIC, preferences.getSystemOfMeasurement());
        assertSame(AngleFormat.DEGREES, preferences.getAngleFormat());

        RouteFilterParameters filter = preferences.getRouteFilterParameters(Preferences.KEY_ROUTE_FILTER_PARAMETERS);
        // Default filter: around the current position within 10 km, nearest first, any route type,
        // no length bounds.
        assertSame(LocationFilterType.CURRENT_POSITION, filter.locationFilterProperties.type);
        assertEquals(10, filter.locationFilterProperties.radiusInKM, 0);
        assertSame(FilterSortType.LOCATION_NEAREST, filter.sortType);
        assertNull(filter.routeType);
        assertTrue(Double.isNaN(filter.minimumLengthInKm));
        assertTrue(Double.isNaN(filter.maximumLengthInKm));

        assertSame(TransportationType.PEDESTRIAN, preferences.getTransportationType());
        TransportationTypeSettings settings = preferences.getTransportationTypeSettings(TransportationType.PEDESTRIAN);
        assertTrue(settings.preferNicerRoads);
        // Of the routing options, only preferNicerRoads is on by default.
        assertFalse(settings.preferPavedRoads || settings.preferUnpavedRoads || settings.preferCycleRoads
                || settings.avoidStairs || settings.avoidFerries || settings.avoidToll || settings.avoidHills);
    }

    /**
     * With LAST_KNOWN_POSITION preferred, a position outside the map gives way to the last known
     * map centre, and with that centre null the result is null.
     */
    @Test
    public void theMapIsCentredOnThePreferredPointOnlyWhenItLiesOnTheMap() {
        // Corners span 50 to 54 in x and 3 to 8 in y; this is the only TRUE_BOUNDARY polygon, and
        // only NL_TOPO has one.
        ArrayList<DBPoint> square = new ArrayList<>(Arrays.asList(
                new DBPoint(50, 3), new DBPoint(54, 3), new DBPoint(54, 8), new DBPoint(50, 8)));
        EnumMap<MapBoundaryType, ArrayList<ArrayList<DBPoint>>> nl = new EnumMap<>(MapBoundaryType.class);
        nl.put(MapBoundaryType.TRUE_BOUNDARY, new ArrayList<>(Arrays.asList(square)));
        HashMap<MapID, EnumMap<MapBoundaryType, ArrayList<ArrayList<DBPoint>>>> boundaries = new HashMap<>();
        boundaries.put(MapID.NL_TOPO, nl);
        MapBoundaries mapBoundaries = new MapBoundaries(boundaries);

        DBPoint inside1 = new DBPoint(52, 5);
        DBPoint inside2 = new DBPoint(51, 4);
        // x = 40 lies below 50, so this point is off the rectangle.
        DBPoint outside = new DBPoint(40, -3);
        MapViewState state = new MapViewState();
        state.setMapID(MapID.NL_TOPO);

        state.setLastKnownPositionWGS(inside1);
        state.setLastKnownMapCenterWGS(inside2);
        // assertSame proves that the stored point object itself is returned, not a copy.
        assertSame(inside1, state.getSuggestedMapCenterWGS(mapBoundaries, MapViewState.MapCenterPreference.LAST_KNOWN_POSITION));
        assertSame(inside2, state.getSuggestedMapCenterWGS(mapBoundaries, MapViewState.MapCenterPreference.LAST_KNOWN_MAP_CENTER));

        state.setLastKnownPositionWGS(outside);
        assertSame(inside2, state.getSuggestedMapCenterWGS(mapBoundaries, MapViewState.MapCenterPreference.LAST_KNOWN_POSITION));

        state.setLastKnownMapCenterWGS(null);
        assertNull(state.getSuggestedMapCenterWGS(mapBoundaries, MapViewState.MapCenterPreference.LAST_KNOWN_POSITION));
    }
}
