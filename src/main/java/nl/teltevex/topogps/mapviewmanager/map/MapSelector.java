/*
 * Turns a MapID into a map object. getMapWithID constructs the BaseMap class that serves that ID,
 * and getMapDescriptionWithID builds on it to pick the matching description: either the
 * constructed map itself or one of its submaps. Several IDs can share one class, as the German
 * topographic IDs do, so the ID a map is asked for is not always the ID it reports. Any ID the
 * switch does not list yields an OpenStreetMap, so both methods return a non-null result for every
 * non-null ID. Each call constructs a new object, and nothing is cached between calls.
 */
package nl.teltevex.topogps.mapviewmanager.map;

import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.OpenStreetMap;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.at.AT_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.au.AU_NSW_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.au.AU_NSW_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.au.AU_Natmap_250;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.au.AU_QLD_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.au.AU_QLD_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.au.AU_QLD_Topo_HR;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.au.AU_SA_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.be.BE_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.ch.CH_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.cz.CZ_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.de.DE_NRW_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.de.DE_SN_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.de.DE_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.dk.DK_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.dk.DK_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.ee.EE_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.es.ES_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.es.ES_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.fi.FI_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.fo.FO_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.fo.FO_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.fo.FO_Topo_Old;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.fr.FR_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.fr.FR_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.jp.JP_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.jp.JP_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.lu.LU_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nl.NL_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nl.NL_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nl.NL_Topo100;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nl.NL_Topo50;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.no.NO_JM_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.no.NO_SV_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.no.NO_SV_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.no.NO_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.NZ_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.NZ_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote.NZ_Antartica_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote.NZ_Antipodes_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote.NZ_Auckland_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote.NZ_Bounty_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote.NZ_Campbell_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote.NZ_Chatham_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote.NZ_Cook_East_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote.NZ_Cook_West_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote.NZ_Kermadec_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote.NZ_Niue_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote.NZ_Snares_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.nz.nz_remote.NZ_Tokelau_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.pl.PL_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.pl.PL_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.ro.RO_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.se.SE_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.si.SI_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.sk.SK_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.sk.SK_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.sk.SK_Topo25;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.uk.GB_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.uk.GB_Topo50;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.uk.IM_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.us.US_Aerial;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.us.US_Aerial_Topo;
import nl.teltevex.topogps.mapviewmanager.map.mapdefinitions.us.US_Topo;

/**
 * Holds only static, stateless lookups; being final, it cannot be subclassed.
 */
public final class MapSelector {

    /**
     * Maps each MapID to the class that draws it by returning from the matching case. Because
     * every case returns, no case falls through into the next, so the order of cases matters only
     * where labels are stacked. Class names do not always echo the enum name: UK_TOPO gives
     * GB_Topo, UK_TOPO_50 gives GB_Topo50, DE_NW_AERIAL gives DE_NRW_Aerial and
     * AU_SOUTH_AUSTRALIA_TOPO gives AU_SA_Topo. A new MapID constant left out of this switch
     * silently gets OpenStreetMap from the fallback below.
     */
    public static BaseMap getMapWithID(MapID mapID) {
        // Switching on an enum reference throws NullPointerException when mapID is null, so
        // callers must pass a value. The switch has no default branch, which is why the return
        // after it is reachable.
        switch (mapID) {
            case NL_TOPO:
                return new NL_Topo();
            case NL_AERIAL:
                return new NL_Aerial();
            case NL_TOPO_50:
                return new NL_Topo50();
            case NL_TOPO_100:
                return new NL_Topo100();
            // OSM is listed explicitly even though the fallback returns the same class, so
            // removing this case would not change the result.
            case OSM:
                return new OpenStreetMap();
            case DK_TOPO:
                return new DK_Topo();
            case DK_AERIAL:
                return new DK_Aerial();
            case FI_TOPO:
                return new FI_Topo();
            case NO_TOPO:
                return new NO_Topo();
            case NZ_TOPO:
                return new NZ_Topo();
            // The twelve remote-island IDs each get their own class, and MapSets lists all of them
            // as connected maps of NZ_TOPO.
            case NZ_TOPO_ANTARTICA:
                return new NZ_Antartica_Topo();
            case NZ_TOPO_ANTIPODES_ISLANDS:
                return new NZ_Antipodes_Topo();
            case NZ_TOPO_AUCKLAND_ISLANDS:
                return new NZ_Auckland_Topo();
            case NZ_TOPO_BOUNTY_ISLANDS:
                return new NZ_Bounty_Topo();
            case NZ_TOPO_CAMPBELL_ISLANDS:
                return new NZ_Campbell_Topo();
            case NZ_TOPO_CHATHAM_ISLANDS:
                return new NZ_Chatham_Topo();
            case NZ_TOPO_COOK_ISLANDS_EAST:
                return new NZ_Cook_East_Topo();
            case NZ_TOPO_COOK_ISLANDS_WEST:
                return new NZ_Cook_West_Topo();
            case NZ_TOPO_KERMADEC:
                return new NZ_Kermadec_Topo();
            case NZ_TOPO_NIUE:
                return new NZ_Niue_Topo();
            case NZ_TOPO_SNARES:
                return new NZ_Snares_Topo();
            case NZ_TOPO_TOKELAU:
                return new NZ_Tokelau_Topo();
            case NZ_AERIAL:
                return new NZ_Aerial();
            case SE_TOPO:
                return new SE_Topo();
            // These seven stacked labels all construct DE_Topo. The specific ID is not passed to
            // the constructor, so telling them apart is left to getMapDescriptionWithID and the
            // submaps of the returned map.
            case DE_TOPO:
            case DE_BY_TOPO:
            case DE_NS_TOPO:
            case DE_NW_TOPO:
            case DE_RP_TOPO:
            case DE_TH_TOPO:
            case DE_BKG_TOPO:
                return new DE_Topo();
            case UK_TOPO:
                return new GB_Topo();
            case FR_TOPO:
                return new FR_Topo();
            case BE_TOPO:
                return new BE_Topo();
            case LU_TOPO:
                return new LU_Topo();
            case ES_TOPO:
                return new ES_Topo();
            case CH_TOPO:
                return new CH_Topo();
            case AU_NSW_TOPO:
                return new AU_NSW_Topo();
            case AU_QLD_TOPO:
                return new AU_QLD_Topo();
            case AU_NATMAP_250:
                return new AU_Natmap_250();
            case FO_TOPO:
                return new FO_Topo();
            case FO_AERIAL:
                return new FO_Aerial();
            case FO_TOPO_OLD:
                return new FO_Topo_Old();
            case EE_TOPO:
                return new EE_Topo();
            case SI_TOPO:
                return new SI_Topo();
            case AT_TOPO:
                return new AT_Topo();
            case SK_TOPO:
                return new SK_Topo();
            case SK_TOPO25:
                return new SK_Topo25();
            case SK_AERIAL:
                return new SK_Aerial();
            case CZ_TOPO:
                return new CZ_Topo();
            case US_TOPO:
                return new US_Topo();
            case US_AERIAL:
                return new US_Aerial();
            case US_AERIAL_TOPO:
                return new US_Aerial_Topo();
            case JP_TOPO:
                return new JP_Topo();
            case JP_AERIAL:
                return new JP_Aerial();
            case IM_TOPO:
                return new IM_Topo();
            case ES_AERIAL:
                return new ES_Aerial();
            case UK_TOPO_50:
                return new GB_Topo50();
            case AU_QLD_TOPO_HR:
                return new AU_QLD_Topo_HR();
            case AU_NSW_AERIAL:
                return new AU_NSW_Aerial();
            case AU_SOUTH_AUSTRALIA_TOPO:
                return new AU_SA_Topo();
            case AU_QLD_AERIAL:
                return new AU_QLD_Aerial();
            case DE_SN_AERIAL:
                return new DE_SN_Aerial();
            case DE_NW_AERIAL:
                return new DE_NRW_Aerial();
            case FR_AERIAL:
                return new FR_Aerial();
            case PL_TOPO:
                return new PL_Topo();
            case PL_AERIAL:
                return new PL_Aerial();
            case RO_TOPO:
                return new RO_Topo();
            case NO_JM_TOPO:
                return new NO_JM_Topo();
            case NO_SV_TOPO:
                return new NO_SV_Topo();
            case NO_SV_AERIAL:
                return new NO_SV_Aerial();
        }

        // Always return a map.
        return new OpenStreetMap();
    }

    /**
     * Returns the description of the map with the given mapID.
     * If the mapID belongs to a submap of the base map, the submap's description is returned;
     * otherwise the base map itself.
     */
    public static BaseMapDescription getMapDescriptionWithID(MapID mapID) {
        // Reuses the switch above, so an unlisted ID arrives here as an OpenStreetMap and goes
        // through the same checks.
        BaseMap baseMap = getMapWithID(mapID);

        // Identity comparison is enough because enum constants are singletons. When the
        // constructed map reports the requested ID, it is itself the description. For example,
        // NL_TOPO builds NL_Topo, and if that map reports NL_TOPO it is returned without
        // consulting its submaps.
        if (mapID == baseMap.getMapID()) {
            return baseMap;
        } else {
            // Reached when the requested ID differs from the map's own, for example DE_BY_TOPO,
            // which builds DE_Topo. The submaps are then looked up by the requested ID to find a
            // more specific description.
            BaseMapDescription subMapDescription = baseMap.getSubMaps().get(mapID);
            // A missing entry covers IDs that share a class without having a submap of their own,
            // as well as the OpenStreetMap fallback for unlisted IDs. Either way the caller still
            // gets the constructed map rather than null.
            if (subMapDescription != null) {
                return subMapDescription;
            } else {
                return baseMap;
            }
        }
    }
}
