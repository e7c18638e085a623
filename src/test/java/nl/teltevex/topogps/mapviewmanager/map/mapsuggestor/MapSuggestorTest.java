package nl.teltevex.topogps.mapviewmanager.map.mapsuggestor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collection;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSets;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaries;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundariesImporter;
import nl.teltevex.topogps.purchase.MapAccess.BaseMapAccess;
import nl.teltevex.topogps.purchase.boughttable.TileAccessTable;

@RunWith(RobolectricTestRunner.class)
public class MapSuggestorTest {

    /** Access to every map, as with a bought world map; the world map used last is OSM. */
    private static class AllMapsAccess implements BaseMapAccess {
        public boolean hasAccess(MapID mapID)                  { return true; }
        public boolean hasPurchased(MapID mapID)               { return true; }
        public boolean hasAccessToWorldMap()                   { return true; }
        public Collection<MapID> getAccessibleDetailedMapIDs() { return MapSets.detailedMaps; }
        public MapID getLastAccessedWorldMapID()               { return MapID.OSM; }
        public TileAccessTable tileAccessTable(MapID mapID)    { return null; }
    }

    @Test
    public void suggestsTheNationalMapOrTheWorldMap() {
        MapBoundaries boundaries = new MapBoundaries(new MapBoundariesImporter().importMapBoundariesFile(
                RuntimeEnvironment.getApplication().getAssets(), "boundaries/mapboundaries.plist"));
        MapSuggestor suggestor = new MapSuggestor(new AllMapsAccess(), MapID.DE_TOPO, boundaries);

        assertEquals(MapID.NL_TOPO, suggestor.suggestedMapID(new DBPoint(52.3728, 4.8936)));   // Amsterdam
        assertEquals(MapID.NO_TOPO, suggestor.suggestedMapID(new DBPoint(59.9139, 10.7522)));  // Oslo
        assertEquals(MapID.OSM, suggestor.suggestedMapID(new DBPoint(40.0, -40.0)));           // mid-Atlantic
    }
}
