package nl.teltevex.topogps.mapviewmanager.mapview;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.BaseMap;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSelector;
import nl.teltevex.topogps.mapviewmanager.mapview.maptiles.tile.Tile;
import nl.teltevex.topogps.tools.functional.FList;

/** Scale to tile level, zoom level and the visible tiles at the map's edges. */
@RunWith(RobolectricTestRunner.class)
public class MapViewLevelTest {

    @Test
    public void levelForScaleUsesTheCoarserLevelOnlyBelowEachPowerOfTwo() {
        assertEquals(0, MapView.levelForScale(1.0, 18));
        assertEquals(0, MapView.levelForScale(0.51, 18));
        assertEquals(1, MapView.levelForScale(0.5, 18));
        assertEquals(2, MapView.levelForScale(0.25, 18));
        // zoomed in beyond the finest level, and out beyond the coarsest one
        assertEquals(0, MapView.levelForScale(4.0, 18));
        assertEquals(17, MapView.levelForScale(Math.pow(2, -30), 18));
    }

    @Test
    public void zoomLevelAndVisibleTilesFollowTheMapCatalogue() {
        BaseMap osm = MapSelector.getMapWithID(MapID.OSM);
        // 512 x 512 screen pixels at scale 1/2 show base pixels 512..1536; level-1 tiles span 512 base pixels
        MapView mapView = new MapView(RuntimeEnvironment.getApplication(), osm, null, 1f, 512, 512);
        mapView.setXYCenter(new DBPoint(1024, 1024), 0.5);
        assertEquals(1, mapView.getLevel());
        assertEquals(1, mapView.getZoomLevel());
        FList<Tile> tiles = mapView.getVisibleTiles();
        // columns and rows 1 and 2; the border at 1536 does not add column/row 3
        assertEquals(4, tiles.size());
        assertEquals(1, tiles.get(0).getCol());
        assertEquals(2, tiles.get(tiles.size() - 1).getRow());
        // at the map's top-left corner nothing lies left of or above column/row 0
        mapView.setXYCenter(new DBPoint(0, 0), 0.5);
        assertEquals(1, mapView.getVisibleTiles().size());
    }
}
