/*
 * Reads the whole file as UTF-8, drops a leading byte order mark, and splits the text into records
 * of fields, keeping the line on which each record starts. The header record then gives the column
 * indexes. Each later non-blank record becomes a Waypoint. All waypoints are handed on together
 * through didReadWaypoints, so a format or position error in any record throws before any waypoint
 * is passed on. The separator field links the record splitting to number parsing, so readRecords
 * must run before number.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.csv;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import nl.teltevex.topogps.database.image.ImageItem;
import nl.teltevex.topogps.dataimpexp.dataformats.BaseParser;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.waypoint.Waypoint;

/**
 * Reads waypoints from a UTF-8 CSV file. The first record names the columns (case is ignored):
 * lat or latitude and lon, lng or longitude (WGS84 degrees) are required; name or title,
 * description or desc, altitude, alt or ele (meters), url and photos (file names separated by
 * "|", looked up in the base image folder) are optional. Fields are separated by ",", ";" or tab,
 * whichever the header holds most; quotes follow RFC 4180. With ";" or tab a decimal comma is
 * accepted. Empty records are skipped.
 */
public class WaypointCSVParser extends BaseParser {

    /**
     * Set by readRecords for each parse and read by number to decide whether a decimal comma is
     * allowed.
     */
    private char separator = ',';

    /**
     * @throws CSVParserException         on an unclosed quote or a wrong position, with its line
     * @throws WaypointCSVParserException when the header has no latitude and longitude columns
     */
    @Override
    public void parse(File file) throws IOException, CSVParserException, WaypointCSVParserException {
        resetFoundData();
        FList<FList<String>> records = new FList<>();
        // Kept parallel to records: entry r is the line where record r starts. This can differ
        // from r + 1 because quoted fields may span lines.
        FList<Integer> lineNumbers = new FList<>();
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            readRecords(readAll(reader), records, lineNumbers);
        }
        // Empty text yields no records at all, because the splitting loop never runs.
        if (records.isEmpty()) throw new WaypointCSVParserException("Empty file");

        FList<String> header = records.get(0);
        int lat = column(header, "lat", "latitude");
        int lon = column(header, "lon", "lng", "longitude");
        // The other column indexes may be -1, and field then returns null for every record.
        if (lat < 0 || lon < 0) throw new WaypointCSVParserException("No latitude and longitude columns");
        int title = column(header, "name", "title");
        int description = column(header, "description", "desc");
        int altitude = column(header, "altitude", "alt", "ele");
        int url = column(header, "url");
        int photos = column(header, "photos");

        FList<Waypoint> waypoints = new FList<>();
        for (int r = 1; r < records.size(); r++) {
            FList<String> record = records.get(r);
            // A blank or whitespace-only line splits into a single field and is skipped. A line
            // holding only separators, such as ",,", is not skipped and fails the position check
            // below.
            if (record.size() == 1 && record.get(0).trim().isEmpty()) continue;
            int line = lineNumbers.get(r);
            Double latitude = number(field(record, lat));
            Double longitude = number(field(record, lon));
            if (latitude == null || longitude == null) throw new CSVParserException(line, "No valid latitude and longitude");
            // Latitude goes into x and longitude into y, the same order CSVExporter uses when it
            // writes x to the lat column.
            DBPoint position = new DBPoint(latitude, longitude);
            if (!WGSPoint.isValid(position)) throw new CSVParserException(line, "Invalid position");

            Waypoint waypoint = new Waypoint(position, field(record, title), field(record, description), true);
            Double alt = number(field(record, altitude));
            // Without an altitude value the waypoint keeps whatever altitude its constructor gave
            // it.
            if (alt != null) waypoint.setAltitude(alt);
            waypoint.setURL(field(record, url));
            String photoNames = field(record, photos);
            if (photoNames != null) {
                // The pattern escapes the bar because split takes a regular expression. Names that
                // fileInFolder rejects are dropped silently: in "a.jpg|../b.jpg" only a.jpg is
                // kept, and only if it exists in the base folder.
                for (String photoName : photoNames.split("\\|")) {
                    File photo = fileInFolder(baseImageFilePath, photoName.trim());
                    if (photo != null) {
                        ImageItem image = new ImageItem();
                        image.setPath(photo.getPath());
                        waypoint.getImageItems().add(image);
                    }
                }
            }
            waypoints.add(waypoint);
        }
        // didReadWaypoints ignores an empty list, so a file with only a header reports no data
        // found.
        didReadWaypoints(waypoints, getSuggestedTitle());
    }

    private static String readAll(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[8192];
        int n;
        while ((n = reader.read(buffer)) > 0) {
            builder.append(buffer, 0, n);
        }
        if (builder.length() > 0 && builder.charAt(0) == '\uFEFF') builder.deleteCharAt(0);
        return builder.toString();
    }

    /** Splits the text into records of fields, noting the line each record starts on. */
    private void readRecords(String text, FList<FList<String>> records, FList<Integer> lineNumbers) throws CSVParserException {
        // The guess looks at the first line only, so the header decides the separator for the
        // whole file.
        separator = guessSeparator(text);
        int line = 1;
        int i = 0;
        int length = text.length();
        while (i < length) {
            int recordLine = line;
            FList<String> record = new FList<>();
            StringBuilder field = new StringBuilder();
            boolean recordDone = false;
            while (i < length && !recordDone) {
                char c = text.charAt(i);
                // A quote only opens a quoted field at the start of a field. In 5"x the quote is
                // kept as text. Text after a closing quote is added to the same field, so "ab"c
                // reads as abc.
                if (c == '"' && field.length() == 0) {
                    // A quoted field: "" is a quote, line breaks are part of the field.
                    int quoteLine = line;
                    i++;
                    while (true) {
                        // The error reports the line where the quote opened, not the end of the
                        // file.
                        if (i >= length) throw new CSVParserException(quoteLine, "Unclosed quote");
                        char q = text.charAt(i);
                        if (q == '"') {
                            if (i + 1 < length && text.charAt(i + 1) == '"') {
                                field.append('"');
                                i += 2;
                                continue;
                            }
                            i++;
                            break;
                        }
                        // Only \n advances the line count inside quotes, so CRLF counts once.
                        if (q == '\n') line++;
                        field.append(q);
                        i++;
                    }
                } else if (c == separator) {
                    record.add(field.toString());
                    field.setLength(0);
                    i++;
                } else if (c == '\r' || c == '\n') {
                    // CRLF is consumed as one break. A lone CR also ends the record.
                    if (c == '\r' && i + 1 < length && text.charAt(i + 1) == '\n') i++;
                    i++;
                    line++;
                    recordDone = true;
                } else {
                    field.append(c);
                    i++;
                }
            }
            // The last field is always added, so "a,b," gives three fields. A trailing line break
            // adds no extra record, because the outer loop stops when i reaches length.
            record.add(field.toString());
            records.add(record);
            lineNumbers.add(recordLine);
        }
    }

    /**
     * Counts each candidate in the first line and keeps the most frequent. For "lat;lon;name",
     * comma counts 0 and semicolon 2, so ';' is chosen. The strict comparison keeps the earlier
     * candidate on a tie, and a line without separators keeps ','.
     */
    private static char guessSeparator(String text) {
        int end = text.indexOf('\n');
        String header = end < 0 ? text : text.substring(0, end);
        char best = ',';
        int bestCount = 0;
        for (char candidate : new char[]{',', ';', '\t'}) {
            int count = 0;
            for (int i = 0; i < header.length(); i++) {
                if (header.charAt(i) == candidate) count++;
            }
            if (count > bestCount) {
                best = candidate;
                bestCount = count;
            }
        }
        return best;
    }

    private static int column(FList<String> header, String... names) {
        for (int i = 0; i < header.size(); i++) {
            // Locale.US keeps lowercasing independent of the device language. The first header
            // column that matches any of the names wins.
            String columnName = header.get(i).trim().toLowerCase(Locale.US);
            for (String name : names) {
                if (columnName.equals(name)) return i;
            }
        }
        return -1;
    }

    /** The trimmed field, or null when the column is missing or the field empty. */
    private static String field(FList<String> record, int column) {
        if (column < 0 || column >= record.size()) return null;
        String value = record.get(column).trim();
        return value.isEmpty() ? null : value;
    }

    private Double number(String value) {
        if (value == null) return null;
        // With ';' or tab, "52,1" is read as 52.1. With ',' as separator, an unquoted comma would
        // already have split the field.
        if (separator != ',') value = value.replace(',', '.');
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            // Unparseable text becomes null. The caller treats that as a missing value, or as an
            // error for latitude and longitude.
            return null;
        }
    }
}
