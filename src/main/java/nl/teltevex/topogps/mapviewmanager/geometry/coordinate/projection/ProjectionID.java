/*
 * Lists every coordinate system the map viewer knows, each tagged with an integer raw value.
 * Lookups by raw value and by EPSG code scan the constants in declaration order and take the first
 * match. getEPSGCode returns the raw value except for a few constants that borrow the code of
 * another constant. getWGSBounds gives a WGS84 area: computed from the raw value for numbered UTM
 * zones, fixed for listed regional systems, and null for all others.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.rect.WGSBounds;
import nl.teltevex.topogps.tools.IntTools;

public enum ProjectionID {

    /**
     * WGS84 and the next two constants all report 4326 from getEPSGCode, so withEPSGCode(4326)
     * returns WGS84, the first of them declared.
     */
    WGS84(4326),
    /**
     * Negative raw values cannot be EPSG codes; getEPSGCode maps only some of them, like this one,
     * to a real code, and the rest come back negative.
     */
    WGS84_DEGREE_MINUTES(-1),
    WGS84_DEGREE_MINUTES_SECONDS(-11),
    WGS84_GEOGRAPHIC(-12),
    UTM_WORLD(-2),
    MGRS_WORLD(-3),

    UTM_ZONES(-4),
    /**
     * UTM_DENMARK, UTM_GERMANY, UTM_FINLAND and UTM_NORWAY report the code of an ETRS89 zone
     * constant declared further down, so withEPSGCode reaches them first. For example, 25832
     * yields UTM_DENMARK, 25835 yields UTM_FINLAND and 25833 yields UTM_NORWAY.
     */
    UTM_DENMARK(-6),
    UTM_GERMANY(-7),
    UTM_NORWAY_SHIFTED(-8),
    UTM_FINLAND(-9),
    UTM_NORWAY(-10),

    GK3_DHDN_MERGED_INPUT(-13),
    GK3_DHDN_MERGED_GRID(-14),

    MAIDENHEAD(-15),

    UTM33_GERMANY(-16),

    SOC_CATALONIA(-17),

    RD(28992),
    WEBMERCATOR(3857),
    LAMBERT2008(3812),
    LAMBERT93(2154),

    OSNG(27700),

    LAMBERT1972_BELGIUM(31370),
    SWITZERLAND_LV95(2056),
    SWITZERLAND_LV03(21781),
    SWEREF99TM(3006),
    /**
     * The raw value is SWEREF99TM's value negated; getEPSGCode returns -3006 unchanged, so
     * withEPSGCode(3006) still finds SWEREF99TM.
     */
    SWEREF99TM_REVERSED(-3006),
    RT90_7D5_GON_V(3019),
    RT90_5_GON_V(3020),
    RT90_2D5_GON_V(3021),
    RT90_0_GON(3022),
    RT90_2D5_GON_O(3023),
    RT90_5_GON_O(3024),
    LUXEMBOURG1930(2169),
    ESTONIA97(3301),
    SLOVENIA96(3794),

    SJTSK_CZ_SK_EN(5514),
    POLAND_92(2180),
    ROMANIA(3844),
    FAROE_TM(5316),
    ISN93(3057),

    NZTM2000(2193),
    /**
     * Negated like SWEREF99TM_REVERSED, so withEPSGCode(2193) resolves to NZTM2000, not this
     * constant.
     */
    NZTM2000_REVERSED(-2193),
    AUCKLAND_ISLAND_TM2000(3788),
    CHATHAM_ISLAND_TM2000(3793),
    CAMPBELL_ISLAND_TM2000(3789),
    ANTIPODES_ISLANDS_TM2000(3790),
    RAOUL_ISLAND_TM2000(3791),

    MSLC2000(5479),

    /**
     * The GK3 zone constants come in two blocks of four that differ only in their axis-order
     * suffix and raw values; none of them has a case in getWGSBounds.
     */
    GK3_ZONE_2_DHDN_EASTING_NORTHING(5676),
    GK3_ZONE_3_DHDN_EASTING_NORTHING(5677),
    GK3_ZONE_4_DHDN_EASTING_NORTHING(5678),
    GK3_ZONE_5_DHDN_EASTING_NORTHING(5679),

    GK3_ZONE_2_DHDN_NORTHING_EASTING(31466),
    GK3_ZONE_3_DHDN_NORTHING_EASTING(31467),
    GK3_ZONE_4_DHDN_NORTHING_EASTING(31468),
    GK3_ZONE_5_DHDN_NORTHING_EASTING(31469),

    GDA94(3197),
    GDA94_MGA_ZONE_48(28348),
    GDA94_MGA_ZONE_49(28349),
    GDA94_MGA_ZONE_50(28350),
    GDA94_MGA_ZONE_51(28351),
    GDA94_MGA_ZONE_52(28352),
    GDA94_MGA_ZONE_53(28353),
    GDA94_MGA_ZONE_54(28354),
    GDA94_MGA_ZONE_55(28355),
    GDA94_MGA_ZONE_56(28356),
    GDA94_MGA_ZONE_57(28357),
    GDA94_MGA_ZONE_58(28358),

    /**
     * Raw value = 25800 + zone number, which getWGSBounds decodes; all ten are treated there as
     * northern zones.
     */
    ETRS89_UTM_ZONE_28N(25828),
    ETRS89_UTM_ZONE_29N(25829),
    ETRS89_UTM_ZONE_30N(25830),
    ETRS89_UTM_ZONE_31N(25831),
    ETRS89_UTM_ZONE_32N(25832),
    ETRS89_UTM_ZONE_33N(25833),
    ETRS89_UTM_ZONE_34N(25834),
    ETRS89_UTM_ZONE_35N(25835),
    ETRS89_UTM_ZONE_36N(25836),
    ETRS89_UTM_ZONE_37N(25837),

    /**
     * Raw value = 32600 + zone number; getWGSBounds decodes the zone from this.
     */
    WGS84_UTM_ZONE_1N(32601),
    WGS84_UTM_ZONE_2N(32602),
    WGS84_UTM_ZONE_3N(32603),
    WGS84_UTM_ZONE_4N(32604),
    WGS84_UTM_ZONE_5N(32605),
    WGS84_UTM_ZONE_6N(32606),
    WGS84_UTM_ZONE_7N(32607),
    WGS84_UTM_ZONE_8N(32608),
    WGS84_UTM_ZONE_9N(32609),
    WGS84_UTM_ZONE_10N(32610),
    WGS84_UTM_ZONE_11N(32611),
    WGS84_UTM_ZONE_12N(32612),
    WGS84_UTM_ZONE_13N(32613),
    WGS84_UTM_ZONE_14N(32614),
    WGS84_UTM_ZONE_15N(32615),
    WGS84_UTM_ZONE_16N(32616),
    WGS84_UTM_ZONE_17N(32617),
    WGS84_UTM_ZONE_18N(32618),
    WGS84_UTM_ZONE_19N(32619),
    WGS84_UTM_ZONE_20N(32620),
    WGS84_UTM_ZONE_21N(32621),
    WGS84_UTM_ZONE_22N(32622),
    WGS84_UTM_ZONE_23N(32623),
    WGS84_UTM_ZONE_24N(32624),
    WGS84_UTM_ZONE_25N(32625),
    WGS84_UTM_ZONE_26N(32626),
    WGS84_UTM_ZONE_27N(32627),
    WGS84_UTM_ZONE_28N(32628),
    WGS84_UTM_ZONE_29N(32629),
    WGS84_UTM_ZONE_30N(32630),
    WGS84_UTM_ZONE_31N(32631),
    WGS84_UTM_ZONE_32N(32632),
    WGS84_UTM_ZONE_33N(32633),
    WGS84_UTM_ZONE_34N(32634),
    WGS84_UTM_ZONE_35N(32635),
    WGS84_UTM_ZONE_36N(32636),
    WGS84_UTM_ZONE_37N(32637),
    WGS84_UTM_ZONE_38N(32638),
    WGS84_UTM_ZONE_39N(32639),
    WGS84_UTM_ZONE_40N(32640),
    WGS84_UTM_ZONE_41N(32641),
    WGS84_UTM_ZONE_42N(32642),
    WGS84_UTM_ZONE_43N(32643),
    WGS84_UTM_ZONE_44N(32644),
    WGS84_UTM_ZONE_45N(32645),
    WGS84_UTM_ZONE_46N(32646),
    WGS84_UTM_ZONE_47N(32647),
    WGS84_UTM_ZONE_48N(32648),
    WGS84_UTM_ZONE_49N(32649),
    WGS84_UTM_ZONE_50N(32650),
    WGS84_UTM_ZONE_51N(32651),
    WGS84_UTM_ZONE_52N(32652),
    WGS84_UTM_ZONE_53N(32653),
    WGS84_UTM_ZONE_54N(32654),
    WGS84_UTM_ZONE_55N(32655),
    WGS84_UTM_ZONE_56N(32656),
    WGS84_UTM_ZONE_57N(32657),
    WGS84_UTM_ZONE_58N(32658),
    WGS84_UTM_ZONE_59N(32659),
    WGS84_UTM_ZONE_60N(32660),

    /**
     * Raw value = 32700 + zone number; getWGSBounds gives these zones latitudes from 0 down to
     * -90.
     */
    WGS84_UTM_ZONE_1S(32701),
    WGS84_UTM_ZONE_2S(32702),
    WGS84_UTM_ZONE_3S(32703),
    WGS84_UTM_ZONE_4S(32704),
    WGS84_UTM_ZONE_5S(32705),
    WGS84_UTM_ZONE_6S(32706),
    WGS84_UTM_ZONE_7S(32707),
    WGS84_UTM_ZONE_8S(32708),
    WGS84_UTM_ZONE_9S(32709),
    WGS84_UTM_ZONE_10S(32710),
    WGS84_UTM_ZONE_11S(32711),
    WGS84_UTM_ZONE_12S(32712),
    WGS84_UTM_ZONE_13S(32713),
    WGS84_UTM_ZONE_14S(32714),
    WGS84_UTM_ZONE_15S(32715),
    WGS84_UTM_ZONE_16S(32716),
    WGS84_UTM_ZONE_17S(32717),
    WGS84_UTM_ZONE_18S(32718),
    WGS84_UTM_ZONE_19S(32719),
    WGS84_UTM_ZONE_20S(32720),
    WGS84_UTM_ZONE_21S(32721),
    WGS84_UTM_ZONE_22S(32722),
    WGS84_UTM_ZONE_23S(32723),
    WGS84_UTM_ZONE_24S(32724),
    WGS84_UTM_ZONE_25S(32725),
    WGS84_UTM_ZONE_26S(32726),
    WGS84_UTM_ZONE_27S(32727),
    WGS84_UTM_ZONE_28S(32728),
    WGS84_UTM_ZONE_29S(32729),
    WGS84_UTM_ZONE_30S(32730),
    WGS84_UTM_ZONE_31S(32731),
    WGS84_UTM_ZONE_32S(32732),
    WGS84_UTM_ZONE_33S(32733),
    WGS84_UTM_ZONE_34S(32734),
    WGS84_UTM_ZONE_35S(32735),
    WGS84_UTM_ZONE_36S(32736),
    WGS84_UTM_ZONE_37S(32737),
    WGS84_UTM_ZONE_38S(32738),
    WGS84_UTM_ZONE_39S(32739),
    WGS84_UTM_ZONE_40S(32740),
    WGS84_UTM_ZONE_41S(32741),
    WGS84_UTM_ZONE_42S(32742),
    WGS84_UTM_ZONE_43S(32743),
    WGS84_UTM_ZONE_44S(32744),
    WGS84_UTM_ZONE_45S(32745),
    WGS84_UTM_ZONE_46S(32746),
    WGS84_UTM_ZONE_47S(32747),
    WGS84_UTM_ZONE_48S(32748),
    WGS84_UTM_ZONE_49S(32749),
    WGS84_UTM_ZONE_50S(32750),
    WGS84_UTM_ZONE_51S(32751),
    WGS84_UTM_ZONE_52S(32752),
    WGS84_UTM_ZONE_53S(32753),
    WGS84_UTM_ZONE_54S(32754),
    WGS84_UTM_ZONE_55S(32755),
    WGS84_UTM_ZONE_56S(32756),
    WGS84_UTM_ZONE_57S(32757),
    WGS84_UTM_ZONE_58S(32758),
    WGS84_UTM_ZONE_59S(32759),
    WGS84_UTM_ZONE_60S(32760),

    ;

    /**
     * This is the key that withRawValue matches, and the value getEPSGCode returns by default.
     */
    private final int rawValue;

    ProjectionID(int rawValue) {
        this.rawValue = rawValue;
    }

    public int getRawValue() {
        return rawValue;
    }

    /**
     * Any constant not listed, including negative ones such as UTM_WORLD or MAIDENHEAD, returns
     * its raw value unchanged.
     */
    public int getEPSGCode() {
        switch (this) {
            case WGS84_DEGREE_MINUTES:
            case WGS84_DEGREE_MINUTES_SECONDS:
                return 4326;
            case UTM_DENMARK:
                return ETRS89_UTM_ZONE_32N.rawValue;
            case UTM_GERMANY:
                return ETRS89_UTM_ZONE_32N.rawValue;
            case UTM_FINLAND:
                return ETRS89_UTM_ZONE_35N.rawValue;
            case UTM_NORWAY:
                return ETRS89_UTM_ZONE_33N.rawValue;
            default:
                return rawValue;
        }
    }

    /**
     * Linear scan in declaration order; returns null when no constant matches.
     */
    public static ProjectionID withRawValue(int rawValue) {
        for (ProjectionID p : values()) if (p.getRawValue() == rawValue) return p;
        return null;
    }

    /**
     * Returns the given default, which may itself be null, only when no constant has that raw
     * value.
     */
    public static ProjectionID withRawValue(int rawValue, ProjectionID default_projectionID) {
        ProjectionID result = ProjectionID.withRawValue(rawValue);
        return (result != null ? result : default_projectionID);
    }

    /**
     * Compares against getEPSGCode, not the raw value, so several constants can share a code and
     * the first one declared wins; reordering the constants changes the result.
     */
    public static ProjectionID withEPSGCode(int EPSGCode) {
        for (ProjectionID p : values()) if (p.getEPSGCode() == EPSGCode) return p;
        return null;
    }

    public static ProjectionID withEPSGCode(int EPSGCode, ProjectionID default_projectionID) {
        ProjectionID result = ProjectionID.withEPSGCode(EPSGCode);
        return (result != null ? result : default_projectionID);
    }

    /**
     * The three numeric ranges are tested before the switch, so every ETRS89 and WGS84 zone
     * constant is decoded arithmetically rather than listed.
     */
    public WGSBounds getWGSBounds() {
        // UTM zones: the zone's 6 degree longitude band, widened by 3 degrees on each side:

        if (IntTools.inClosedRange(rawValue, 25828, 25837)) {
            // Example: ETRS89_UTM_ZONE_28N gives d = 28, minX = -180 + 27*6 - 3 = -21 and maxX =
            // -180 + 28*6 + 3 = -9.
            int d = rawValue - 25800;
            double minX = -180   + (d - 1) * 6 - 3;
            double maxX = -180   + (d) * 6 + 3;
            minX = Math.max(minX, -180.0);
            maxX = Math.min(maxX, 180.0);
            // The last two arguments are the longitudes computed above; northern zones get the
            // latitude pair 90 and 0.
            return new WGSBounds(90.0, 0.0, minX, maxX);
        } else if (IntTools.inClosedRange(rawValue, 32601, 32660)) {
            // Example: WGS84_UTM_ZONE_32N gives d = 32, minX = -180 + 186 - 3 = 3 and maxX = -180
            // + 192 + 3 = 15.
            int d = rawValue - 32600;
            double minX = -180   + (d - 1) * 6 - 3;
            double maxX = -180   + (d) * 6 + 3;
            // The clamping changes only the edge zones: zone 1 would start at -183 and becomes
            // -180, and zone 60 would end at 183 and becomes 180.
            minX = Math.max(minX, -180.0);
            maxX = Math.min(maxX, 180.0);
            return new WGSBounds(90.0, 0.0, minX, maxX);
        } else if (IntTools.inClosedRange(rawValue, 32701, 32760)) {
            int d = rawValue - 32700;
            double minX = -180   + (d - 1) * 6 - 3;
            double maxX = -180   + (d) * 6 + 3;
            minX = Math.max(minX, -180.0);
            maxX = Math.min(maxX, 180.0);
            return new WGSBounds(0.0, -90.0, minX, maxX);
        }

        // Fixed boxes for regional systems, with latitudes first and longitudes last, as the UTM
        // cases above show. Several constants share one box, such as the German and merged GK3
        // constants, or SWEREF99TM with its reversed form and three RT90 zones.
        switch (this) {
            case LAMBERT93:
                return new WGSBounds(51.2, 41.1, -6.6, 8.9);
            case LAMBERT2008:
                return new WGSBounds(51.6, 49.4, 2.2, 6.5);
            case RD:
                return new WGSBounds(54.4, 50.6, 2.9, 7.6);
            case UTM_GERMANY:
                return new WGSBounds(55.0, 47.3, 5.9, 15.2);
            case UTM33_GERMANY:
                return new WGSBounds(55.0, 47.3, 5.9, 15.2);
            case UTM_DENMARK:
                return new WGSBounds(58.0, 54.5, 7.5, 15.3);
            case OSNG:
                return new WGSBounds(61.6, 49.7, -9.5, 2.5);
            case SWEREF99TM:
                return new WGSBounds(70.2, 55.0, 11.0, 25.0);
            case LUXEMBOURG1930:
                return new WGSBounds(50.2, 49.4, 5.6, 6.6);

            case NZTM2000:
                return new WGSBounds(-32.0, -49.0, 165.0, 179.0);

            case LAMBERT1972_BELGIUM:
                return new WGSBounds(51.6, 49.4, 2.2, 6.5);
            case SWEREF99TM_REVERSED:
                return new WGSBounds(70.2, 55.0, 11.0, 25.0);
            case RT90_0_GON:
                return new WGSBounds(70.2, 55.0, 11.0, 25.0);
            case RT90_2D5_GON_V:
                return new WGSBounds(70.2, 55.0, 11.0, 25.0);
            case RT90_2D5_GON_O:
                return new WGSBounds(70.2, 55.0, 11.0, 25.0);

            case SWITZERLAND_LV95:
                return new WGSBounds(47.85, 45.14, 5.0, 11.0);
            case SWITZERLAND_LV03:
                return new WGSBounds(47.85, 45.14, 5.0, 11.0);
            case NZTM2000_REVERSED:
                return new WGSBounds(-32.0, -49.0, 165.0, 179.0);

            case GDA94:
                return new WGSBounds(-19.0, -45.0, 113.0, 155.0);

            // The merged GK3 constants reuse the same box as UTM_GERMANY and UTM33_GERMANY.
            case GK3_DHDN_MERGED_GRID:
                return new WGSBounds(55.0, 47.3, 5.9, 15.2);
            case GK3_DHDN_MERGED_INPUT:
                return new WGSBounds(55.0, 47.3, 5.9, 15.2);

            case UTM_NORWAY:
                return new WGSBounds(81.1, 57.5, 2.5, 32.0);
            case UTM_FINLAND:
                return new WGSBounds(70.3, 59.7, 19.4, 32.4);

            case ESTONIA97:
                return new WGSBounds(60.0, 55.0, 21.0, 29.0);

            case SLOVENIA96:
                return new WGSBounds(46.88, 45.42, 13.38, 16.61);

            case MSLC2000:
                return new WGSBounds(-74.5, -81.6, 151.0, 175.0);

            case SOC_CATALONIA:
                return new WGSBounds(43.0, 40.0, 0.0, 4.0);

            case ISN93:
                return new WGSBounds(68.0, 62.0, -28.0, -12.0);
            case POLAND_92:
                return new WGSBounds(56.0, 49.0, 14.1, 24.2);
            case SJTSK_CZ_SK_EN:
                return new WGSBounds(51.1, 48.5, 12.0, 23.0);
            case ROMANIA:
                return new WGSBounds(48.27, 43.44, 20.26, 31.41);
            case FAROE_TM:
                return new WGSBounds(62.5, 61.3, -7.9,-6.0);
        }

        // Reached by every constant without a case above, for example WGS84, WEBMERCATOR,
        // RT90_5_GON_V, the GDA94_MGA zones and the New Zealand island systems, so callers must
        // handle null.
        return null;
    }

}
