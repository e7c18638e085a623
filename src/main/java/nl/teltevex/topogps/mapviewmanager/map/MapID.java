/*
 * Lists the known maps, each with a fixed integer raw value and a MapType, and turns raw values
 * back into constants by a linear search. Questions about a map are passed on: to MapSets for
 * whether it is a world map or a region submap and how it can be bought, and to the description
 * MapSelector holds for its title. It also formats a map scale as ratio text.
 */
package nl.teltevex.topogps.mapviewmanager.map;

import android.content.res.Resources;

import java.util.Locale;

/**
 * Identifies a map. The raw values are stored in preferences and intents and sent in map update
 * files, so they never change; keep them unique. The remote New Zealand regions use 501..512.
 */
public enum MapID {

    /**
     * createWithInt returns the first constant in declaration order whose raw value matches, so a
     * reused raw value would make the later constant unreachable from stored or received values.
     */
    NL_TOPO                     (  0, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NL_AERIAL                   (  1, MapType.AERIAL_IMAGERY),
    NL_TOPO_50                  (  2, MapType.TOPOGRAPHIC_MEDIUM_DETAIL),
    NL_TOPO_100                 (  3, MapType.TOPOGRAPHIC_LOW_DETAIL),
    OSM                         (  4, MapType.STREETMAP),
    DK_TOPO                     (  5, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    DK_AERIAL                   (  6, MapType.AERIAL_IMAGERY),
    FI_TOPO                     (  7, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NO_TOPO                     (  8, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NZ_TOPO                     (  9, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NZ_AERIAL                   ( 10, MapType.AERIAL_IMAGERY),
    SE_TOPO                     ( 11, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    DE_TOPO                     ( 12, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    DE_BY_TOPO                  ( 13, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    DE_NS_TOPO                  ( 14, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    DE_NW_TOPO                  ( 15, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    DE_RP_TOPO                  ( 16, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    DE_TH_TOPO                  ( 17, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    DE_BKG_TOPO                 ( 18, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    UK_TOPO                     ( 19, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    FR_TOPO                     ( 20, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    BE_TOPO                     ( 21, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    LU_TOPO                     ( 22, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    ES_TOPO                     ( 23, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    CH_TOPO                     ( 24, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    AU_NSW_TOPO                 ( 25, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    AU_QLD_TOPO                 ( 26, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    AU_NATMAP_250               ( 27, MapType.TOPOGRAPHIC_LOW_DETAIL),
    FO_TOPO                     ( 28, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    FO_AERIAL                   ( 29, MapType.AERIAL_IMAGERY),
    FO_TOPO_OLD                 ( 30, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    EE_TOPO                     ( 31, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    SI_TOPO                     ( 32, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    AT_TOPO                     ( 33, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    SK_TOPO                     ( 34, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    SK_TOPO25                   ( 35, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    SK_AERIAL                   ( 36, MapType.AERIAL_IMAGERY),
    CZ_TOPO                     ( 37, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    US_TOPO                     ( 38, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    US_AERIAL                   ( 39, MapType.AERIAL_IMAGERY),
    /**
     * getType reports AERIAL_IMAGERY for this constant, so code that chooses by type treats it as
     * imagery.
     */
    US_AERIAL_TOPO              ( 40, MapType.AERIAL_IMAGERY),
    JP_TOPO                     ( 41, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    JP_AERIAL                   ( 42, MapType.AERIAL_IMAGERY),
    IM_TOPO                     ( 43, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    ES_AERIAL                   ( 44, MapType.AERIAL_IMAGERY),
    UK_TOPO_50                  ( 45, MapType.TOPOGRAPHIC_MEDIUM_DETAIL),
    AU_QLD_TOPO_HR              ( 46, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    AU_NSW_AERIAL               ( 47, MapType.AERIAL_IMAGERY),
    AU_SOUTH_AUSTRALIA_TOPO     ( 48, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    AU_QLD_AERIAL               ( 49, MapType.AERIAL_IMAGERY),
    DE_SN_AERIAL                ( 50, MapType.AERIAL_IMAGERY),
    DE_NW_AERIAL                ( 51, MapType.AERIAL_IMAGERY),
    FR_AERIAL                   ( 52, MapType.AERIAL_IMAGERY),
    PL_TOPO                     ( 53, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    PL_AERIAL                   ( 54, MapType.AERIAL_IMAGERY),
    RO_TOPO                     ( 55, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NO_JM_TOPO                  ( 56, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NO_SV_TOPO                  ( 57, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NO_SV_AERIAL                ( 58, MapType.AERIAL_IMAGERY),
    NZ_TOPO_ANTARTICA           (501, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NZ_TOPO_ANTIPODES_ISLANDS   (502, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NZ_TOPO_AUCKLAND_ISLANDS    (503, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NZ_TOPO_BOUNTY_ISLANDS      (504, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NZ_TOPO_CAMPBELL_ISLANDS    (505, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NZ_TOPO_CHATHAM_ISLANDS     (506, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NZ_TOPO_COOK_ISLANDS_EAST   (507, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NZ_TOPO_COOK_ISLANDS_WEST   (508, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NZ_TOPO_KERMADEC            (509, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NZ_TOPO_NIUE                (510, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NZ_TOPO_SNARES              (511, MapType.TOPOGRAPHIC_HIGH_DETAIL),
    NZ_TOPO_TOKELAU             (512, MapType.TOPOGRAPHIC_HIGH_DETAIL);

    /**
     * Raw values and ordinal() part ways at NZ_TOPO_ANTARTICA (ordinal 59, raw value 501), so the
     * two can't stand in for each other.
     */
    private final int rawValue;
    private final MapType type;

    MapID(int rawValue, MapType type) {
        this.rawValue = rawValue;
        this.type = type;
    }

    public int getRawValue() {
        return rawValue;
    }

    public MapType getType() {
        return type;
    }

    /** The MapID with the given raw value, or null when there is none. */
    public static MapID createWithInt(int rawValue) {
        // values() returns a fresh array on each call, and the loop walks up to all 71 constants.
        for (MapID mapID : values()) {
            if (mapID.rawValue == rawValue) return mapID;
        }
        // Unknown raw values give null; MapBoundariesImporter, for one, skips boundary entries
        // whose ID resolves to null.
        return null;
    }

    /**
     * Example: createWithInt(999, OSM) gives OSM through the fallback, and createWithInt(4,
     * NL_TOPO) gives OSM because 4 is OSM's own raw value.
     */
    public static MapID createWithInt(int rawValue, MapID defaultValue) {
        MapID mapID = createWithInt(rawValue);
        return mapID != null ? mapID : defaultValue;
    }

    public boolean isWorldMap() {
        return MapSets.worldMaps.contains(this);
    }

    public boolean isRegionSubMap() {
        return MapSets.regionSubMaps.contains(this);
    }

    /**
     * TopoGPSWebsiteMapURLs counts a map as sold when this or either of the two checks below is
     * true, and gives no page otherwise.
     */
    public boolean hasFullBuyPossibility() {
        return MapSets.hasFullBuyPossibility(this);
    }

    /**
     * TilePurchaseLayerManager adds its tile-selection layer only for maps where this is true and
     * the user has no valid subscription.
     */
    public boolean hasTileBuyPossibility() {
        return MapSets.hasTileBuyPossibility(this);
    }

    public boolean hasSubscriptionBuyPossibility() {
        return MapSets.hasSubscriptionPossibility(this);
    }

    /** The title of the map (or of the submap) with this ID. */
    public String getName(Resources resources) {
        return MapSelector.getMapDescriptionWithID(this).getTitle(resources);
    }

    /** The scale as text, e.g. 50000 gives "1:50,000" (grouping as the default locale writes it). */
    public static String scaleString(int scale) {
        // The %,d pattern inserts the grouping separator of the default locale read at each call,
        // so under a German default locale 50000 gives "1:50.000".
        return String.format(Locale.getDefault(), "1:%,d", scale);
    }
}
