/*
 * Gives one projection object per ProjectionID, built on first request and kept in a static map
 * for the life of the process. getProjection looks the ID up and, on a miss, calls create, whose
 * switch picks the projection class. Most IDs become a ProjectionEPSG through the two epsg
 * helpers, which supply an EPSG code, datum, ellipsoid, coordinate order, an interchanged-order
 * flag and names; every caller of one ID shares the same object.
 */
package nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection;

import java.util.EnumMap;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.datum.DatumID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ellipsoid.EllipsoidType;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionEPSG;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionGK3Merged;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionMGRS;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionMaidenhead;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionOSNG;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionUTM;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionWGS84;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionWGS84Geographic;

import static nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder.EASTING_NORTHING;
import static nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder.NORTHING_EASTING;

/**
 * Hands out the projection of each ProjectionID; one shared instance per ID.
 */
public class ProjectionSelector {
    /**
     * Read and written only inside the synchronized getProjection; entries are never removed.
     */
    private static final EnumMap<ProjectionID, ProjectionBase> projections = new EnumMap<>(ProjectionID.class);

    /**
     * False easting of UTM_NORWAY_SHIFTED: UTM zone 33N's 500 km plus 121 km. NO_TOPO's tile grid
     * starts at easting -100 m, and the westernmost point of the map's true area, 57.94 N 4.5 E, lies
     * at -120.15 km in plain zone 33; the shift puts it 0.95 km east of the grid's corner, and western
     * Norway's westernmost land, the islets west of Utsira (4.84 E), 43.9 km east of it.
     */
    private static final double UTM_NORWAY_SHIFTED_FALSE_EASTING = 621000.0;

    /**
     * Synchronized on the class so two threads asking for an uncached ID at once cannot each build
     * an instance; lookup, creation and put happen as one step.
     */
    public static synchronized ProjectionBase getProjection(ProjectionID projectionID) {
        ProjectionBase projection = projections.get(projectionID);
        if (projection == null) {
            // Every branch of create returns a new object, so a cached entry is never null; if
            // create throws, nothing is stored and the next call tries again.
            projection = create(projectionID);
            projections.put(projectionID, projection);
        }
        return projection;
    }

    private static ProjectionBase create(ProjectionID id) {
        switch (id) {
            // The three WGS84 display forms share one class, but each ID gets its own instance,
            // which is told its ID.
            case WGS84:
            case WGS84_DEGREE_MINUTES:
            case WGS84_DEGREE_MINUTES_SECONDS:
                return new ProjectionWGS84(id);
            case WGS84_GEOGRAPHIC:
                return new ProjectionWGS84Geographic();
            case UTM_WORLD:
            case UTM_ZONES:
                return new ProjectionUTM(id);
            case MGRS_WORLD:
                return new ProjectionMGRS();
            case MAIDENHEAD:
                return new ProjectionMaidenhead();
            case OSNG:
                return new ProjectionOSNG();
            // Both merged Gauss-Krüger IDs get the same three names; the short name is non-null,
            // so description returns a real ProjectionDescription.
            case GK3_DHDN_MERGED_INPUT:
            case GK3_DHDN_MERGED_GRID:
                return new ProjectionGK3Merged(id, description("GK", "Gauss-Krüger", "Gauss-Krüger 3° (DHDN, Germany)"));

            // The short epsg helper takes the EPSG code from the ID, writes easting first and
            // leaves the interchanged flag false.
            case RD:
                return epsg(id, DatumID.AMERSFOORT, EllipsoidType.BESSEL1841, "RD", "RD", "Rijksdriehoeksmeting (Netherlands)");
            case LAMBERT93:
                return epsg(id, DatumID.WGS84, EllipsoidType.GRS80, "L93", "Lambert 93", "Lambert 93 (France)");
            case LAMBERT2008:
                return epsg(id, DatumID.WGS84, EllipsoidType.GRS80, "L08", "Lambert 2008", "Lambert 2008 (Belgium)");
            case LAMBERT1972_BELGIUM:
                return epsg(id, DatumID.BELGE1972, EllipsoidType.INTERNATIONAL1924, "L72", "Lambert 72", "Belgian Lambert 72");
            // Each SWEREF and NZTM pair uses one EPSG code and the same short names; the plain ID
            // is northing first with the flag false, the _REVERSED ID easting first with the flag
            // true.
            case SWEREF99TM:
                return epsg(id, 3006, DatumID.WGS84, EllipsoidType.GRS80, NORTHING_EASTING, false, "SWEREF", "SWEREF 99 TM", "SWEREF 99 TM (Sweden), northing first");
            case SWEREF99TM_REVERSED:
                return epsg(id, 3006, DatumID.WGS84, EllipsoidType.GRS80, EASTING_NORTHING, true, "SWEREF", "SWEREF 99 TM", "SWEREF 99 TM (Sweden), easting first");
            case NZTM2000:
                return epsg(id, 2193, DatumID.WGS84, EllipsoidType.GRS80, NORTHING_EASTING, false, "NZTM", "NZTM", "NZTM2000 (New Zealand), northing first");
            case NZTM2000_REVERSED:
                return epsg(id, 2193, DatumID.WGS84, EllipsoidType.GRS80, EASTING_NORTHING, true, "NZTM", "NZTM", "NZTM2000 (New Zealand), easting first");
            // Denmark and Germany get identical names and differ only by ID and the EPSG code each
            // ID gives.
            case UTM_DENMARK:
                return epsg(id, DatumID.WGS84, EllipsoidType.GRS80, "UTM32", "UTM 32N", "UTM zone 32N (ETRS89, Denmark)");
            case UTM_GERMANY:
                return epsg(id, DatumID.WGS84, EllipsoidType.GRS80, "UTM32", "UTM 32N", "UTM zone 32N (ETRS89, Germany)");
            // Here and for SOC_CATALONIA the EPSG code is written out instead of read from the ID.
            case UTM33_GERMANY:
                return epsg(id, 25833, DatumID.WGS84, EllipsoidType.GRS80, EASTING_NORTHING, false, "UTM33", "UTM 33N", "UTM zone 33N (ETRS89, Germany)");
            case UTM_NORWAY:
                return epsg(id, DatumID.WGS84, EllipsoidType.GRS80, "UTM33", "UTM 33N", "UTM zone 33N (EUREF89, Norway)");
            case UTM_NORWAY_SHIFTED:
                // No EPSG code here: the system is built from a PROJ parameter string for zone
                // 33's extended transverse Mercator on GRS80, with only x_0 changed; the double
                // concatenates as 621000.0. The description is passed as null, so this projection
                // has no names.
                return new ProjectionEPSG(id, ProjectionEPSG.CRS_FACTORY.createFromParameters("UTM33 shifted", "+proj=etmerc +lat_0=0 +lon_0=15 +k=0.9996 +x_0="
                        + UTM_NORWAY_SHIFTED_FALSE_EASTING + " +y_0=0 +ellps=GRS80 +units=m +no_defs"),
                        DatumID.WGS84, EllipsoidType.GRS80, EASTING_NORTHING, false, null);
            case UTM_FINLAND:
                return epsg(id, DatumID.WGS84, EllipsoidType.GRS80, "TM35", "ETRS-TM35FIN", "ETRS-TM35FIN (Finland)");
            case SOC_CATALONIA:
                return epsg(id, 25831, DatumID.WGS84, EllipsoidType.GRS80, EASTING_NORTHING, false, "UTM31", "UTM 31N", "UTM zone 31N (ETRS89, Catalonia)");
            case SWITZERLAND_LV95:
                return epsg(id, DatumID.CH1903_PLUS, EllipsoidType.BESSEL1841, "LV95", "CH1903+ LV95", "Swiss grid LV95");
            case SWITZERLAND_LV03:
                return epsg(id, DatumID.CH1903, EllipsoidType.BESSEL1841, "LV03", "CH1903 LV03", "Swiss grid LV03");
            // All six RT90 IDs share datum, ellipsoid, northing-first order and names; only the
            // EPSG code taken from each ID differs.
            case RT90_7D5_GON_V:
            case RT90_5_GON_V:
            case RT90_2D5_GON_V:
            case RT90_0_GON:
            case RT90_2D5_GON_O:
            case RT90_5_GON_O:
                return epsg(id, id.getEPSGCode(), DatumID.RT90, EllipsoidType.BESSEL1841, NORTHING_EASTING, false, "RT90", "RT90", "RT90 (Sweden)");
            case LUXEMBOURG1930:
                return epsg(id, DatumID.LUXEMBOURG1930, EllipsoidType.INTERNATIONAL1924, "LUREF", "LUREF", "Luxembourg 1930 / Gauss");
            case ESTONIA97:
                return epsg(id, DatumID.WGS84, EllipsoidType.GRS80, "L-EST97", "L-EST97", "Estonian Coordinate System of 1997");
            case SLOVENIA96:
                return epsg(id, DatumID.WGS84, EllipsoidType.GRS80, "D96", "D96/TM", "Slovenia 1996 / Slovene National Grid");
            case ISN93:
                return epsg(id, DatumID.WGS84, EllipsoidType.GRS80, "ISN93", "ISN93", "ISN93 / Lambert 1993 (Iceland)");
            // With null names, description returns null, so these projections carry no
            // ProjectionDescription.
            case SJTSK_CZ_SK_EN:
                return epsg(id, DatumID.SJTSK, EllipsoidType.BESSEL1841, null, null, null);
            case ROMANIA:
                return epsg(id, DatumID.PULKOVO1942_58, EllipsoidType.KRASSOWSKY1940, null, null, null);
            // These easting-first zones use the short helper; their northing-first twins below
            // pass NORTHING_EASTING with codes from their own IDs and the flag false.
            case GK3_ZONE_2_DHDN_EASTING_NORTHING:
            case GK3_ZONE_3_DHDN_EASTING_NORTHING:
            case GK3_ZONE_4_DHDN_EASTING_NORTHING:
            case GK3_ZONE_5_DHDN_EASTING_NORTHING:
                return epsg(id, DatumID.DHDN, EllipsoidType.BESSEL1841, null, null, null);
            case GK3_ZONE_2_DHDN_NORTHING_EASTING:
            case GK3_ZONE_3_DHDN_NORTHING_EASTING:
            case GK3_ZONE_4_DHDN_NORTHING_EASTING:
            case GK3_ZONE_5_DHDN_NORTHING_EASTING:
                return epsg(id, id.getEPSGCode(), DatumID.DHDN, EllipsoidType.BESSEL1841, NORTHING_EASTING, false, null, null, null);
            case GDA94:
                // Geographic latitude and longitude on GRS80 (EPSG:4283), latitude first.
                return epsg(id, 4283, DatumID.WGS84, EllipsoidType.GRS80, NORTHING_EASTING, false, "GDA94", "GDA94", "GDA94 (Australia)");
            // Web Mercator is the only case that uses the spherical ellipsoid.
            case WEBMERCATOR:
                return epsg(id, DatumID.WGS84, EllipsoidType.SPHERE, null, null, null);
            // Any ID without its own case lands here, so a newly added ProjectionID becomes an
            // EPSG projection with its own code and no names. Raw values of 32601 and up get the
            // WGS84 ellipsoid, lower ones GRS80.
            default:
                // ETRS89, GDA94 MGA, NZGD2000 and WGS84 based systems: UTM/MGA zones, TM grids.
                return epsg(id, DatumID.WGS84, id.getRawValue() >= 32601 ? EllipsoidType.WGS84 : EllipsoidType.GRS80, null, null, null);
        }
    }

    /**
     * Null whenever the short name is null: description("GK", null, "x") gives null, while a null
     * very short name alone still yields an object that falls back to the short name.
     */
    private static ProjectionDescription description(String veryShort, String shortDescription, String longDescription) {
        return shortDescription == null ? null : new ProjectionDescription(veryShort, shortDescription, longDescription);
    }

    private static ProjectionBase epsg(ProjectionID id, DatumID datumID, EllipsoidType ellipsoidType,
                                       String veryShort, String shortDescription, String longDescription) {
        return epsg(id, id.getEPSGCode(), datumID, ellipsoidType, EASTING_NORTHING, false, veryShort, shortDescription, longDescription);
    }

    /**
     * Every ProjectionEPSG made from an EPSG code passes through here.
     */
    private static ProjectionBase epsg(ProjectionID id, int epsgCode, DatumID datumID, EllipsoidType ellipsoidType,
                                       CoordinateOrder order, boolean interChangedCoordinateOrder,
                                       String veryShort, String shortDescription, String longDescription) {
        return new ProjectionEPSG(id, epsgCode, datumID, ellipsoidType, order, interChangedCoordinateOrder,
                description(veryShort, shortDescription, longDescription));
    }
}
