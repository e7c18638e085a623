/*
 * Reads an OziExplorer .plt track file line by line and reports at most one route through
 * didReadRoute. After checking the signature and requiring five more header lines, it takes the
 * title from the fourth field of the fifth line. Each point line then becomes a RouteItem, and a
 * break flag closes the current track. Latitude and longitude must parse or the whole file fails,
 * while altitude and date are optional. resetFoundData runs first, so one parser can read several
 * files.
 */
package nl.teltevex.topogps.dataimpexp.dataformats.ozi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import nl.teltevex.topogps.dataimpexp.dataformats.BaseParser;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.DBPoint;
import nl.teltevex.topogps.mapviewmanager.geometry.coordinate.point.WGSPoint;
import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.route.RouteItem;
import nl.teltevex.topogps.route.track.RouteTrack;
import nl.teltevex.topogps.tools.functional.FList;

/**
 * Reads an OziExplorer track file (.plt) into one route. The file has six header lines: the
 * format name, the datum, two lines to skip, "0,width,color,description,..." and the number of
 * points. Each point line is "lat,lon,break,altitude in feet (-777 unknown),days since
 * 1899-12-30,...". A break of 1 starts a new track. The datum is not converted.
 */
public class OziTrackFileParser extends BaseParser {

    /**
     * Example: 1000 feet times 0.3048 gives 304.8 meters.
     */
    private static final double FEET_IN_METERS = 0.3048;
    /**
     * Sentinel altitude meaning unknown; it is compared exactly, so -777.0 is skipped but -777.5
     * is kept.
     */
    private static final double UNKNOWN_ALTITUDE = -777;
    /** 1899-12-30 in milliseconds since 1970-01-01. */
    private static final long DAY_ZERO_MILLIS = -2209161600000L;
    /**
     * Turns a day count into milliseconds.
     */
    private static final long MILLIS_PER_DAY = 86400000L;

    /**
     * @throws IOException when the file is not an OziExplorer track file or a point line is
     *                     not numeric
     */
    @Override
    public void parse(File file) throws IOException {
        // Clears results from any earlier file before anything is reported.
        resetFoundData();
        // ISO-8859-1 maps every byte to a character, so decoding never fails on any input.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.ISO_8859_1))) {
            String firstLine = reader.readLine();
            if (firstLine == null || !firstLine.trim().startsWith("OziExplorer Track Point File")) {
                throw new IOException("Not an OziExplorer track file");
            }
            // Lines two to six; a file that ends inside them is rejected as a whole.
            String[] header = new String[5];
            for (int i = 0; i < header.length; i++) {
                header[i] = reader.readLine();
                if (header[i] == null) throw new IOException("Incomplete header");
            }
            // header[3] is the fifth file line. Example: "0,2,255,My walk,0,0" gives the title "My
            // walk".
            String[] trackFields = header[3].split(",");
            String title = trackFields.length > 3 ? trackFields[3].trim() : "";

            FList<RouteTrack> tracks = new FList<>();
            FList<RouteItem> points = new FList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines, such as a trailing empty line, are ignored rather than rejected.
                if (line.trim().isEmpty()) continue;
                String[] fields = line.split(",");
                if (fields.length < 2) throw new IOException("Invalid point line: " + line);
                DBPoint position;
                try {
                    // The first field is latitude and the second longitude. A non-numeric value
                    // fails the whole file.
                    position = new DBPoint(Double.parseDouble(fields[0].trim()), Double.parseDouble(fields[1].trim()));
                } catch (NumberFormatException e) {
                    throw new IOException("Invalid point line: " + line);
                }
                // Out-of-range points are skipped, and with them any break flag they carry.
                if (!WGSPoint.isValid(position)) continue;
                boolean startsTrack = fields.length > 2 && fields[2].trim().equals("1");
                // A track is closed only when it has points, so a break on the first point or
                // repeated breaks never make empty tracks.
                if (startsTrack && !points.isEmpty()) {
                    tracks.add(new RouteTrack(points));
                    points = new FList<>();
                }
                RouteItem item = new RouteItem(position);
                Double altitudeInFeet = number(fields, 3);
                // Missing or non-numeric altitudes leave the item without an altitude.
                if (altitudeInFeet != null && altitudeInFeet != UNKNOWN_ALTITUDE) {
                    item.setAltitude(altitudeInFeet * FEET_IN_METERS);
                }
                Double days = number(fields, 4);
                // Example: 1.5 days gives 1899-12-31 12:00 UTC. A value of zero or less leaves the
                // item without a time.
                if (days != null && days > 0) {
                    item.setTimeStamp(new Date(DAY_ZERO_MILLIS + Math.round(days * MILLIS_PER_DAY)));
                }
                points.add(item);
            }
            // The last open track is only closed here, after the final line.
            if (!points.isEmpty()) tracks.add(new RouteTrack(points));
            // A file with no valid points reports nothing.
            if (tracks.isEmpty()) return;

            Route route = new Route(true);
            // An empty or missing description field falls back to the suggested title.
            route.setTitle(title.isEmpty() ? getSuggestedTitle() : title);
            for (RouteTrack track : tracks) {
                route.getTracks().addTrack(track);
            }
            route.setMetadataTrackInfo();
            didReadRoute(route);
        }
    }

    private static Double number(String[] fields, int index) {
        // Null for a missing or non-numeric field, so optional columns never fail the file.
        if (index >= fields.length) return null;
        try {
            return Double.parseDouble(fields[index].trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
