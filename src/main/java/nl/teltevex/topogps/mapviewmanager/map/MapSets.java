/*
 * Groups MapIDs into fixed sets named for purchase options (whole map, tile, region,
 * subscription), free maps, world maps and detailed maps, plus a table from a main map to its
 * connected maps. Each group is built once, by its own private factory method, when the class
 * initialises. The has*Possibility methods are plain membership tests on those sets. An ID left
 * out of a set simply tests false, so a new MapID has to be added to every factory where it
 * belongs.
 */
package nl.teltevex.topogps.mapviewmanager.map;

import java.util.HashSet;
import java.util.Set;

import nl.teltevex.topogps.tools.functional.FMap;

public class MapSets {

    /**
     * Static fields initialise in textual order. No factory reads another field, so reordering
     * these declarations is harmless.
     */
    public static final Set<MapID> worldMaps = makeWorldMapsSet();

    public static final Set<MapID> detailedMaps = makeDetailedMapsSet();

    /**
     * tileBuyMaps and subscriptionBuyMaps hold the same four IDs (FR_TOPO, BE_TOPO, UK_TOPO,
     * UK_TOPO_50), and none of them is in fullBuyMaps.
     */
    public static final Set<MapID> tileBuyMaps = makeTileBuyMapsSet();

    /**
     * Its factory adds nothing, as with regionSubMaps, so both start empty.
     */
    public static final Set<MapID> regionBuyMaps = makeRegionBuyMapsSet();

    /**
     * Holds OSM and 42 other IDs; every entry except OSM is also in detailedMaps.
     */
    public static final Set<MapID> fullBuyMaps = makeFullBuyMapsSet();

    public static final Set<MapID> subscriptionBuyMaps = makeSubscriptionBuyMapsSet();

    public static final Set<MapID> regionSubMaps = makeRegionSubMapsSet();

    // connectedMaps goes in one direction, from main map to connected maps.
    public static final FMap<MapID, Set<MapID>> connectedMaps = makeConnectedMapsSet();

    /**
     * Both free IDs are in detailedMaps but not in fullBuyMaps.
     */
    public static final Set<MapID> freeMaps = makeFreeMapSet();


    /**
     * Plain membership test. IDs that appear in no set, such as DE_BY_TOPO, get false here and
     * from the three sibling methods below.
     */
    public static boolean hasSubscriptionPossibility(MapID mapID) {
        return subscriptionBuyMaps.contains(mapID);
    }

    public static boolean hasTileBuyPossibility(MapID mapID) {
        return tileBuyMaps.contains(mapID);
    }

    /**
     * Starts out false for every ID, because the factory for regionBuyMaps adds nothing.
     */
    public static boolean hasRegionBuyPossibility(MapID mapID) {
        return regionBuyMaps.contains(mapID);
    }

    public static boolean hasFullBuyPossibility(MapID mapID) {
        return fullBuyMaps.contains(mapID);
    }

    private static Set<MapID> makeWorldMapsSet() {
        Set<MapID> set = new HashSet<>();
        set.add(MapID.OSM);
        return set;
    }

    private static Set<MapID> makeTileBuyMapsSet() {
        Set<MapID> set = new HashSet<>();
        set.add(MapID.FR_TOPO);
        set.add(MapID.BE_TOPO);
        set.add(MapID.UK_TOPO);
        set.add(MapID.UK_TOPO_50);
        return set;
    }

    private static Set<MapID> makeRegionBuyMapsSet() {
        Set<MapID> set = new HashSet<>();
        return set;
    }

    private static Set<MapID> makeRegionSubMapsSet() {
        Set<MapID> set = new HashSet<>();
        return set;
    }


    private static Set<MapID> makeFreeMapSet() {
        Set<MapID> set = new HashSet<>();
        set.add(MapID.NO_JM_TOPO);
        set.add(MapID.NO_SV_AERIAL);
        return set;
    }

    private static Set<MapID> makeFullBuyMapsSet() {
        Set<MapID> set = new HashSet<>();
        set.add(MapID.NL_TOPO);
        set.add(MapID.DK_TOPO);
        set.add(MapID.FI_TOPO);
        set.add(MapID.NO_TOPO);
        set.add(MapID.SE_TOPO);
        set.add(MapID.NZ_TOPO);
        set.add(MapID.DE_TOPO);
        set.add(MapID.LU_TOPO);
        set.add(MapID.ES_TOPO);
        set.add(MapID.OSM);
        set.add(MapID.FO_TOPO);
        set.add(MapID.SI_TOPO);
        set.add(MapID.EE_TOPO);
        set.add(MapID.NL_AERIAL);
        set.add(MapID.NL_TOPO_50);
        set.add(MapID.NL_TOPO_100);
        set.add(MapID.NZ_AERIAL);
        set.add(MapID.DK_AERIAL);
        set.add(MapID.CH_TOPO);
        set.add(MapID.JP_AERIAL);
        set.add(MapID.JP_TOPO);
        set.add(MapID.US_AERIAL);
        set.add(MapID.US_TOPO);
        set.add(MapID.SK_AERIAL);
        set.add(MapID.SK_TOPO);
        set.add(MapID.CZ_TOPO);
        set.add(MapID.ES_AERIAL);
        set.add(MapID.AT_TOPO);
        set.add(MapID.IM_TOPO);
        set.add(MapID.FO_AERIAL);
        set.add(MapID.AU_QLD_TOPO_HR);
        set.add(MapID.AU_NSW_TOPO);
        set.add(MapID.AU_NATMAP_250);
        set.add(MapID.AU_SOUTH_AUSTRALIA_TOPO);
        set.add(MapID.AU_NSW_AERIAL);
        set.add(MapID.AU_QLD_AERIAL);
        set.add(MapID.NO_SV_TOPO);
        set.add(MapID.PL_TOPO);
        set.add(MapID.PL_AERIAL);
        set.add(MapID.RO_TOPO);
        set.add(MapID.FR_AERIAL);
        set.add(MapID.DE_NW_AERIAL);
        set.add(MapID.DE_SN_AERIAL);
        return set;
    }

    /**
     * Lists 64 IDs: every fullBuyMaps entry except OSM, the four tile and subscription maps, both
     * free maps, and every connected map from connectedMaps, such as the NZ island maps, SK_TOPO25
     * and FO_TOPO_OLD.
     */
    private static Set<MapID> makeDetailedMapsSet() {
        Set<MapID> set = new HashSet<>();
        set.add(MapID.NL_TOPO);
        set.add(MapID.DK_TOPO);
        set.add(MapID.FI_TOPO);
        set.add(MapID.NO_TOPO);
        set.add(MapID.SE_TOPO);
        set.add(MapID.NZ_TOPO);
        set.add(MapID.DE_TOPO);
        set.add(MapID.LU_TOPO);
        set.add(MapID.ES_TOPO);
        set.add(MapID.FR_TOPO);
        set.add(MapID.UK_TOPO);
        set.add(MapID.UK_TOPO_50);
        set.add(MapID.BE_TOPO);
        set.add(MapID.CH_TOPO);
        set.add(MapID.AU_QLD_TOPO);
        set.add(MapID.AU_NSW_TOPO);
        set.add(MapID.AU_NATMAP_250);
        set.add(MapID.NZ_TOPO_ANTIPODES_ISLANDS);
        set.add(MapID.NZ_TOPO_ANTARTICA);
        set.add(MapID.NZ_TOPO_AUCKLAND_ISLANDS);
        set.add(MapID.NZ_TOPO_BOUNTY_ISLANDS);
        set.add(MapID.NZ_TOPO_CAMPBELL_ISLANDS);
        set.add(MapID.NZ_TOPO_COOK_ISLANDS_WEST);
        set.add(MapID.NZ_TOPO_COOK_ISLANDS_EAST);
        set.add(MapID.NZ_TOPO_CHATHAM_ISLANDS);
        set.add(MapID.NZ_TOPO_KERMADEC);
        set.add(MapID.NZ_TOPO_NIUE);
        set.add(MapID.NZ_TOPO_TOKELAU);
        set.add(MapID.NZ_TOPO_SNARES);
        set.add(MapID.FO_TOPO);
        set.add(MapID.EE_TOPO);
        set.add(MapID.SI_TOPO);
        set.add(MapID.AT_TOPO);
        set.add(MapID.NL_TOPO_50);
        set.add(MapID.NL_TOPO_100);
        set.add(MapID.NL_AERIAL);
        set.add(MapID.NZ_AERIAL);
        set.add(MapID.DK_AERIAL);
        set.add(MapID.JP_AERIAL);
        set.add(MapID.JP_TOPO);
        set.add(MapID.US_AERIAL);
        set.add(MapID.US_TOPO);
        set.add(MapID.US_AERIAL_TOPO);
        set.add(MapID.SK_AERIAL);
        set.add(MapID.SK_TOPO);
        set.add(MapID.SK_TOPO25);
        set.add(MapID.CZ_TOPO);
        set.add(MapID.ES_AERIAL);
        set.add(MapID.IM_TOPO);
        set.add(MapID.FO_AERIAL);
        set.add(MapID.FO_TOPO_OLD);
        set.add(MapID.AU_QLD_TOPO_HR);
        set.add(MapID.AU_SOUTH_AUSTRALIA_TOPO);
        set.add(MapID.AU_NSW_AERIAL);
        set.add(MapID.AU_QLD_AERIAL);
        set.add(MapID.NO_JM_TOPO);
        set.add(MapID.NO_SV_TOPO);
        set.add(MapID.NO_SV_AERIAL);
        set.add(MapID.PL_TOPO);
        set.add(MapID.PL_AERIAL);
        set.add(MapID.RO_TOPO);
        set.add(MapID.FR_AERIAL);
        set.add(MapID.DE_NW_AERIAL);
        set.add(MapID.DE_SN_AERIAL);
        return set;
    }

    private static Set<MapID> makeSubscriptionBuyMapsSet() {
        Set<MapID> set = new HashSet<>();
        set.add(MapID.BE_TOPO);
        set.add(MapID.FR_TOPO);
        set.add(MapID.UK_TOPO);
        set.add(MapID.UK_TOPO_50);
        return set;
    }

    /**
     * Each key (NZ_TOPO, SK_TOPO, US_AERIAL, FO_TOPO, AU_QLD_TOPO_HR) is in fullBuyMaps. None of
     * the IDs attached to these keys is in fullBuyMaps, tileBuyMaps or subscriptionBuyMaps.
     */
    private static FMap<MapID, Set<MapID>> makeConnectedMapsSet() {
        FMap<MapID, Set<MapID>> map = new FMap<>();

        Set<MapID> tempSet = new HashSet<>();
        tempSet.add(MapID.NZ_TOPO_ANTIPODES_ISLANDS);
        tempSet.add(MapID.NZ_TOPO_ANTARTICA);
        tempSet.add(MapID.NZ_TOPO_AUCKLAND_ISLANDS);
        tempSet.add(MapID.NZ_TOPO_BOUNTY_ISLANDS);
        tempSet.add(MapID.NZ_TOPO_CAMPBELL_ISLANDS);
        tempSet.add(MapID.NZ_TOPO_COOK_ISLANDS_WEST);
        tempSet.add(MapID.NZ_TOPO_COOK_ISLANDS_EAST);
        tempSet.add(MapID.NZ_TOPO_CHATHAM_ISLANDS);
        tempSet.add(MapID.NZ_TOPO_KERMADEC);
        tempSet.add(MapID.NZ_TOPO_NIUE);
        tempSet.add(MapID.NZ_TOPO_TOKELAU);
        tempSet.add(MapID.NZ_TOPO_SNARES);
        map.put(MapID.NZ_TOPO, tempSet);

        // tempSet is reassigned to a new HashSet before each entry is filled, so no set object is
        // passed to put for two different keys.
        tempSet = new HashSet<>();
        tempSet.add(MapID.SK_TOPO25);
        map.put(MapID.SK_TOPO, tempSet);

        tempSet = new HashSet<>();
        tempSet.add(MapID.US_AERIAL_TOPO);
        map.put(MapID.US_AERIAL, tempSet);

        tempSet = new HashSet<>();
        tempSet.add(MapID.FO_TOPO_OLD);
        map.put(MapID.FO_TOPO, tempSet);

        // Note the direction here: AU_QLD_TOPO_HR is the key and AU_QLD_TOPO hangs off it, so
        // AU_QLD_TOPO has no key of its own in this table.
        tempSet = new HashSet<>();
        tempSet.add(MapID.AU_QLD_TOPO);
        map.put(MapID.AU_QLD_TOPO_HR, tempSet);

        return map;
    }
}
