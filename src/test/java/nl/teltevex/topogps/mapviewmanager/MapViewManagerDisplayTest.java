/*
 * Builds a MapViewManager with fixed test parameters and checks what its base layer shows. Each
 * test gets a fresh manager from createMapViewManager, calls setState with the Amsterdam state and
 * LAST_KNOWN_MAP_CENTER, and then reads the base layer manager's MapView. The tests check three
 * things: the level, tiles and saved state on OSM; the fallback to the default map when low-detail
 * access is off; and that switching the base layer keeps the centre and the metres per screen
 * pixel.
 */
package nl.teltevex.topogps.mapviewmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import nl.teltevex.topogps.App;
import nl.teltevex.topogps.cache.CacheDirectoriesManager;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaries;
import nl.teltevex.topogps.mapviewmanager.map.mapusage.MapUsageRegisterers;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.purchase.MapAccess.MapAccess;
import nl.teltevex.topogps.tools.network.NetworkConnection;
import nl.teltevex.topogps.waypoint.style.WaypointStyleResolver;

/** The map display job: a MapViewManager built as TopoGPSApp.createMapViewManager builds it shows the map, level and tiles asked for. */
@RunWith(RobolectricTestRunner.class)
public class MapViewManagerDisplayTest {

    /**
     * The flag sets allowLowDetailAccessToInAccessibleMaps, which decides between the two outcomes
     * the tests compare. One Preferences instance is passed to MapAccess, the cache directories,
     * the usage registerers and the manager itself, so all of them read the same settings.
     */
    private MapViewManager createMapViewManager(boolean allowLowDetailAccessToInAccessibleMaps) {
        Context context = RuntimeEnvironment.getApplication();
        Preferences preferences = new Preferences(context);
        MapAccess mapAccess = new MapAccess(context, preferences);
        BaseLayerManagerParameters parameters = new BaseLayerManagerParameters(MapID.OSM);
        parameters.allowLowDetailAccessToInAccessibleMaps = allowLowDetailAccessToInAccessibleMaps;
        parameters.manageCache = true;
        // Pixel density 1 and a 1024 by 1024 container fix the viewport that the tile-count bound
        // in showsTheRequestedMapLevelAndTiles reasons from.
        parameters.pixelDensity = 1;
        parameters.estimatedContainerWidthInPixels = 1024;
        parameters.estimatedContainerHeightInPixels = 1024;
        InitialMapViewManagerStyle style = new InitialMapViewManagerStyle(new WaypointStyleResolver(context.getResources()));
        style.positionMarkerColor = preferences.getPositionMarkerColor();
        style.mapStyle = preferences.getMapStyle();
        return new MapViewManager(context, parameters, style, mapAccess,
                new MapBoundaries(new HashMap<>()), new CacheDirectoriesManager(context, preferences).getCacheDirectories(),
                NetworkConnection.getInstance(context), new MapUsageRegisterers(mapAccess, context.getFilesDir()), preferences);
    }

    /**
     * Returns a new state on every call, so no test sees changes another test made. For WGS
     * points, x is latitude and y is longitude, as the assertions on 52.37 and 4.89 read them. A
     * scale of 2^-5 is 1/32.
     */
    private static MapViewState osmStateAtAmsterdam() {
        MapViewState state = new MapViewState();
        state.setMapID(MapID.OSM);
        state.setLastKnownMapCenterWGS(new DBPoint(52.37, 4.89));
        state.setScale(Math.pow(2, -5));
        return state;
    }

    @Test
    public void showsTheRequestedMapLevelAndTiles() {
        // as for the app's main map: maps without access are still shown at low detail
        MapViewManager mapViewManager = createMapViewManager(true);
        // LAST_KNOWN_MAP_CENTER makes the view centre on the state's stored WGS centre.
        mapViewManager.setState(osmStateAtAmsterdam(), MapViewState.MapCenterPreference.LAST_KNOWN_MAP_CENTER);

        // The view is read after setState, because the manager may have replaced it while applying
        // the state.
        MapView mapView = mapViewManager.getBaseLayerManager().getMapView();
        assertEquals(MapID.OSM, mapViewManager.getBaseLayerManager().getBaseLayerMapID());
        // Scale 1/32 is expected to select level 5, and mapScale pins that level 5 of this map is
        // tile zoom 12, which the tile check below depends on.
        assertEquals(5, mapView.getLevel());
        assertEquals(12, mapView.getMap().mapScale(mapView.getLevel()));
        // Web Mercator tile x = 2103, y = 1346 holds Amsterdam at zoom 12
        assertTrue(mapView.getVisibleTiles().filter(t -> t.getX() == 2103 && t.getY() == 1346).size() == 1);
        // 1024 px at 1/32 show 32768 base pixels = 4 level-5 tiles of 8192 across (plus partial ones)
        assertTrue(mapView.getVisibleTiles().size() <= 25);

        // The state read back must hold the same map, scale and centre that went in. The scale is
        // compared to 1e-12 and the centre to 1e-6 degrees.
        MapViewState saved = mapViewManager.getState();
        assertEquals(MapID.OSM, saved.getMapID());
        assertEquals(Math.pow(2, -5), saved.getScale(), 1e-12);
        assertEquals(52.37, saved.getLastKnownMapCenterWGS().x, 1e-6);
        assertEquals(4.89, saved.getLastKnownMapCenterWGS().y, 1e-6);
    }

    @Test
    public void aMapWithoutAccessGivesWayToTheDefaultMap() {
        // Without low-detail access, the test expects OSM to be refused and replaced by
        // App.getDefaultMapID().
        MapViewManager mapViewManager = createMapViewManager(false);
        mapViewManager.setState(osmStateAtAmsterdam(), MapViewState.MapCenterPreference.LAST_KNOWN_MAP_CENTER);
        assertEquals(App.getDefaultMapID(), mapViewManager.getBaseLayerManager().getBaseLayerMapID());
        // The base layer ID and the shown map's ID are both checked, so the recorded layer and the
        // drawn map must agree.
        assertEquals(App.getDefaultMapID(), mapViewManager.getBaseLayerManager().getMapView().getMap().getMapID());
    }

    @Test
    public void changingTheMapKeepsThePlaceAndTheGroundResolution() {
        MapViewManager mapViewManager = createMapViewManager(true);
        mapViewManager.setState(osmStateAtAmsterdam(), MapViewState.MapCenterPreference.LAST_KNOWN_MAP_CENTER);
        MapView osmView = mapViewManager.getBaseLayerManager().getMapView();
        // Metres per screen pixel are pixelInMeter divided by the view scale. At scale 1/32, each
        // screen pixel covers 32 times the map's base pixel size.
        double metersPerPixel = osmView.getMap().getProjectionParameters().pixelInMeter / osmView.getScale();

        // NL_TOPO uses a different projection and pixel size, so keeping the ground resolution
        // needs a new scale, not the old one.
        mapViewManager.getBaseLayerManager().setBaseLayer(MapID.NL_TOPO);

        MapView nlView = mapViewManager.getBaseLayerManager().getMapView();
        assertEquals(MapID.NL_TOPO, nlView.getMap().getMapID());
        // 1e-4 degrees of latitude is about 11 m, so the centre must survive the change of
        // projection within that distance.
        assertEquals(52.37, nlView.getWGSCenter().x, 1e-4);
        assertEquals(4.89, nlView.getWGSCenter().y, 1e-4);
        // The tolerance is relative, one part in 10^9 of the original metres per pixel.
        assertEquals(metersPerPixel, nlView.getMap().getProjectionParameters().pixelInMeter / nlView.getScale(), metersPerPixel * 1e-9);
    }
}
