package nl.teltevex.topogps.mapviewmanager.map.mapsuggestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.map.MapID;
import nl.teltevex.topogps.mapviewmanager.map.MapSets;
import nl.teltevex.topogps.mapviewmanager.map.MapType;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaries;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundariesImporter;
import nl.teltevex.topogps.mapviewmanager.map.mapboundaries.MapBoundaryType;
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

    /**
     * Capitals, towns about 20 km inside the borders where two countries' boxes overlapped (the
     * Romanian and Slovak boxes overlapped in Hungary), places without a map of their own, and
     * places on coasts, islands and borders and in tile areas that the outlines once cut off.
     */
    @Test
    public void suggestsTheMapOfTheCountryThePointLiesIn() {
        MapBoundaries boundaries = new MapBoundaries(new MapBoundariesImporter().importMapBoundariesFile(
                RuntimeEnvironment.getApplication().getAssets(), "boundaries/mapboundaries.plist"));
        // The current map lies far from every point, so it is never kept.
        MapSuggestor suggestor = new MapSuggestor(new AllMapsAccess(), MapID.NZ_TOPO, boundaries);
        Object[][] cases = {
            {52.3728, 4.8936, MapID.NL_TOPO}, {55.6761, 12.5683, MapID.DK_TOPO}, {60.1699, 24.9384, MapID.FI_TOPO},
            {59.9139, 10.7522, MapID.NO_TOPO}, {59.3293, 18.0686, MapID.SE_TOPO}, {52.52, 13.405, MapID.DE_TOPO},
            {51.5074, -0.1278, MapID.UK_TOPO}, {48.8566, 2.3522, MapID.FR_TOPO}, {50.8503, 4.3517, MapID.BE_TOPO},
            {49.6116, 6.1319, MapID.LU_TOPO}, {40.4168, -3.7038, MapID.ES_TOPO}, {46.948, 7.4474, MapID.CH_TOPO},
            {48.2082, 16.3738, MapID.AT_TOPO}, {50.0755, 14.4378, MapID.CZ_TOPO}, {48.1486, 17.1077, MapID.SK_TOPO},
            {46.0569, 14.5058, MapID.SI_TOPO}, {59.437, 24.7536, MapID.EE_TOPO}, {52.2297, 21.0122, MapID.PL_TOPO},
            {44.4268, 26.1025, MapID.RO_TOPO}, {38.9072, -77.0369, MapID.US_TOPO}, {35.6762, 139.6503, MapID.JP_TOPO},
            {-33.8688, 151.2093, MapID.AU_NSW_TOPO}, {-27.4698, 153.0251, MapID.AU_QLD_TOPO_HR},
            {-34.9285, 138.6007, MapID.AU_SOUTH_AUSTRALIA_TOPO},
            {65.736, 24.564, MapID.FI_TOPO}, {66.327, 22.844, MapID.SE_TOPO},          // Kemi, Overkalix
            {69.52, 28.63, MapID.FI_TOPO}, {69.472, 25.511, MapID.NO_TOPO},            // Sevettijarvi, Karasjok
            {50.602, 15.335, MapID.CZ_TOPO}, {50.904, 15.734, MapID.PL_TOPO},          // Semily, Jelenia Gora
            {42.267, 2.961, MapID.ES_TOPO}, {42.699, 2.895, MapID.FR_TOPO},            // Figueres, Perpignan
            {56.036, 12.614, MapID.DK_TOPO}, {55.605, 13.004, MapID.SE_TOPO},          // Helsingor, Malmo
            {49.477, 20.032, MapID.PL_TOPO}, {49.06, 20.297, MapID.SK_TOPO},           // Nowy Targ, Poprad
            {50.411, 4.444, MapID.BE_TOPO}, {50.37, 3.08, MapID.FR_TOPO},              // Charleroi, Douai
            {59.284, 11.11, MapID.NO_TOPO}, {59.39, 12.13, MapID.SE_TOPO},             // Sarpsborg, Arjang
            {47.79, 22.885, MapID.RO_TOPO}, {48.1, 20.78, MapID.OSM},                  // Satu Mare, Miskolc
            {51.756, 14.333, MapID.DE_TOPO}, {51.118, 15.289, MapID.PL_TOPO},          // Cottbus, Luban
            {46.624, 14.308, MapID.AT_TOPO}, {46.239, 14.356, MapID.SI_TOPO},          // Klagenfurt, Kranj
            {51.946, 7.168, MapID.DE_TOPO}, {51.985, 5.899, MapID.NL_TOPO},            // Coesfeld, Arnhem
            {51.5, 3.61, MapID.NL_TOPO}, {51.219, 4.402, MapID.BE_TOPO},               // Middelburg, Antwerp
            {54.662, 9.931, MapID.DE_TOPO}, {55.044, 9.418, MapID.DK_TOPO},            // Kappeln, Aabenraa
            {50.394, 5.93, MapID.BE_TOPO}, {50.816, 6.272, MapID.DE_TOPO},             // Stavelot, Eschweiler
            {48.025, 16.78, MapID.AT_TOPO}, {48.436, 17.02, MapID.SK_TOPO},            // Bruck an der Leitha, Malacky
            {50.132, 5.79, MapID.BE_TOPO}, {49.847, 6.104, MapID.LU_TOPO},             // Houffalize, Ettelbruck
            {49.025, 17.647, MapID.CZ_TOPO}, {48.894, 18.044, MapID.SK_TOPO},          // Uhersky Brod, Trencin
            {50.726, 1.613, MapID.FR_TOPO}, {51.081, 1.166, MapID.UK_TOPO},            // Boulogne, Folkestone
            {-29.055, 152.019, MapID.AU_NSW_TOPO}, {-28.654, 151.934, MapID.AU_QLD_TOPO_HR},    // Tenterfield, Stanthorpe
            {-27.745, 140.738, MapID.AU_SOUTH_AUSTRALIA_TOPO}, {-25.899, 139.352, MapID.AU_QLD_TOPO_HR}, // Innamincka, Birdsville
            {45.4642, 9.19, MapID.OSM}, {49.8397, 24.0297, MapID.OSM},                 // Milan, Lviv
            // Coasts and islands, a few hundred metres from the sea.
            {48.037, -4.85, MapID.FR_TOPO}, {39.889, 4.265, MapID.ES_TOPO},            // Ile de Sein, Mahon
            {50.066, -5.714, MapID.UK_TOPO}, {53.75, 7.48, MapID.DE_TOPO},             // Land's End, Langeoog
            {67.516, 12.112, MapID.NO_TOPO}, {25.79, -80.13, MapID.US_TOPO},           // Rost, Miami Beach
            {-39.93, 143.85, MapID.AU_NATMAP_250},                                      // King Island
            // Within a kilometre or two of a land border.
            {46.204, 6.143, MapID.CH_TOPO}, {46.401, 6.59, MapID.FR_TOPO},             // Geneva, Evian
            {31.759, -106.487, MapID.US_TOPO}, {43.358, -1.774, MapID.FR_TOPO},        // El Paso, Hendaye
            {51.153, 14.987, MapID.DE_TOPO}, {52.221, 6.894, MapID.NL_TOPO},           // Gorlitz, Enschede
            {45.833, 9.031, MapID.CH_TOPO}, {50.771, 6.018, MapID.NL_TOPO},            // Chiasso, Vaals
            {47.663, 9.176, MapID.DE_TOPO}, {65.848, 24.147, MapID.FI_TOPO},           // Konstanz, Tornio
            {49.812, 6.418, MapID.LU_TOPO},                                             // Echternach
            {-36.081, 146.916, MapID.AU_NSW_TOPO}, {-34.185, 142.162, MapID.AU_NATMAP_250}, // Albury, Mildura
            // Just past a neighbour's true area, which its outline once reached beyond.
            {50.3315, 6.4105, MapID.DE_TOPO}, {49.8135, 6.531, MapID.DE_TOPO},     // Germany by BE's and LU's boxes
            {46.471, 16.6045, MapID.OSM}, {61.0505, 12.4665, MapID.NO_TOPO},        // Croatia by SI's box, NO by SE's
            // Parts of the country that its map's tile area left out.
            {60.191, 11.998, MapID.NO_TOPO}, {58.939, 11.171, MapID.SE_TOPO},          // Kongsvinger, Stromstad
            {60.097, 19.935, MapID.FI_TOPO}, {28.1, -15.413, MapID.ES_TOPO},           // Mariehamn, Las Palmas
            {21.307, -157.858, MapID.US_TOPO}, {58.302, -134.42, MapID.US_TOPO},       // Honolulu, Juneau
        };
        for (Object[] c : cases) {
            DBPoint point = new DBPoint((Double) c[0], (Double) c[1]);
            // Of each type, the maps of one country at most hold the point, so the HashSet order of
            // the maps can't change the answer.
            Map<MapType, MapID> holders = new EnumMap<>(MapType.class);
            for (MapID mapID : MapSets.detailedMaps) {
                if (!boundaries.contains(mapID, point, MapBoundaryType.AUTHORIATIVE_BOUNDARY)) continue;
                MapID other = holders.put(mapID.getType(), mainMap(mapID));
                assertTrue(c[0] + ", " + c[1] + ": " + other + " and " + mapID, other == null || other == mainMap(mapID));
            }
            assertEquals(c[0] + ", " + c[1], c[2], mainMap(suggestor.suggestedMapID(point)));
        }
    }

    /** A map connected to a main map of the same country (SK_TOPO25 to SK_TOPO) stands for it. */
    private static MapID mainMap(MapID mapID) {
        for (Map.Entry<MapID, Set<MapID>> entry : MapSets.connectedMaps.entrySet()) {
            if (entry.getValue().contains(mapID)) return entry.getKey();
        }
        return mapID;
    }
}
