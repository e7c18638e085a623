package nl.teltevex.topogps.dataimpexp.dataformats.gpx.old;

import nl.teltevex.topogps.route.Route;

/**
 * Receives what a GPXImporter reads.
 */
public interface GPXImporterListener {
    /** A trk or rte with points, with the file's metadata and the waypoints read before it. */
    void importRoute(Route route);

    /** At the end of a file in which no trk or rte with points was imported. */
    void importAllWaypointsOfRoute(Route route);

    void didFailParsing(int line, int column, String message);

    /** @param percentage 0 to 100 of the file read */
    void updateGPXParserProgress(int percentage);
}
