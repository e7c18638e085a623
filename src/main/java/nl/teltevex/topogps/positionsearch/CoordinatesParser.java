package nl.teltevex.topogps.positionsearch;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.DisplayCoordinates;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.CoordinateOrder;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionID;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.ProjectionSelector;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionMGRS;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionOSNG;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.projection.other.ProjectionUTM;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Parses typed coordinates. Each parser takes a string from prepareForParsing and returns the
 * WGS84 points (x = latitude, y = longitude) it reads, or an empty list when the text is not in
 * its format.
 */
public class CoordinatesParser {

    private static final String NUMBER = "(\\d+(?:\\.\\d+)?)";
    private static final String DEGREES = "(\\d{1,3})(?:\\s*[°º]\\s*|\\s+)";
    private static final String MINUTES = "(\\d{1,2})(?:\\s*['′’]\\s*|\\s+)";

    private static final Pattern[] DEC = wgsPatterns(NUMBER + "(?:\\s*[°º])?");
    private static final Pattern[] DM = wgsPatterns(DEGREES + NUMBER + "(?:\\s*['′’])?");
    private static final Pattern[] DMS = wgsPatterns(DEGREES + MINUTES + NUMBER + "(?:\\s*(?:[\"″”]|''))?");

    private static final Pattern UTM = Pattern.compile("^(\\d{1,2})\\s*([C-HJ-NP-X])\\s+" + NUMBER + "\\s+" + NUMBER + "$");
    private static final Pattern MGRS = Pattern.compile("^(\\d{1,2})\\s*([C-HJ-NP-X])\\s*([A-HJ-NP-Z])([A-HJ-NP-V])\\s*(\\d*)\\s*(\\d*)$");
    private static final Pattern OSNG = Pattern.compile("^([HJNOST][A-HJ-Z])\\s*(\\d*)\\s*(\\d*)$");

    /**
     * One coordinate: an optional hemisphere letter or minus sign, the numbers, an optional
     * hemisphere letter; two of them separated by white space, a symbol or a letter. A letter
     * between the two numbers may belong to either: the first pattern gives it to the first
     * coordinate, the second pattern to the second.
     */
    private static Pattern[] wgsPatterns(String numbers) {
        String first = "([NSEW])?\\s*(-)?" + numbers + "\\s*([NSEW])?";
        String firstLazy = "([NSEW])?\\s*(-)?" + numbers + "\\s*([NSEW])??";
        String rest = "(?:\\s+|(?<=[^\\d.])|(?=[NSEW]))([NSEW])?\\s*(-)?" + numbers + "\\s*([NSEW])?$";
        return new Pattern[]{Pattern.compile("^" + first + rest), Pattern.compile("^" + firstLazy + rest)};
    }

    /**
     * Upper case, trimmed, with commas and semicolons between the coordinates turned into single
     * spaces.
     */
    public static String prepareForParsing(String s) {
        if (s == null) return "";
        return s.toUpperCase(Locale.US).replaceAll("[,;]", " ").replaceAll("\\s+", " ").trim();
    }

    public static FList<DBPoint> parseWGSdec(String s) {
        return parseWGS(DEC, s, 1);
    }

    public static FList<DBPoint> parseWGSdm(String s) {
        return parseWGS(DM, s, 2);
    }

    public static FList<DBPoint> parseWGSdms(String s) {
        return parseWGS(DMS, s, 3);
    }

    private static FList<DBPoint> parseWGS(Pattern[] patterns, String s, int numbers) {
        FList<DBPoint> result = new FList<>();
        for (Pattern pattern : patterns) {
            Matcher m = pattern.matcher(s);
            if (m.matches()) result = parseWGS(m, numbers);
            if (!result.isEmpty()) break;
        }
        return result;
    }

    private static FList<DBPoint> parseWGS(Matcher m, int numbers) {
        FList<DBPoint> result = new FList<>();
        int groupsPerCoordinate = numbers + 3;
        Double first = value(m, 1, numbers);
        Double second = value(m, 1 + groupsPerCoordinate, numbers);
        String firstLetter = letter(m, 1, groupsPerCoordinate - 1);
        String secondLetter = letter(m, 1 + groupsPerCoordinate, groupsPerCoordinate - 1);
        if (first == null || second == null || "".equals(firstLetter) || "".equals(secondLetter)) return result;

        // A coordinate with a hemisphere letter uses its sign; a letter pair E/W then N/S swaps
        // the order to latitude first, as does an N/S letter on the second alone.
        if ("S".equals(firstLetter) || "W".equals(firstLetter)) first = -first;
        if ("S".equals(secondLetter) || "W".equals(secondLetter)) second = -second;
        boolean firstIsLongitude = "E".equals(firstLetter) || "W".equals(firstLetter);
        boolean secondIsLatitude = "N".equals(secondLetter) || "S".equals(secondLetter);
        if (firstIsLongitude != secondIsLatitude && firstLetter != null && secondLetter != null) return result;

        DBPoint wgs = firstIsLongitude || (firstLetter == null && secondIsLatitude) ? new DBPoint(second, first) : new DBPoint(first, second);
        if (WGSPoint.isValid(wgs)) result.add(wgs);
        return result;
    }

    /** The letter before or after the coordinate starting at group start; null if both are absent, "" if they conflict. */
    private static String letter(Matcher m, int start, int afterOffset) {
        String before = m.group(start);
        String after = m.group(start + afterOffset);
        if (before != null && after != null) return "";
        return before != null ? before : after;
    }

    /** Degrees of the numbers after the sign group; null when minutes or seconds are 60 or more, or a letter goes with a minus sign. */
    private static Double value(Matcher m, int start, int numbers) {
        double degrees = 0;
        double factor = 1;
        for (int i = 0; i < numbers; i++) {
            double v = Double.parseDouble(m.group(start + 2 + i));
            if (i > 0 && v >= 60.0) return null;
            degrees += v / factor;
            factor *= 60;
        }
        boolean negative = m.group(start + 1) != null;
        if (negative && (m.group(start) != null || m.group(start + 2 + numbers) != null)) return null;
        return negative ? -degrees : degrees;
    }

    /**
     * "31U 663304 5780984": zone, latitude band, easting and northing on WGS84. The point must
     * lie in the given band or next to it.
     */
    public static FList<DBPoint> parseUTM(String s) {
        FList<DBPoint> result = new FList<>();
        Matcher m = UTM.matcher(s);
        if (!m.matches()) return result;
        int zone = Integer.parseInt(m.group(1));
        char band = m.group(2).charAt(0);
        double easting = Double.parseDouble(m.group(3));
        double northing = Double.parseDouble(m.group(4));
        if (zone < 1 || zone > 60 || easting <= 0 || easting >= 1000000 || northing > 10000000) return result;
        boolean north = band >= 'N';
        DBPoint wgs = ProjectionUTM.fromUTM(zone, north, easting, northing);
        char resultBand = ProjectionUTM.band(wgs.x);
        if (!WGSPoint.isValid(wgs) || resultBand == 0 || Math.abs(bandIndex(resultBand) - bandIndex(band)) > 1) return result;
        result.add(wgs);
        return result;
    }

    private static int bandIndex(char band) {
        return "CDEFGHJKLMNPQRSTUVWX".indexOf(band);
    }

    /**
     * "31U FT 63304 80984": zone, band, 100 km square and an equal number of easting and northing
     * digits (1 to 5 each, together or apart); the point is the south-west corner of the cell
     * they name. With allowSquareOnly, a reference without digits gives the square's corner.
     */
    public static FList<DBPoint> parseMGRS(String s, boolean allowSquareOnly) {
        FList<DBPoint> result = new FList<>();
        Matcher m = MGRS.matcher(s);
        if (!m.matches()) return result;
        double[] en = digits(m.group(5), m.group(6), allowSquareOnly);
        if (en == null) return result;
        DBPoint wgs = ProjectionMGRS.fromMGRS(Integer.parseInt(m.group(1)), m.group(2).charAt(0),
                m.group(3).charAt(0), m.group(4).charAt(0), en[0], en[1]);
        if (WGSPoint.isValid(wgs)) result.add(wgs);
        return result;
    }

    /**
     * "TQ 30077 80495": a British National Grid reference with 1 to 5 digits for easting and
     * northing each. With allowSquareOnly, the letters alone give the square's corner.
     */
    public static FList<DBPoint> parseOSNG(String s, boolean allowSquareOnly) {
        FList<DBPoint> result = new FList<>();
        Matcher m = OSNG.matcher(s);
        if (!m.matches()) return result;
        DBPoint origin = ProjectionOSNG.squareOrigin(m.group(1).charAt(0), m.group(1).charAt(1));
        double[] en = digits(m.group(2), m.group(3), allowSquareOnly);
        if (origin == null || en == null) return result;
        DBPoint wgs = ProjectionSelector.getProjection(ProjectionID.OSNG)
                .wgs84FromRD(new DBPoint(origin.x + en[0], origin.y + en[1]));
        if (WGSPoint.isValid(wgs)) result.add(wgs);
        return result;
    }

    /** Metres within a 100 km square from the digit groups, or null when they do not pair up. */
    private static double[] digits(String first, String second, boolean allowNone) {
        String all = first + second;
        if (all.isEmpty()) return allowNone ? new double[]{0, 0} : null;
        if (all.length() % 2 != 0 || all.length() > 10) return null;
        if (!second.isEmpty() && first.length() != second.length()) return null;
        int half = all.length() / 2;
        double unit = Math.pow(10, 5 - half);
        return new double[]{Long.parseLong(all.substring(0, half)) * unit, Long.parseLong(all.substring(half)) * unit};
    }

    private static final Pattern PROJECTED_NUMBER = Pattern.compile("^-?\\d+(?:\\.\\d+)?$");

    /**
     * Two projected numbers, optionally behind a projection name and with E/N labels, such as
     * "RD 155000 463000" or "N 6580000 E 674000". Each of the projections (preferred ones first)
     * that accepts them gives a candidate waypoint. Labels set the order; without labels each
     * projection's own display order applies.
     */
    public static FList<Waypoint> parseRD(String s, FList<ProjectionID> preferredRDProjectionIDs, DisplayCoordinates displayCoordinates) {
        FList<Double> numbers = new FList<>();
        CoordinateOrder order = null;
        for (String token : s.split(" ")) {
            if (PROJECTED_NUMBER.matcher(token).matches()) {
                numbers.add(Double.parseDouble(token));
            } else if (order == null && token.equals("E")) {
                order = numbers.isEmpty() ? CoordinateOrder.EASTING_NORTHING : CoordinateOrder.NORTHING_EASTING;
            } else if (order == null && token.equals("N")) {
                order = numbers.isEmpty() ? CoordinateOrder.NORTHING_EASTING : CoordinateOrder.EASTING_NORTHING;
            }
        }
        if (numbers.size() != 2) return new FList<>();
        DBPoint point = new DBPoint(numbers.get(0), numbers.get(1));
        return displayCoordinates.parse(point, order, preferredRDProjectionIDs, new FList<>());
    }
}
