/*
 * Robolectric tests that start MainActivity against a local tile server, MapServerStandIn, and
 * check what the main map fetches, draws and does on touch. Before each test, a fresh app process
 * is started, the server is started, and a JVM-wide system property sends URLConnectionTools'
 * example hosts to the server's base URL. After each test, the server is stopped and the property
 * is cleared. Most tests seed the saved map state (map, WGS centre, scale) before building the
 * activity, then drain the main looper. Pixel checks render single layers, or the whole view, into
 * bitmaps under native graphics mode.
 */
package nl.teltevex.topogps.mapviewmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import nl.teltevex.topogps.MainActivity;
import nl.teltevex.topogps.TestProcess;
import nl.teltevex.topogps.TopoGPSApp;
import nl.teltevex.topogps.cache.CacheTest;
import nl.teltevex.topogps.mapinfo.CopyrightActivity;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.DBRect;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.mapview.MapView;
import nl.teltevex.topogps.mapviewmanager.mapview.TileImageLayer;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.marker.Marker;
import nl.teltevex.topogps.misc.Preferences;
import nl.teltevex.topogps.route.RoutePath;
import nl.teltevex.topogps.stubserver.MapServerStandIn;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.http.URLConnectionTools;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.add.AddWaypointActivity;

/** The main map as a new user meets it: NL_TOPO over Utrecht, tiles from the stand-in tile server. */
@RunWith(RobolectricTestRunner.class)
public class MainMapTest {

    /**
     * Latitude first, then longitude, like the other points in these tests; used as the saved WGS
     * centre.
     */
    private static final DBPoint UTRECHT = new DBPoint(52.0907, 5.1214);

    private MapServerStandIn standIn;

    @Before
    public void startNewProcess() throws Exception {
        TestProcess.startNew();
        standIn = new MapServerStandIn(0);
        standIn.start();
        // The property is process-wide, so leaving it set would send later tests' requests to a
        // stopped server; @After clears it.
        System.setProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT, standIn.getBaseURL());
    }

    @After
    public void stopStandIn() {
        standIn.stop();
        System.clearProperty(URLConnectionTools.EXAMPLE_HOSTS_REDIRECT);
    }

    /** Starts the app with NL_TOPO over Utrecht at the scale (tile level = -log2(scale)). */
    private static MainActivity startOverUtrecht(double scale) {
        // The state is saved before the activity is built so that MainActivity reads it at
        // startup. For example, a scale of 2^-4 = 0.0625 gives tile level 4.
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        MapViewState state = preferences.getMapViewState();
        state.setMapID(MapID.NL_TOPO);
        state.setLastKnownMapCenterWGS(UTRECHT);
        state.setScale(scale);
        preferences.save(state);
        // setup() drives create, start and resume; idling the main looper then runs the work those
        // steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static MapView mapView(MainActivity activity) {
        return TopoGPSApp.getInstance(activity).getMapViewManager().getBaseLayerManager().getMapView();
    }

    private static int centrePixel(MapView mapView) {
        // Only the tile image layer is drawn, so markers and paths cannot change the sampled
        // pixel. Integer division picks the pixel just left of or above the middle when a
        // dimension is even.
        Bitmap screen = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.getTileImageLayer().draw(new Canvas(screen));
        return screen.getPixel(mapView.getWidth() / 2, mapView.getHeight() / 2);
    }

    private static Tile centreTile(MapView mapView) {
        // A zero-size rect at the XY centre yields the tile(s) under that point; get(0) throws if
        // the list is empty.
        DBPoint c = mapView.getXYCenter();
        return mapView.getMap().tilesInXYRect(new DBRect(c.x, c.y, c.x, c.y), mapView.getLevel()).get(0);
    }

    /** Waits until the visible tiles are fetched, and checks that the centre shows its tile. */
    private static void assertVisibleTilesArePainted(MapView mapView) throws InterruptedException, IOException {
        TileImageLayer layer = mapView.getTileImageLayer();
        // The visible set is captured once, so the wait below checks these tiles even if the view
        // changes meanwhile.
        FList<Tile> visible = mapView.getVisibleTiles();
        assertTrue(visible.contains(centreTile(mapView)));
        // Polls until no visible tile lacks a cached file, that is, until every visible tile has
        // been fetched and stored.
        CacheTest.waitFor(() -> visible.filter(tile -> !layer.cachedTileFile(tile).exists()).isEmpty());
        Bitmap tileImage = BitmapFactory.decodeStream(new FileInputStream(layer.cachedTileFile(centreTile(mapView))));
        // Compares the cached centre tile's first pixel with the screen's centre pixel.
        assertEquals(tileImage.getPixel(0, 0), centrePixel(mapView));
    }

    private static void touch(MapView mapView, int action, long downTime) {
        // Touches at the horizontal middle, three quarters down, which lies in the lower half.
        // DOWN and UP calls share downTime so they form one gesture.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
                mapView.getWidth() / 2f, mapView.getHeight() * 0.75f, 0);
        mapView.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void freshStartFetchesAndDrawsTheVisibleTilesButNoneOfLevelsWithoutAccess() throws Exception {
        // NL_TOPO tile level 4 is free: the visible tiles come from the stand-in and are drawn.
        MapView mapView = mapView(startOverUtrecht(Math.pow(2, -4)));
        // The layer and visible tiles at level 4 are kept so that a level-4 cached file can be
        // copied below.
        TileImageLayer layer = mapView.getTileImageLayer();
        FList<Tile> visible = mapView.getVisibleTiles();
        assertVisibleTilesArePainted(mapView);

        // Levels 0-2 need a purchase: nothing is fetched, and even a cached tile is not drawn.
        mapView.setScaleFromCenter(Math.pow(2, -2));
        // Scale 2^-2 = 0.25 maps to level 2.
        assertEquals(2, mapView.getLevel());
        File cachedWithoutAccess = layer.cachedTileFile(centreTile(mapView));
        // mkdirs must return true, so the level-2 cache directory must not exist yet; nothing has
        // been stored at that level.
        assertTrue(cachedWithoutAccess.getParentFile().mkdirs());
        // Places a real level-4 image under the level-2 centre tile's cache path, as if it had
        // been cached earlier.
        Files.copy(layer.cachedTileFile(visible.get(0)).toPath(), cachedWithoutAccess.toPath());
        // The sleep gives background fetches time to run, and idle() delivers their results.
        // Exactly one cached file (the copied one) then shows nothing was fetched, and the
        // transparent centre shows that the copy is not drawn.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mapView.getVisibleTiles().filter(tile -> layer.cachedTileFile(tile).exists()).size());
        assertEquals(Color.TRANSPARENT, centrePixel(mapView));
    }

    @Test
    public void aTapZoomsAndTheLayoutSettlesButALongPressOnlyAddsAWaypoint() {
        MainActivity activity = startOverUtrecht(Math.pow(2, -4));
        MapView mapView = mapView(activity);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The starting scale, 2^-4 at level 4, is kept as the reference for both checks.
        double scale = mapView.getScale();

        // A tap on the lower half zooms in; idle() returns, so the layout settles.
        long down = SystemClock.uptimeMillis();
        touch(mapView, MotionEvent.ACTION_DOWN, down);
        touch(mapView, MotionEvent.ACTION_UP, down);
        // Advancing 400 ms lets any delayed tap handling run before the scale is read.
        looper.idleFor(Duration.ofMillis(400));
        looper.idle();
        // One tap doubles the scale, from 2^-4 to 2^-3.
        assertEquals(2 * scale, mapView.getScale(), 1e-12);

        // Held for 600 ms: AddWaypointActivity opens and the map keeps its scale.
        down = SystemClock.uptimeMillis();
        touch(mapView, MotionEvent.ACTION_DOWN, down);
        // Holding for 600 ms of looper time between DOWN and UP makes the press long.
        looper.idleFor(Duration.ofMillis(600));
        touch(mapView, MotionEvent.ACTION_UP, down);
        looper.idleFor(Duration.ofMillis(400));
        // The scale is still the value after the tap, so the long press did not zoom.
        assertEquals(2 * scale, mapView.getScale(), 1e-12);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddWaypointActivity.class.getName(), started.getComponent().getClassName());
    }

    /** Turned 90 degrees clockwise, north points right: a drag to the right brings more of the south into view. */
    @Test
    public void aDragOnARotatedMapMovesTheMapWithTheFinger() {
        MapView mapView = mapView(startOverUtrecht(Math.pow(2, -4)));
        // The rotation is set before the drag, so the finger's x motion maps onto the map's y
        // axis.
        mapView.setRotationAngleRelativeToBaseRotation(90, false);
        DBPoint before = mapView.getXYCenter();
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            // Events come 20 ms apart. x steps by 50 px for i = 1..3 and stays at +150 for the UP,
            // since min(i, 3) caps it, so the drag covers 150 px in total.
            MotionEvent event = MotionEvent.obtain(down, down + 20 * i, actions[i], mapView.getWidth() / 2f + 50 * Math.min(i, 3), mapView.getHeight() / 2f, 0);
            mapView.dispatchTouchEvent(event);
            event.recycle();
        }
        DBPoint after = mapView.getXYCenter();
        assertEquals(before.x, after.x, 1e-6);
        // Scale is screen pixels per XY unit, so 150 px becomes 150 / scale XY units. At 2^-4 that
        // is 2400 units, all along y because of the rotation.
        assertEquals(150 / mapView.getScale(), after.y - before.y, 1e-6);
    }

    @Test
    public void copyrightFollowsTheNLTopoTileLevel() {
        MainActivity activity = startOverUtrecht(Math.pow(2, -2));
        MapViewManager mapViewManager = TopoGPSApp.getInstance(activity).getMapViewManager();
        // Scale 2^-2 gives level 2, which is the level the Top25Raster label is expected for.
        assertEquals(2, mapViewManager.getBaseLayerManager().getMapView().getLevel());
        String label = mapViewManager.getMapViewAddOns().getCopyrightLabel().getText().toString();
        assertTrue(label, label.startsWith("Top25Raster"));

        // The copyright entry of the label's menu opens CopyrightActivity with the same source.
        mapViewManager.getMapViewAddOns().getCopyrightLabel().performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(0));
        Intent copyright = shadowOf(activity).getNextStartedActivity();
        assertEquals(CopyrightActivity.class.getName(), copyright.getComponent().getClassName());
        assertTrue(copyright.getStringExtra("copyright").startsWith("Top25Raster"));

        // Zooming out to level 5 must switch the label to the coarser source.
        mapViewManager.getBaseLayerManager().getMapView().setScaleFromCenter(Math.pow(2, -5));
        label = mapViewManager.getMapViewAddOns().getCopyrightLabel().getText().toString();
        assertTrue(label, label.startsWith("Top250Raster"));
    }

    @Test
    public void theBestMapInSwitzerlandIsTheSwissMap() {
        MainActivity activity = startOverUtrecht(Math.pow(2, -4));
        BaseLayerManager baseLayerManager = TopoGPSApp.getInstance(activity).getMapViewManager().getBaseLayerManager();
        // The point (46.62 N, 8.04 E) lies in Switzerland; the result type confirms that the best
        // map could be opened.
        BestMapResult result = baseLayerManager.changeToBestMap(new DBPoint(46.62, 8.04));
        assertEquals(MapID.CH_TOPO, baseLayerManager.getBaseLayerMapID());
        assertEquals(BestMapResult.Type.COULD_OPEN_BEST_MAP, result.getType());
        // Munich lies in the boxes of the German and the Austrian map.
        baseLayerManager.changeToBestMap(new DBPoint(48.14, 11.58));
        assertEquals(MapID.DE_TOPO, baseLayerManager.getBaseLayerMapID());
    }

    /** Western Norway lies inside NO_TOPO's tile grid; Utsira, its westernmost island, gets its tiles. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBestMapInWesternNorwayShowsItsTiles() throws Exception {
        BaseLayerManager baseLayerManager = TopoGPSApp.getInstance(startOverUtrecht(Math.pow(2, -4))).getMapViewManager().getBaseLayerManager();
        DBPoint utsira = new DBPoint(59.307, 4.882);
        // The view is centred on Utsira before the switch, so the new map opens with that point
        // visible.
        baseLayerManager.getMapView().setWGSCenter(utsira, baseLayerManager.getMapView().getScale());
        baseLayerManager.changeToBestMap(utsira);
        MapView mapView = baseLayerManager.getMapView();
        assertEquals(MapID.NO_TOPO, mapView.getMap().getMapID());
        // The scale is reset to level 4 after the switch, then the visible tiles are checked.
        mapView.setScaleFromCenter(Math.pow(2, -4));
        assertVisibleTilesArePainted(mapView);
    }

    /** A map on a real tile host gets its tiles from the stand-in too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAerialMapOnARealHostShowsItsTiles() throws Exception {
        BaseLayerManager baseLayerManager = TopoGPSApp.getInstance(startOverUtrecht(Math.pow(2, -4))).getMapViewManager().getBaseLayerManager();
        // The aerial map's tiles come through the same host redirect.
        baseLayerManager.setBaseLayer(MapID.NL_AERIAL);
        assertVisibleTilesArePainted(baseLayerManager.getMapView());
    }

    @Test
    public void svalbardAerialOpensItself() {
        MainActivity activity = startOverUtrecht(Math.pow(2, -4));
        BaseLayerManager baseLayerManager = TopoGPSApp.getInstance(activity).getMapViewManager().getBaseLayerManager();
        baseLayerManager.setBaseLayer(MapID.NO_SV_AERIAL);
        // The requested map stays the base layer; it is not swapped for another map.
        assertEquals(MapID.NO_SV_AERIAL, baseLayerManager.getBaseLayerMapID());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void routesShowDirectionArrows() {
        MapView mapView = mapView(startOverUtrecht(Math.pow(2, -4)));
        RoutePath routePath = new RoutePath(mapView.getMap(), 1, false, false, null, null, "route", null);
        routePath.startPath(0);
        // The route runs across the whole visible width at the vertical middle, in XY, converted
        // to WGS for the path.
        DBRect bounds = mapView.getXYBounds();
        double y = (bounds.top + bounds.bottom) / 2;
        routePath.addPointToPath(mapView.getCoordinate().wgsFromXY(new DBPoint(bounds.left, y)));
        routePath.addPointToPath(mapView.getCoordinate().wgsFromXY(new DBPoint(bounds.right, y)));
        routePath.setColor(Color.BLUE);
        mapView.getPathLayer().addRoutePath(routePath);

        // Only the path layer is drawn, so no tile pixels get in the way.
        Bitmap screen = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        mapView.getPathLayer().draw(new Canvas(screen));
        int white = 0;
        for (int x = 0; x < screen.getWidth(); x++) {
            // Scans seven rows centred on the line. An opaque pixel with red and blue both above
            // 200 cannot be the pure blue line, so any count shows something light drawn on it.
            for (int dy = -3; dy <= 3; dy++) {
                int pixel = screen.getPixel(x, screen.getHeight() / 2 + dy);
                if (Color.alpha(pixel) == 255 && Color.red(pixel) > 200 && Color.blue(pixel) > 200) white++;
            }
        }
        assertTrue(white > 0);
    }

    private static Bitmap screen(MapView mapView) {
        Bitmap screen = Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole view, including its children such as the marker layout, unlike
        // centrePixel.
        mapView.draw(new Canvas(screen));
        return screen;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void waypointMarkersPaintAtTheirPlaceAndSize() throws InterruptedException {
        MapView mapView = mapView(startOverUtrecht(Math.pow(2, -4)));
        FList<Waypoint> waypoints = new FList<>();
        waypoints.add(new Waypoint(new DBPoint(52.088, 5.115), "Mill"));
        waypoints.add(new Waypoint(new DBPoint(52.094, 5.13), "Bridge"));
        // Two waypoints near the Utrecht centre, at scale 2^-4, are likely to be on screen.
        TopoGPSApp.getInstance(RuntimeEnvironment.getApplication()).getMapViewManager().getWaypointManager().addWaypoints(waypoints, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Tiles that arrive in the background between the two pictures would count as painted.
        Bitmap before = screen(mapView);
        // Waits for up to 20 rounds of 200 ms (4 s) until two screenshots in a row match, so late
        // tile arrivals stop changing the picture.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap after = screen(mapView);
            if (after.sameAs(before)) break;
            before = after;
        }

        Bitmap withMarkers = screen(mapView);
        // Hiding the marker layout means any pixel that differs between the two screenshots was
        // painted by a marker.
        mapView.getMarkerManager().getLayout().setVisibility(View.INVISIBLE);
        Bitmap withoutMarkers = screen(mapView);
        int painted = 0;
        for (int x = 0; x < withMarkers.getWidth(); x++) {
            for (int y = 0; y < withMarkers.getHeight(); y++) {
                if (withMarkers.getPixel(x, y) != withoutMarkers.getPixel(x, y)) painted++;
            }
        }
        DBRect bounds = mapView.getXYBounds();
        int iconArea = 0;
        for (Marker marker : mapView.getMarkerManager().getMarkers()) {
            // Converts the marker's XY to screen pixels. For example, 800 units right of
            // bounds.left at scale 0.0625 gives x = 50.
            int x = (int) ((marker.get_xy().x - bounds.left) * mapView.getScale());
            int y = (int) ((marker.get_xy().y - bounds.top) * mapView.getScale());
            // Each marker must change the pixel at its own point.
            assertTrue(withMarkers.getPixel(x, y) != withoutMarkers.getPixel(x, y));
            iconArea += marker.getIconView().getWidth() * marker.getIconView().getHeight();
        }
        // Painted pixels must exceed a quarter of the summed icon area and stay within it.
        // Transparent parts or overlapping icons can paint less, but the total can never exceed
        // the area.
        assertTrue(painted > iconArea / 4 && painted <= iconArea);
    }

    @Test
    public void aUkrainianUserStartsOnTheWorldMap() {
        Locale locale = Locale.getDefault();
        // The JVM default locale is global, so the finally block restores it for later tests. No
        // map state is seeded here, so the start map comes from the locale.
        Locale.setDefault(new Locale("uk", "UA"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(MapID.OSM, TopoGPSApp.getInstance(activity).getMapViewManager().getBaseLayerManager().getBaseLayerMapID());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A configuration change, and a new start from the saved state, show the map again. */
    @Test
    public void theMainMapSurvivesRecreationAndASavedState() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The manager is taken from the first activity, so the checks below show that this same
        // manager's container is attached to each new window.
        MapViewManager mapViewManager = TopoGPSApp.getInstance(controller.get()).getMapViewManager();
        // recreate() replaces the activity instance as a configuration change would.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(controller.get().getWindow().getDecorView(), mapViewManager.getMapViewContainer().getRootView());

        Bundle saved = new Bundle();
        // The state is saved and the activity is fully torn down before a new one is built from
        // the bundle.
        controller.saveInstanceState(saved).pause().stop().destroy();
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(restored.getWindow().getDecorView(), mapViewManager.getMapViewContainer().getRootView());
    }
}
