package nl.teltevex.topogps.dataimpexp.dataformats;

import nl.teltevex.topogps.route.Route;
import nl.teltevex.topogps.tools.functional.FList;
import nl.teltevex.topogps.tools.functional.FMap;
import nl.teltevex.topogps.waypoint.Waypoint;
import nl.teltevex.topogps.waypoint.style.WaypointStyle;

/**
 * Receives what a parser reads, in file order.
 */
public interface ParserListener {

    void parserDidReadRoute(Route route);

    /**
     * @param title name of the group the waypoints came in (document or file name), or null
     */
    void parserDidReadWaypoints(FList<Waypoint> waypoints, String title);

    /**
     * The styles carry the ids used in the file as unique id.
     * @return for each file style id, the unique id of the style that waypoints must use
     */
    FMap<String, String> parserDidReadWaypointStyles(FList<WaypointStyle> waypointStyles);
}
