package nl.teltevex.topogps.dataimpexp.dataformats.csv;

/**
 * A well-formed CSV file that does not describe waypoints, for example without latitude and
 * longitude columns.
 */
public class WaypointCSVParserException extends Exception {
    public WaypointCSVParserException(String message) {
        super(message);
    }
}
